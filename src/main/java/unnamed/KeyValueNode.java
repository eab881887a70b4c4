/*
 * A link in a hashed chain of key-value pairs: next points to the following node and hash is
 * stored as given. Two nodes are equal when both key and value are equal, with null matching null,
 * and hashCode XORs the two hashes so equal nodes hash alike.
 */
package unnamed;

final class KeyValueNode {

    final Object key;
    Object value;
    KeyValueNode next;
    final int hash;

    KeyValueNode(int hash, Object key, Object value, KeyValueNode next) {
        this.value = value;
        this.next = next;
        this.key = key;
        this.hash = hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof KeyValueNode)) return false;
        KeyValueNode other = (KeyValueNode) obj;
        Object oKey = other.key;
        Object oValue = other.value;
        if ((key == oKey || key != null && key.equals(oKey))
                && (value == oValue || value != null && value.equals(oValue))) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int keyHash = key == null ? 0 : key.hashCode();
        int valHash = value == null ? 0 : value.hashCode();
        return keyHash ^ valHash;
    }

    public final String toString() {
        return new StringBuffer().append(key).append("=").append(value).toString();
    }
}
