package org.quanovik.tools;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of the entries of a map whose keys are in the given collection.
 */
public class FilterMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> _backing;
    private final Collection<K> _keys;

    public FilterMap(Map<K, V> backing, Collection<K> keys) {
        _backing = backing;
        _keys = keys;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Map<K, V> filtered = new HashMap<K, V>();
        for (K key : _keys)
            if (_backing.containsKey(key))
                filtered.put(key, _backing.get(key));
        return filtered.entrySet();
    }
}
