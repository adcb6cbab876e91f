/*
 * Keeps nodes in a LayoutPlan ordered by a ValueComparator that reads each node's level from an
 * IntMap, with ties going by node index. add stores the level before inserting, poll takes the
 * first node, and changeLevel re-inserts the node around the level change. Maps created here are
 * freed by dispose, while a map passed in is left to the caller.
 */
package collections.priority;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

public class SortedNodeQueue implements IntKeyQueue
{
    private LayoutPlan order;
    private IntMap map = null;
    private boolean built = false;
    private Graph graph;
    
    
    
    public SortedNodeQueue(Graph graph)
    {
        this.graph = graph;
        map = graph.newIntMap();
        initialize(map);
        built = true;
    }
    
    
    
    public SortedNodeQueue(Graph graph, Attributes map)
    {
        this.graph = graph;
        this.map = graph.newIntMap();
        initialize(this.map);
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance()) {
            add(it.getFirst(), map.getInt(it.getFirst()));
        }
        built = true;
    }
    
    
    public SortedNodeQueue(IntMap map)
    {
        built = false;
        initialize(map);
        built = false;
        graph = null;
    }
    
    
    private void initialize(IntMap map)
    {
        this.map = map;
        order = new LayoutPlan(new ValueComparator(this, map));
    }
    
    
    public boolean isEmpty()
    {
        return order.isEmpty();
    }
    
    
    public boolean contains(Node node)
    {
        return order.contains(node);
    }
    
    
    public void add(Node node, int level)
    {
        // The comparator reads the map, so the level must be set before the node is inserted.
        map.setInt(node, level);
        order.add(node);
    }
    
    
    public Node poll()
    {
        Node res = peek();
        remove(res);
        return res;
    }
    
    
    public Node peek()
    {
        return (Node)order.first();
    }
    
    
    public void changeLevel(Node node, int level)
    {
        // The node leaves the order before its level changes, so the order never holds it under a
        // level the comparator no longer reports.
        order.remove(node);
        map.setInt(node, level);
        order.add(node);
    }
    
    
    public void clear2()
    {
        order.clear();
    }
    
    
    public int getLevel(Node node)
    {
        return map.getInt(node);
    }
    
    
    public void remove(Node node)
    {
        // Only the order drops the node; its level stays in the map.
        order.remove(node);
    }
    
    
    public void dispose()
    {
        order.clear();
        if (built) {
            graph.freeIntMap(map);
        }
    }
}
