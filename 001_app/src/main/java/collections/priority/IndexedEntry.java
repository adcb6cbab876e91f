/*
 * A holder for a key, a value and an int index, all given at construction and all public.
 */
package collections.priority;

public class IndexedEntry {

    public Object value;
    public Object key;
    public int index;

    public IndexedEntry(Object key, Object value, int index) {
        this.value = value;
        this.key = key;
        this.index = index;
    }
}
