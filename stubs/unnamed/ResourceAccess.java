package unnamed;

import android.content.res.Resources;

/** Stand-in for Compose's resource lookup. */
public final class ResourceAccess {
    private ResourceAccess() {
    }

    public static Resources resources(UiComposer composer) {
        return composer.context.getResources();
    }
}
