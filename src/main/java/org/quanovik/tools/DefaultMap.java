package org.quanovik.tools;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of two maps: a key of the primary map shows its value there, any other key its
 * value in the fallback map.
 */
public class DefaultMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> _primary;
    private final Map<K, V> _fallback;

    public DefaultMap(Map<K, V> primary, Map<K, V> fallback) {
        _primary = primary;
        _fallback = fallback;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Map<K, V> merged = new HashMap<K, V>(_fallback);
        merged.putAll(_primary);
        return merged.entrySet();
    }
}
