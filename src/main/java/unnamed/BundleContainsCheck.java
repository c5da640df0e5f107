package unnamed;

import android.os.Bundle;

/** Variant 1 tells whether the bundle lacks a key. */
public final class BundleContainsCheck {
    public final Bundle bundle;
    public final int variant;

    public BundleContainsCheck(Bundle bundle, int variant) {
        this.bundle = bundle;
        this.variant = variant;
    }

    public boolean invoke(String key) {
        return !bundle.containsKey(key);
    }
}
