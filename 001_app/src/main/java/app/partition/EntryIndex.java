/*
 * Keeps unique keys in insertion order: the map holds each key's slot in the edge list, so removal
 * unlinks that slot directly and iteration follows the list.
 */
package app.partition;

import app.graph.EdgeList;
import app.graph.Slot;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class EntryIndex {
    final Map entries;
    final EdgeList queue;

    EntryIndex(int capacity) {
        this.entries = new HashMap(capacity);
        this.queue = new EdgeList();
    }

    void clearAll() {
        this.entries.clear();
        this.queue.clear();
    }

    /**
     * A repeated insert is ignored, so the key keeps its first position.
     */
    void insert(Object key) {
        if (!this.entries.containsKey(key)) {
            Slot slot = this.queue.append(key);
            this.entries.put(key, slot);
        }
    }

    void remove(Object key) {
        if (this.entries.containsKey(key)) {
            Slot slot = (Slot) this.entries.remove(key);
            this.queue.removeSlot(slot);
        }
    }

    Iterator iterator() {
        return this.queue.iterator();
    }
}
