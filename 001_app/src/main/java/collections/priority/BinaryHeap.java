/*
 * Keeps entries in a one-based array heap ordered by a comparator on each entry's value, so the
 * lowest value sits in slot 1 for peek. Each sift writes every moved entry's slot into its index
 * field. That lets callers holding an entry remove it or change its value in place, and update
 * chooses the sift direction by comparing the new value with the old.
 */
package collections.priority;

import java.util.Comparator;

class BinaryHeap 
{
    private IndexedEntry[] nodes;
    private int size, capacity;
    private Comparator comparator;


    public BinaryHeap(int capacity, Comparator comparator) 
    {
        // Slot 0 is the sift-up sentinel, and slot capacity + 1 takes siftDown's copy when the
        // heap is full.
        nodes = new IndexedEntry[capacity + 2];
        size = 0;
        this.capacity = capacity;
        this.comparator = comparator;
    }


    public IndexedEntry insert(Object key, Object value) 
    {
        // Grows by a fixed 1024 slots: for example, capacity 100 becomes 1124 with an array of
        // 1126, and the old slots are copied across.
        if (size == capacity) {
            capacity += 1024;
            IndexedEntry[] nodes2 = new IndexedEntry[capacity + 2];
            System.arraycopy(nodes, 0, nodes2, 0, nodes.length);
            nodes = nodes2;
        }
        
        size++;
        IndexedEntry entry = new IndexedEntry(key, value, size);
        siftUp(size, entry);
        return entry;
    }


    public void clear() 
    {
        for (int i = nodes.length - 1; i >= 0; i--) {
            nodes[i] = null;
        }
        size  = 0;
    }


    void siftUp(int index, IndexedEntry entry) 
    {
        // slot 0 acts as a sentinel that stops the loop at the root
        nodes[0] = entry;
        // The parent of slot i is i / 2, giving 5, 2, 1, then 0, where the entry meets itself,
        // compare returns 0 and the loop ends.
        int parentIndex = index / 2;
        IndexedEntry parentEntry = nodes[parentIndex];

        while (comparator.compare(parentEntry.value, entry.value) > 0) {
            nodes[index] = parentEntry;
            parentEntry.index = index;
            index = parentIndex;
            parentIndex /= 2;
            parentEntry = nodes[parentIndex];
        }

        nodes[index] = entry;
        entry.index = index;
    }


    void siftDown(int index, IndexedEntry entry) 
    {
        int childIndex = index << 1;
        nodes[size + 1] = nodes[size];

        while (childIndex <= size) {
            IndexedEntry childNode = nodes[childIndex];
    
            // The right child exists only while childIndex < size, and the smaller of the two
            // children is the one compared.
            if (childIndex < size && comparator.compare(nodes[childIndex + 1].value, childNode.value) < 0) {
                childNode = nodes[++childIndex];
            }

            if (comparator.compare(entry.value, childNode.value) > 0) {
                nodes[index] = childNode;
                childNode.index = index;
                index = childIndex;
                childIndex <<= 1;
            } else {
                break;
            }
        }
        nodes[index] = entry;
        entry.index = index; 
    }


    public void remove(IndexedEntry removedEntry) 
    {
        // The last entry fills the hole left by the removed one, so the removed entry must still
        // be in the heap.
        IndexedEntry lastEntry = nodes[size];
        nodes[size] = null;
        size--;
        
        if (removedEntry != lastEntry) {
            if (comparator.compare(lastEntry.value, removedEntry.value) > 0) {
                siftDown(removedEntry.index, lastEntry);
            } else {
                siftUp(removedEntry.index, lastEntry);
            }
        }
    }


    /**
     * The new value must compare no larger than the old one, because only an upward sift follows;
     * increaseKey mirrors this downward.
     */
    public void decreaseKey(IndexedEntry entry, Object newValue) 
    {
        entry.value = newValue;
        siftUp(entry.index, entry);
    }
    
    
    public void update(IndexedEntry entry, Object newValue)
    {
        // Example with natural order: 7 to 3 sifts up, while 7 to 9 or 7 to 7 sifts down.
        if (comparator.compare(newValue, entry.value) < 0) {
            decreaseKey(entry, newValue);
        } else {
            increaseKey(entry, newValue);
        }
    }
    
    
    public void increaseKey(IndexedEntry entry, Object newValue)
    {
        entry.value = newValue;
        siftDown(entry.index, entry);
    }


    public IndexedEntry peek() 
    {
        return nodes[1];
    }


    public boolean isEmpty() 
    {
        return size == 0;
    }

    
    public int size()
    {
        return size;
    }
}
