package unnamed;

/** Stand-in for Compose's node property setters. */
public interface NodeSetter {
    void apply(UiNode node, Object value);
}
