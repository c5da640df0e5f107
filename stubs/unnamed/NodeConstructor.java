package unnamed;

/** Stand-in for Compose's node constructor. */
public interface NodeConstructor {
    UiNode create();
}
