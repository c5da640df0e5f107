package unnamed;

/** Stand-in for Compose's composition locals: nothing here provides a value, so each key gives its default. */
public final class LocalMap {
    public Object get(LocalKey key) {
        return key.defaultValue;
    }
}
