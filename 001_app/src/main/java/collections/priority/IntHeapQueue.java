/*
 * Queues arbitrary elements by int priority on an IntHeap, keeping each element's heap entry as
 * per-element data. Entries are stored through the DataAccessor and read back through the
 * Attributes. Both must view the same data for contains, getKey and the key changes to work.
 * Entries are set to null on poll and remove, which is what contains tests.
 */
package collections.priority;

import app.graph.Attributes;
import app.graph.DataAccessor;

public class IntHeapQueue
{
    private IntHeap heap;
    private Attributes map;
    private DataAccessor listener;
    
    
    public IntHeapQueue(int capacity, Attributes map, DataAccessor listener)
    {
        this.map = map;
        this.listener = listener;
        heap = new IntHeap(capacity);
    }
    
    
    public void add(Object element, int priority)
    {
        IntHeapNode entry = heap.insert(priority, element);
        listener.set(element, entry);
    }
    
    
    public void decrease(Object element, int priority)
    {
        // The element must still be queued, or the looked-up entry is null.
        IntHeapNode entry = (IntHeapNode)map.get(element);
        heap.decreaseKey(entry, priority);
    }
    
    
    public void increase(Object element, int priority)
    {
        IntHeapNode entry = (IntHeapNode)map.get(element);
        heap.increaseKey(entry, priority);
    }
    
    
    public void update(Object element, int priority)
    {
        IntHeapNode entry = (IntHeapNode)map.get(element);
        heap.updateKey(entry, priority);
    }
    
    
    public Object poll()
    {
        IntHeapNode entry = heap.peek();
        heap.remove(entry);
        Object result = entry.value;
        listener.set(result, null);
        return result;
    }
    
    
    public Object peekValue()
    {
        return heap.peek().value;
    }
    
    
    public boolean contains(Object element)
    {
        return map.get(element) != null;
    }
    
    
    public int peekKey()
    {
        return heap.peek().key;
    }
    
    
    public boolean isEmpty()
    {
        return heap.isEmpty();
    }
    
    
    public int size()
    {
        return heap.size();
    }
    
    
    /**
     * Reads the key from the stored entry, so the element must be queued.
     */
    public int getKey(Object element)
    {
        return ((IntHeapNode)map.get(element)).key;
    }
    
    
    public void remove(Object element)
    {
        IntHeapNode entry = (IntHeapNode)map.get(element);
        heap.remove(entry);
        listener.set(element, null);
    }
    
    
    public void clear()
    {
        // Polls rather than only clearing the heap, so that every element's stored entry is reset.
        while (!isEmpty()) {
            poll();
        }
        heap.clear();
    }
    
    
    public void dispose()
    {
        // Drops all references, so any later call fails.
        map = null;
        listener = null;
        heap = null;
    }
}
