/*
 * Maps keys to values by hashing while keeping the order in which keys were first added. Every
 * entry is one Node that sits both in a chained hash table (buckets) and in a parallel array
 * (insertionOrder) whose first count slots list entries oldest first. Lookups walk the chains,
 * while iteration, containsValue, equals and serialization walk the array. put appends new nodes
 * to both structures and only replaces the value of an existing key, so updates keep the key's
 * position. Removals must take a node out of both, via findNode for the chain and unlinkAt for the
 * array.
 */
package com.app.base.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class InsertionOrderedMap extends AbstractMap implements Map, Externalizable,
                                                                Cloneable {

    /**
     * One entry, shared by its bucket chain through next and by the insertionOrder array; equals
     * compares key and value, while hashCode returns the stored key hash, 0 for a null key.
     */
    private static final class Node implements Externalizable, Map.Entry {

        transient int hash;
        transient Object key;
        transient Object value;
        transient Node next;

        public Node(int hashCode, Object key, Object value, Node next) {
            hash = hashCode;
            this.key = key;
            this.value = value;
            this.next = next;
        }

        /**
         * Called by remove after the node has left both structures, dropping its references; hash
         * is left as is.
         */
        public final void reset() {
            key = null;
            value = null;
            next = null;
        }

        @Override
        public final boolean equals(Object obj) {
            // Entries are equal when both key and value match by equals, with null matching only
            // null; the identical object gives true at once.
            boolean flag = true;

            if(this != obj) {
                if(!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry node = (Map.Entry) obj;
                if(key != null ? !key.equals(node.getKey()) : node.getKey() != null) {
                    flag = false;
                }
                if(value != null ? !value.equals(node.getValue()) : node.getValue() != null) {
                    flag = false;
                }
            }
            return flag;
        }

        @Override
        public final Object getKey() {
            return key;
        }

        @Override
        public final Object getValue() {
            return value;
        }

        @Override
        public final int hashCode() {
            return hash;
        }

        @Override
        public final void readExternal(ObjectInput in)
                                       throws IOException,
                                              ClassNotFoundException {
            // Reads fields in the order writeExternal writes them; next is read as a whole Node,
            // so the rest of a chain is restored recursively.
            hash = in.readInt();
            key = in.readObject();
            value = in.readObject();
            next = (Node) in.readObject();
        }

        @Override
        public final Object setValue(Object obj) {
            // Writes through to the live entry, so a value set through an iterator or the entry
            // set is what get returns; the old value is returned.
            return replaceValue(this, obj);
        }

        @Override
        public final String toString() {
            return (new StringBuilder()).append(key).append("=").append(value).toString();
        }

        @Override
        public final void writeExternal(ObjectOutput out)
                                        throws IOException {
            out.writeInt(hash);
            out.writeObject(key);
            out.writeObject(value);
            out.writeObject(next);
        }
    }

    /**
     * Walks insertionOrder from slot 0 up to count, returning the Node objects themselves as
     * entries; index is the next slot to return and lastReturned the slot last returned, or -1
     * when there is none.
     */
    private final class InsertionIterator implements Iterator {

        private int index;
        private int lastReturned;

        @Override
        public final boolean hasNext() {
            return index != count;
        }

        @Override
        public final Object next() {
            Node node;
            try {
                node = insertionOrder[index];
                lastReturned = index++;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }

            return node;
        }

        @Override
        public final void remove() {
            if(lastReturned == -1) {
                throw new IllegalStateException();
            }
            // removeAt shifts later entries one slot left, so index is stepped back to keep
            // pointing at the entry after the removed one; e.g. after returning slot 2 with index
            // 3, removal makes index 2.
            removeAt(lastReturned);
            if(lastReturned < index) {
                index--;
            }

            // Clearing lastReturned makes a second remove without a call to next throw
            // IllegalStateException.
            lastReturned = -1;
        }

        private InsertionIterator() {
            index = 0;
            lastReturned = -1;
        }
    }

    public InsertionOrderedMap() {
        this(10);
    }

    /**
     * Capacity 0 or less falls back to 10; threshold is three quarters of the capacity rounded
     * down, so 10 gives 7.
     */
    public InsertionOrderedMap(int capacity) {
        count = 0;
        entrySetCache = null;
        if(capacity <= 0) {
            capacity = 10;
        }

        buckets = new Node[capacity];
        insertionOrder = new Node[capacity];
        threshold = (int) ((float)capacity * 0.75F);
    }

    // unlinks the node with the given key from its bucket chain and returns it, or null if absent
    private final Node findNode(Object key) {
        // Callers pair this with a removal from insertionOrder; otherwise iteration would still
        // return a node that lookups no longer find.
        if(key != null) {
            int hash = key.hashCode();
            // Masking the sign bit keeps the slot non-negative, e.g. hash -5 becomes 2147483643
            // and slot 3 of 10; a null key always has hash 0 and lives in slot 0.
            int slot = (hash & 0x7fffffff) % buckets.length;
            Node node = buckets[slot];
            Node prev = null;

            while(node != null) {
                if(node.hash == hash && key.equals(node.key)) {
                    // Splices the node out: the previous node skips it, or the bucket head moves
                    // on when it was first.
                    if(prev != null) {
                        prev.next = node.next;
                    } else {
                        buckets[slot] = node.next;
                    }

                    return node;
                }
                prev = node;
                node = node.next;
            }

        } else {
            Node node = buckets[0];
            Node prev = null;
            while(node != null) {
                if(node.hash == 0 && node.key == null) {
                    if(prev != null) {
                        prev.next = node.next;
                    } else {
                        buckets[0] = node.next;
                    }
                    return node;
                }

                prev = node;
                node = node.next;
            }
        }

      return null;
    }

    private static Object replaceValue(Node node, Object value) {
        // Shared by put and Node.setValue; only the value changes, so the entry keeps its place in
        // insertionOrder.
        Object old = node.value;
        node.value = value;
        return old;
    }

    /**
     * Removes slot i from insertionOrder by shifting later slots left and nulling the freed last
     * slot; e.g. count 5, i 1 copies slots 2 to 4 into 1 to 3 and clears slot 4. Requires 0 <= i <
     * count and leaves the bucket chain alone.
     */
    private final Node unlinkAt(int i) {
        Node node = insertionOrder[i];
        int j = (count - i) - 1;
        if(j > 0) {
            System.arraycopy(insertionOrder, i + 1, insertionOrder, i, j);
        }

        insertionOrder[--count] = null;
        return node;
    }

    /**
     * Removes the i-th entry in insertion order from both structures: the array by position, then
     * the chain by the node's key. The node's value is cleared but its key kept, and the old value
     * is returned.
     */
    public final Object removeAt(int i) {
        Node node = unlinkAt(i);
        Object value = node.value;
        findNode(node.key);
        node.value = null;
        return value;
    }

    /**
     * Gives the same iterator the entry set uses, so its remove also drops the entry from both
     * structures.
     */
    public final Iterator insertionIterator() {
        return new InsertionIterator();
    }

    @Override
    public final void clear() {

        // Both arrays keep their length and the threshold is unchanged, so clearing never shrinks
        // the map.
        for(int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }

        for(int j = 0; j < insertionOrder.length; j++) {
            insertionOrder[j] = null;
        }

        count = 0;
    }

    @Override
    public final Object clone() {

        // The copy gets its own arrays and nodes, filled in this map's insertion order.
        InsertionOrderedMap clone = new InsertionOrderedMap(buckets.length);
        clone.putAll(this);

        return clone;
    }

    @Override
    public final boolean containsKey(Object key) {
        Node[] table = buckets;

        if(key != null) {
            int hash = key.hashCode();
            int slot = (hash & 0x7fffffff) % table.length;
            for(Node node = table[slot]; node != null; node = node.next) {
                if(node.hash == hash && key.equals(node.key)) {
                    return true;
                }
            }

        } else {
            for(Node node = table[0]; node != null; node = node.next) {
                if(node.key == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        // Values are not hashed, so this scans the live slots of insertionOrder, comparing with
        // equals or, for null, by identity.
        if(value != null) {

            for(int i = 0; i < count; i++) {
                if(value.equals(insertionOrder[i].value)) {
                    return true;
                }
            }

        } else {
            for(int i = 0; i < count; i++) {
                if(insertionOrder[i].value == null) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final Set entrySet() {

        // The view is built once and reused; it reads and changes this map directly, so it
        // reflects later puts and removes.
        if(entrySetCache == null) {
            entrySetCache = new AbstractSet() {

                @Override
                public final void clear() {
                    InsertionOrderedMap.this.clear();
                }

                @Override
                public final boolean contains(Object entry) {
                    // Only Node instances are recognized, so an entry of any other kind gives
                    // false; the node is looked for in the bucket its hash selects and must match
                    // both key and value.
                    if(entry instanceof Node) {
                        Node target = (Node) entry;
                        int i = (target.hash & 0x7fffffff) % buckets.length;
                        for(Node node = buckets[i]; node != null; node = node.next) {
                            if(node.equals(target)) {
                                return true;
                            }
                        }

                    }
                    return false;
                }

                @Override
                public final Iterator iterator() {
                    return new InsertionIterator();
                }

                @Override
                public final boolean remove(Object entry) {
                    boolean removed = false;
                    // Only an entry whose key and value the map holds is removed.
                    if(contains(entry)) {
                        // Removal goes by key through the map's remove, which takes the node out
                        // of both the chain and insertionOrder.
                        InsertionOrderedMap.this.remove(((Node) entry).key);
                        removed = true;
                    }

                    return removed;
                }

                @Override
                public final int size() {
                    return count;
                }
            };
        }

        return entrySetCache;
    }

    @Override
    public final boolean equals(Object object) {
        boolean equal = false;

        // Order matters: the other map must be an InsertionOrderedMap with the same count and
        // equal entries at each position, so {a=1, b=2} and {b=2, a=1} are not equal.
        if(getClass().isInstance(object)) {
            InsertionOrderedMap other = (InsertionOrderedMap) object;
            if(count == other.count) {
                for(int i = 0; i < count; i++) {
                    if(!insertionOrder[i].equals(other.insertionOrder[i])) {
                        return equal;
                    }
                }

                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final Object get(Object key) {
        Node[] table = buckets;
        if(key != null) {
            int hash = key.hashCode();
            int slot = (hash & 0x7fffffff) % table.length;
            for(Node node = table[slot]; node != null; node = node.next) {
                if(node.hash == hash && key.equals(node.key)) {
                    return node.value;
                }
            }

        } else {
            for(Node node = table[0]; node != null; node = node.next) {
                if(node.key == null) {
                    return node.value;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return count == 0;
    }

    @Override
    public final Object put(Object key, Object value) {
        // i stays 0 for a null key, giving hash 0 and bucket 0, which is where get, containsKey
        // and findNode look for it.
        int i = 0;
        if(key != null) {
            i = key.hashCode();
            int j = (i & 0x7fffffff) % buckets.length;
            // An existing key only has its value replaced and keeps its position; the old value is
            // returned.
            for(Node node = buckets[j]; node != null; node = node.next) {
                if(node.hash == i && key.equals(node.key)) {
                    return replaceValue(node, value);
                }
            }

        } else {
            for(Node node = buckets[0]; node != null; node = node.next) {
                if(node.key == null) {
                    return replaceValue(node, value);
                }
            }
        }

        // Growth happens only when a new key is added: with capacity 10 the eighth new key finds
        // count 7 at threshold 7, so both arrays become 21 long with threshold 15. As threshold
        // stays below the array length, insertionOrder always has a free slot for the append
        // below.
        if(count >= threshold) {
            Node oldOrder[] = insertionOrder;
            int newCapacity = oldOrder.length * 2 + 1;
            Node newBuckets[] = new Node[newCapacity];
            Node newOrder[] = new Node[newCapacity];
            threshold = (int) ((float) newCapacity * 0.75F);
            System.arraycopy(oldOrder, 0, newOrder, 0, count);
            // Each node is reused and pushed onto the head of its chain in the new table,
            // rewriting its next link; the order array is copied unchanged.
            for(int k = 0; k < count; k++) {
                Node node = oldOrder[k];
                int slot = (node.hash & 0x7fffffff) % newCapacity;
                Node next = node.next;
                node.next = newBuckets[slot];
                newBuckets[slot] = node;
            }

            buckets = newBuckets;
            insertionOrder = newOrder;
        }
        // New nodes go to the head of their chain and the end of insertionOrder.
        int l = (i & 0x7fffffff) % buckets.length;
        Node node = new Node(i, key, value, buckets[l]);
        buckets[l] = node;
        insertionOrder[count++] = node;
        return null;
    }

    @Override
    public final void putAll(Map map) {
        Map.Entry entry;
        // Puts each pair from the source's entry set, so pairs from another InsertionOrderedMap
        // arrive in its insertion order; keys already present keep their place.
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); put(entry.getKey(), entry.getValue())) {
            entry = (Map.Entry) iterator.next();
        }
    }

    @Override
    public final void readExternal(ObjectInput in)
                                   throws IOException, ClassNotFoundException {
        // Reads what writeExternal wrote: the array length, the count, then that many key and
        // value pairs. The arrays are rebuilt at that length and each pair is put again, which
        // restores insertion order; count starts from the constructor's 0.
        int i = in.readInt();
        buckets = new Node[i];
        insertionOrder = new Node[i];
        threshold = (int) ((float)i * 0.75F);
        int j = in.readInt();
        for(int k = 0; k < j; k++) {
            put(in.readObject(), in.readObject());
        }
    }

    @Override
    public final Object remove(Object key) {
        // findNode has already unlinked the node from its chain; the loop then finds its slot in
        // insertionOrder by identity, so removal costs time proportional to count.
        Node node = findNode(key);
        if(node != null) {
            Object value = node.value;
            int index;
            for(index = 0; index < count; index++) {
                if(insertionOrder[index] == node) {
                    break;
                }
            }
            if(index >= count) {
                index = -1;
            }

            unlinkAt(index);
            node.reset();
            return value;
        } else {
            return null;
        }
    }

    @Override
    public final int size() {
        return count;
    }

    @Override
    public final void writeExternal(ObjectOutput out)
                                    throws IOException {
        // Writes capacity and count, then key and value of each live entry oldest first; nodes and
        // chains are not written, since readExternal rebuilds them through put.
        out.writeInt(insertionOrder.length);
        out.writeInt(count);
        for(int i = 0; i < count; i++) {
            out.writeObject(insertionOrder[i].key);
            out.writeObject(insertionOrder[i].value);
        }
    }

    /**
     * Hash table of entry chains linked through Node.next; always the same length as
     * insertionOrder.
     */
    private transient Node buckets[];
    /**
     * Same nodes as buckets, in first-insertion order; slots from count upward are null.
     */
    private transient Node insertionOrder[];
    /**
     * Entry count at which the next new key triggers growth; three quarters of the array length,
     * rounded down.
     */
    private int threshold;
    /**
     * Number of entries, read by both structures' walks, the iterators and the entry set view.
     */
    private transient int count;
    /**
     * View built on the first entrySet call and returned by later ones.
     */
    private transient Set entrySetCache;

}
