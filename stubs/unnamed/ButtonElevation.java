package unnamed;

/** Stand-in for Material's ButtonElevation; the views here are flat. */
public final class ButtonElevation {
}
