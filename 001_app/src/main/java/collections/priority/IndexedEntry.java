package collections.priority;

/**
 * Key and value paired with the entry's position in an indexed structure.
 */
class IndexedEntry {

    Object value;
    Object key;
    int index;

    IndexedEntry(Object key, Object value, int index) {
        this.value = value;
        this.key = key;
        this.index = index;
    }
}
