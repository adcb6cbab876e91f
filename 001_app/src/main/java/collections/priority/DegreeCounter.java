/*
 * Implements the int-keyed node queue on an IntHeap, with an array indexed by node index that maps
 * each queued node to its heap entry. add inserts the node and records its entry, poll and remove
 * drop it from both, and the level methods look the entry up before changing its key.
 */
package collections.priority;

import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

public class DegreeCounter implements IntKeyQueue
{
    /**
     * One slot per node index; null means the node is not queued.
     */
    private IntHeapNode[] entries;
    private IntHeap heap;
    private Graph graph;
    public static boolean enabled;

    
    public DegreeCounter(Graph graph)
    {
        this.graph = graph;
        heap = new IntHeap(graph.nodeCount());
        entries = new IntHeapNode[graph.nodeCount()];
    }
    

    public void add(Node node, int count)
    {
        IntHeapNode entry = heap.insert(count, node);
        if (node.getIndex() < entries.length) {
            entries[node.getIndex()] = entry;
        } else {
            // Grows to double the length or just past the index, whichever is larger: length 10
            // and index 25 give 26.
            IntHeapNode[] entries2 = new IntHeapNode[Math.max(2 * entries.length, node.getIndex() + 1)];
            System.arraycopy(entries, 0, entries2, 0, entries.length);
            entries = entries2;
            entries[node.getIndex()] = entry;
        }
    }
    
    
    public Node poll()
    {
        IntHeapNode entry = heap.peek();
        heap.remove(entry);
        Node node = (Node)entry.value;
        // Clearing the slot keeps contains in step with the heap.
        entries[node.getIndex()] = null;
        return node;
    }
    
    
    public void dispose()
    {
        // nothing to release
    }
    
    
    public int size()
    {
        return heap.size();
    }
    
    
    public Node peek()
    {
        return (Node)heap.peek().value;
    }
    
    
    public int peekKey()
    {
        return heap.peek().key;
    }
    
    
    public boolean isEmpty()
    {
        return heap.isEmpty();
    }
    
    
    public int getLevel(Node node)
    {
        // The node must be queued, because its slot is otherwise null.
        return entries[node.getIndex()].key;
    }
    
    
    public void changeLevel(Node node, int newLevel)
    {
        heap.decreaseKey(entries[node.getIndex()], newLevel);
    }
    
    
    public void increaseKey(Node node, int newLevel)
    {
        heap.increaseKey(entries[node.getIndex()], newLevel);
    }
    
    
    public void update(Node node, int newLevel)
    {
        heap.updateKey(entries[node.getIndex()], newLevel);
    }
    
    
    public boolean contains(Node node)
    {
        // Indices beyond the array were never added, so they report false instead of reading out
        // of range.
        return node.getIndex() < entries.length && entries[node.getIndex()] != null;
    }
    
    
    public void remove(Node node)
    {
        IntHeapNode entry = entries[node.getIndex()];
        heap.remove(entry);
        entries[node.getIndex()] = null;
    }
    
    
    public void clear2()
    {
        // Only the slots of queued nodes are cleared before the heap itself is emptied.
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance()) {
            if (contains(it.getFirst())) {
                entries[it.getFirst().getIndex()] = null;
            }
        }
        heap.clear();
    }
}
