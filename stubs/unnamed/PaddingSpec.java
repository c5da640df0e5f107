package unnamed;

/** Stand-in for Material's button content padding. */
public final class PaddingSpec {
}
