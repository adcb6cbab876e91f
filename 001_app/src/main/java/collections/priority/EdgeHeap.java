/*
 * Queues arbitrary elements on a DoubleHeap keyed by double priorities, storing each element's
 * heap entry as per-element data. Writes go through the DataAccessor while lookups read the
 * Attributes. contains, getPriority and the key changes therefore find an entry only when both
 * view the same data. poll and remove reset an element's entry to null once it leaves the heap.
 */
package collections.priority;

import app.graph.Attributes;
import app.graph.DataAccessor;

public class EdgeHeap
{
    private DoubleHeap heap;
    private Attributes map;
    private DataAccessor listener;
    
    
    public EdgeHeap(int capacity, Attributes map, DataAccessor listener)
    {
        this.map = map;
        this.listener = listener;
        heap = new DoubleHeap(capacity);
    }
    
    
    public void add(Object element, double priority)
    {
        DoubleHeapNode entry = heap.insert(priority, element);
        // Records the entry so that later calls can reach the element's heap position.
        listener.set(element, entry);
    }
    
    
    public void decrease(Object element, double priority)
    {
        DoubleHeapNode entry = (DoubleHeapNode)map.get(element);
        heap.decreaseKey(entry, priority);
    }
    
    
    public void increase(Object element, double priority)
    {
        DoubleHeapNode entry = (DoubleHeapNode)map.get(element);
        heap.increaseKey(entry, priority);
    }
    
    
    public void update(Object element, double priority)
    {
        DoubleHeapNode entry = (DoubleHeapNode)map.get(element);
        heap.updateKey(entry, priority);
    }
    
    
    public Object poll()
    {
        DoubleHeapNode entry = heap.peek();
        heap.remove(entry);
        Object result = entry.value;
        // Nulling the stored entry makes contains report false for the polled element.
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
    
    
    public double peekPriority()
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
    
    
    public double getPriority(Object element)
    {
        return ((DoubleHeapNode)map.get(element)).key;
    }
    
    
    public void remove(Object element)
    {
        DoubleHeapNode entry = (DoubleHeapNode)map.get(element);
        heap.remove(entry);
        listener.set(element, null);
    }
    
    
    public void clear()
    {
        // Polling one element at a time resets every element's stored entry, not just the heap.
        while (!isEmpty()) {
            poll();
        }
        heap.clear();
    }
    
    
    public void dispose()
    {
        // All references are dropped, so the object cannot be used afterwards.
        map = null;
        listener = null;
        heap = null;
    }
}
