package unnamed;

/** Stand-in for Compose UI's node companion. */
public final class NodeOps {
    public static final NodeOps INSTANCE = new NodeOps();

    private NodeOps() {
    }
}
