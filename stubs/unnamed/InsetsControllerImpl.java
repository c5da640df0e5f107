package unnamed;

/** Stand-in for androidx.core's WindowInsetsControllerCompat.Impl (light system bars). */
public abstract class InsetsControllerImpl {
    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);
}
