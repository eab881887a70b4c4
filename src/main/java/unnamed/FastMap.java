/*
 * Maps object keys to values using a power-of-two array of singly linked chains. put, get and
 * containsKey hash the key and pick a bucket by masking with the table length. They then walk that
 * chain, comparing the stored hash first and then identity or equals. A null key is kept with hash
 * 0 in bucket 0. addEntry prepends to the chain and doubles the table once the count passes
 * threshold, which stays at three quarters of the capacity.
 */
package unnamed;

public final class FastMap {

    private transient KeyValueNode[] buckets;

    private transient int size;

    private int threshold;

    private transient volatile int modCount;

    public FastMap() {
        threshold = 12;
        buckets = new KeyValueNode[16];
    }

    /**
     * Folds high bits downward because the bucket index keeps only the low bits; without this,
     * keys that differ only in high bits would share a chain.
     */
    private static int hash(int key) {
        int h = key;
        h ^= (h >>> 20) ^ (h >>> 12);
        return h ^ (h >>> 7) ^ (h >>> 4);
    }

    public final Object get(Object key) {
        KeyValueNode chain;
        if (key == null) {
            for (chain = buckets[0]; null != chain; chain = chain.next) {
                if (null == chain.key)
                    return chain.value;
            }
            return null;
        }
        int hash = hash(key.hashCode());
        // Subtraction binds tighter than &, so with 16 buckets a hash of 0x35 lands in bucket 5.
        for (chain = buckets[hash & buckets.length - 1]; null != chain; chain = chain.next) {
            Object k;
            if (chain.hash == hash && ((k = chain.key) == key || key.equals(k)))
                return chain.value;
        }

        return null;
    }

    public final boolean containsKey(Object key) {
        int hash;
        int position;
        // A null key uses hash 0, matching what put stores for it, and is matched by identity
        // only.
        hash = null == key ? 0 : hash(key.hashCode());
        KeyValueNode[] table = buckets;
        position = hash & buckets.length - 1;
        KeyValueNode entry = null;
        for (KeyValueNode chain = table[position]; null != chain; chain = chain.next) {
            Object k;
            if (chain.hash == hash && ((k = chain.key) == key || null != key && key.equals(k))) {
                entry = chain;
                break;
            }
        }
        return null != entry;
    }

    public final Object put(Object key, Object value) {
        if (key == null) {
            for (KeyValueNode chain = buckets[0]; null != chain; chain = chain.next) {
                if (null == chain.key) {
                    Object old = chain.value;
                    chain.value = value;
                    return old;
                }
            }

            modCount++;
            addEntry(0, null, value, 0);
            return null;
        }
        int hash = hash(key.hashCode());
        int index = hash & buckets.length - 1;
        KeyValueNode chain = buckets[index];
        Object k;
        for (; null != chain; chain = chain.next) {
            // An equal key only replaces the value and returns the old one; size and modCount stay
            // unchanged.
            if (chain.hash == hash && ((k = chain.key) == key || key.equals(k))) {
                Object old = chain.value;
                chain.value = value;
                return old;
            }
        }

        modCount++;
        addEntry(hash, key, value, index);
        return null;
    }

    public final void clear() {
        modCount++;
        KeyValueNode[] table = buckets;
        for (int i = 0; i < table.length; i++)
            table[i] = null;

        size = 0;
    }

    private void addEntry(int hash, Object key, Object value, int i) {
        KeyValueNode entry = buckets[i];
        buckets[i] = new KeyValueNode(hash, key, value, entry);
        // size is compared before it is incremented, so with threshold 12 the 13th entry triggers
        // growth to 32 buckets and threshold 24.
        if (size++ >= threshold) {
            int newCap = buckets.length << 1;
            // At 2^30 buckets the table stops growing, and threshold is raised so this branch is
            // not entered again.
            if (buckets.length == 0x40000000) {
                threshold = Integer.MAX_VALUE;
                return;
            }
            KeyValueNode newTab[] = new KeyValueNode[newCap];
            KeyValueNode[] table = buckets;
            for (int j = 0; j < table.length; j++) {
                KeyValueNode chain = table[j];
                if (null != chain) {
                    table[j] = null;
                    KeyValueNode next;
                    do {
                        next = chain.next;
                        // Each node is pushed onto the head of its new chain, so nodes from one
                        // old chain end up in reverse order.
                        int nindex = chain.hash & newCap - 1;
                        chain.next = newTab[nindex];
                        newTab[nindex] = chain;
                        chain = next;
                    } while (null != next);
                }
            }

            this.buckets = newTab;
            threshold = (newCap >> 1) + (newCap >> 2);
            return;
        }
    }

}
