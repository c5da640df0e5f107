package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Compose's composition locals: provided values, else each key's default. */
public final class LocalMap {
    private final Map<LocalKey, Object> provided = new HashMap<>();

    public void provide(LocalKey key, Object value) {
        provided.put(key, value);
    }

    public Object get(LocalKey key) {
        return provided.containsKey(key) ? provided.get(key) : key.defaultValue;
    }
}
