package unnamed;

/** Stand-in for Compose UI's node constructor and setters. */
public final class NodeSetters {
    public static final NodeConstructor CONSTRUCTOR = UiNode::new;
    public static final NodeSetter SET_MEASURE_POLICY = (node, value) -> node.policy = (LayoutPolicy) value;
    /**
     * Like SET_KEY_HASH, a no-op; Compose stores both on the node.
     */
    public static final NodeSetter SET_LOCALS = (node, value) -> { };
    public static final NodeSetter SET_KEY_HASH = (node, value) -> { };
    public static final NodeSetter SET_MODIFIER = (node, value) -> node.modifier = (UiModifier) value;

    private NodeSetters() {
    }
}
