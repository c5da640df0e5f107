package unnamed;

/** Stand-in for Compose's compound key hash update: remembered, then applied to the node. */
public final class KeyHashes {
    private KeyHashes() {
    }

    public static void apply(int hash, UiComposer composer, int value, NodeSetter setter) {
        composer.updateRememberedValue(hash);
        setter.apply(composer.currentNode(), value);
    }
}
