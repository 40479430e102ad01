package bratenia.ccma.legacy;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A thread safe two-stage map. Values are first put into a pending map and become part of
 * the committed map on {@link #commit()}. Committing a null value removes the key from the
 * committed map.
 */
public final class StagedMap<K, V> {
    
    private TreeMap pending = Maps.newTreeMap();
    private TreeMap committed = Maps.newTreeMap();
    
    public synchronized void put(K key, V value) {
        if (key == null) {
            throw new IllegalArgumentException("Cannot use a null key.");
        }
        pending.put(key, value);
    }
    
    public synchronized void commit() {
        for (Iterator it = pending.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = pending.get(key);
            if ((value == null) && pending.containsKey(key)) {
                committed.remove(key);
            } else {
                committed.put(key, value);
            }
        }
        pending.clear();
    }
    
    /**
     * @return a copy of the committed map, sorted by key
     */
    public synchronized Map<K, V> getMap() {
        return new TreeMap<K, V>(committed);
    }
    
    public synchronized void clear() {
        committed.clear();
        pending.clear();
    }
    
}
