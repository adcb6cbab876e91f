/*
 * Maps graph nodes to values kept in a BinaryHeap ordered by the comparator, with each node stored
 * as its entry's key. An IntMap from node to entry gives direct access. put inserts a node and
 * records its entry, and the value-changing methods look the entry up and sift it. peekFirst and
 * remove take the node out of both, and a null mapping means the node is not queued.
 */
package collections.priority;

import app.config.IntMaps;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.Comparator;

public class MappedHeap implements PriorityMap
{
    private BinaryHeap heap;
    private IntMap map;
    private Graph graph;
    
    
    public MappedHeap(Graph graph, Comparator comparator)
    {
        // Defaults to an object map over a new entry array sized to the graph's node capacity.
        this(graph, comparator, IntMaps.ofObjects(new IndexedEntry[graph.nodeCapacity()]));
    }
    

    public MappedHeap(Graph graph, Comparator comparator, IntMap map)
    {
        this.graph = graph;
        heap = new BinaryHeap(graph.nodeCapacity(), comparator);
        this.map = map;
    }
    
    
    
    public void put(Node node, Object value)
    {
        IndexedEntry entry = heap.insert(node, value);
        map.set(node, entry);
    }
    
    
    public void update(Node node, Object newValue)
    {
        // Only sifts up, so the new value must compare no larger than the current one; update2
        // picks the direction instead.
        heap.decreaseKey((IndexedEntry)map.get(node), newValue);
    }
    
    
    public void increase(Node node, Object newValue)
    {
        heap.increaseKey((IndexedEntry)map.get(node), newValue);
    }
    
    
    public void update2(Node node, Object newValue)
    {
        heap.update((IndexedEntry)map.get(node), newValue);
    }
    
    
    /**
     * Removes the lowest entry from the heap and the map and returns its node, whereas peekLast
     * only reads it.
     */
    public Node peekFirst()
    {
        IndexedEntry entry = heap.peek();
        heap.remove(entry);
        Node node = (Node)entry.key;
        map.set(node, null);
        return node;
    }
    
    
    public Node peekLast()
    {
        return (Node)heap.peek().key;
    }
    
    
    public Object peekValue()
    {
        return heap.peek().value;
    }
    
    
    public void remove(Node node)
    {
        IndexedEntry entry = (IndexedEntry)map.get(node);
        heap.remove(entry);
        map.set(node, null);
    }
    
    
    public boolean contains(Node node)
    {
        return map.get(node) != null;
    }
    
    
    public Object get(Node node)
    {
        return ((IndexedEntry)map.get(node)).value;
    }
    
    
    public boolean isEmpty()
    {
        return heap.isEmpty();
    }
    
    
    public int size()
    {
        return heap.size();
    }
    
    
    public void clear()
    {
        // Clears only the mappings of queued nodes, then empties the heap.
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance()) {
            if (contains(it.getFirst())) {
                map.set(it.getFirst(), null);
            }
        }
        heap.clear();
    }
}
