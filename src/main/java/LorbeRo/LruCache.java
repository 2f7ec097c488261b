/*
 * Fixed-size cache that keeps keys and values in two parallel Vectors in recency order, with index
 * 0 the most recently used. get moves a hit to the front, and put inserts at the front, evicting
 * the last entry when full. Both are synchronized on keys so that the two vectors shift together.
 * For example, with capacity 2, putting a and then b gives the order b, a; get of a gives a, b;
 * putting c then evicts b.
 */
package LorbeRo;

import java.util.Vector;

public class LruCache<K, V> {
    private int capacity;               // Maximum number of entries stored
    private Vector<K> keys;
    private Vector<V> values;

    public LruCache() {
        this(20);
    }

    public LruCache(int capacity) {
        this.capacity = capacity;
        this.keys = new Vector<K>(capacity);
        this.values = new Vector<V>(capacity);
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Shrinking cuts from the end, which drops the least recently used entries first.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        if (keys.size() > capacity) {
            synchronized (keys) {
                keys.setSize(capacity);
                values.setSize(capacity);
            }
        }
    }

    public boolean containsKey(K key) {
        synchronized (keys) {
            return keys.contains(key);
        }
    }

    /**
     * Missing keys throw ConnectionException rather than returning null, so containsKey should be
     * checked first.
     */
    public V get(K key)
            throws ConnectionException {
        synchronized (keys) {
            int pos = keys.indexOf(key);
            if (pos < 0) {
                throw new ConnectionException(
                        "LRUCache",
                        "Invalid key.");
            }

            V value = values.get(pos);
            keys.remove(pos);
            values.remove(pos);

            keys.insertElementAt(key, 0);
            values.insertElementAt(value, 0);
            return value;
        }
    }

    public void put(K key, V object) {
        synchronized (keys) {
            int pos = keys.indexOf(key);
            // A key already present is removed and then reinserted at the front, so duplicates
            // never accumulate and no eviction is needed.
            if (pos >= 0) {
                keys.remove(pos);
                values.remove(pos);
            } else if (keys.size() == capacity) {
                keys.remove(keys.size() - 1);
                values.remove(values.size() - 1);
            }

            keys.insertElementAt(key, 0);
            values.insertElementAt(object, 0);
        }
    }
}
