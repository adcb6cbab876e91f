/*
 * Queues graph nodes by integer level in an array of buckets, one per level from 0 to the maximum.
 * Each node owns a pair of list slots: the primary one sits in its level's bucket and the
 * secondary one in a list of all queued nodes, so membership and emptiness need no bucket scan.
 * Levels live in an IntMap, and minNode with minLevel track the current minimum. add and
 * changeLevel can only lower the minimum, while moveTo and removeNode scan upward from it for the
 * next non-empty bucket.
 */
package collections.priority;

import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.graph.Slot;

public class LevelBucketQueue implements IntKeyQueue
{
    /**
     * Indexed by level and created lazily, so any entry can be null.
     */
    private EdgeList[] buckets;
    private EdgeList nonEmpty;
    private NodePair[] nodes;
    private IntMap indexMap;
    private Node minNode;
    private int minLevel;
    /**
     * True when this object created indexMap itself and must free it in dispose.
     */
    private boolean built;
    private Graph graph;
    
    
    public LevelBucketQueue(Graph graph, int maxLevel)
    {
        indexMap = null;
        buckets = null;
        nonEmpty = null;
        nodes = null;
        minNode = null;
        minLevel = 0;
        built = false;
        // Starts empty, and levels must stay within 0..maxLevel.
        initialize(graph, graph.newIntMap(), maxLevel);
        built = true;
    }
    
    
    public LevelBucketQueue(Graph graph, Attributes levelMap)
    {
        int maxLevel = 0;
        indexMap = null;
        buckets = null;
        nonEmpty = null;
        nodes = null;
        minNode = null;
        minLevel = 0;
        built = false;
        indexMap = graph.newIntMap();
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance()) {
            // The highest stored level sizes the bucket array; the result is never below 0.
            maxLevel = Math.max(levelMap.getInt(it.getFirst()), maxLevel);   
        }
        initialize(graph, indexMap, maxLevel);
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance()) {
            Node node = it.getFirst();
            add(node, levelMap.getInt(node));
        }
        built = true;
    }
    
    
    public LevelBucketQueue(Graph graph, IntMap levelMap, int maxLevel)
    {
        indexMap = null;
        buckets = null;
        nonEmpty = null;
        nodes = null;
        minNode = null;
        minLevel = 0;
        built = false;
        // The caller's map is used as it is and, with built false, is not freed by dispose.
        initialize(graph, levelMap, maxLevel);
        built = false;
    }
    
    
    private void initialize(Graph graph, IntMap levelMap, int maxLevel)
    {
        this.graph = graph;
        indexMap = levelMap;
        buckets = new EdgeList[maxLevel + 1];
        minNode = null;
        nonEmpty = new EdgeList();
        nodes = new NodePair[this.graph.nodeCount()];
        int count = 0;
        // One scratch list serves every NodePair, which appends its two slots, detaches them and
        // clears the list.
        EdgeList list = new EdgeList();
        
        for (NodeIterator it = this.graph.nodeIterator(); it.hasNext(); it.advance()) {
            // Pairs are stored in iterator order but read back by getIndex(), so the two must
            // agree.
            nodes[count] = new NodePair(it.getFirst(), list);
            count++;
        }
    }
    
    
    public void clear2()
    {
        PathIterator it = nonEmpty.cursor();
        while (it.hasCurrent()) {
            Node node = (Node)it.getCurrent();
            // Empties the bucket of each queued node. minLevel is left alone because the next add
            // sees minNode null and resets it.
            buckets[indexMap.getInt(node)].clear();
            nodes[node.getIndex()].queued = false;
            it.next();
        }
        nonEmpty.clear();
        minNode = null;
    }
    
    
    public boolean isEmpty()
    {
        return nonEmpty.size() == 0;
    }
    
    
    public boolean contains(Node node)
    {
        return nodes[node.getIndex()].queued;
    }
    
    
    public void add(Node node, int level)
    {
        int index = node.getIndex();
        indexMap.setInt(node, level);
        nodes[index].queued = true;
        EdgeList list = bucketAt(level);
        list.append(nodes[index].primary);
        // Both slots are appended without being unlinked first, so the node should not already be
        // queued.
        nonEmpty.append(nodes[index].secondary);
        if (minNode == null || level < minLevel) {
            minNode = node;
            minLevel = level;
        }
    }
    
    
    public Node poll()
    {
        Node res = minNode;
        removeNode(res);
        return res;
    }
    

    public Node peek()
    {
        return minNode;
    }
    
    
    protected EdgeList bucketAt(int level)
    {
        if (buckets[level] == null) {
            return buckets[level] = new EdgeList();
        } else {
            return buckets[level];
        }
    }
    
    
    public int getLevel(Node node)
    {
        return indexMap.getInt(node);
    }
    
    
    public void changeLevel(Node node, int level)
    {
        // Only the primary slot moves, and the queued flag and the all-nodes list stay as they
        // are. This method only lowers the tracked minimum, while raising the minimum node is
        // handled by moveTo.
        EdgeList bucket = buckets[indexMap.getInt(node)];
        Slot slot = nodes[node.getIndex()].primary;
        bucket.remove(slot);
        bucketAt(level).append(slot);
        indexMap.setInt(node, level);
        if (level < minLevel) {
            minNode = node;
            minLevel = level;
        }
    }
    
 
    public void moveTo(Node node, int level)
    {
        int oldLevel = indexMap.getInt(node);
        EdgeList list = buckets[oldLevel];
        Slot slot = nodes[node.getIndex()].primary;
        list.remove(slot);
        bucketAt(level).append(slot);
        indexMap.setInt(node, level);
        // Example: the minimum at level 2 is moved to 5 while buckets 2 to 4 are empty or null.
        // The scan ends at bucket 5, where the node now sits, so a move to a higher level cannot
        // run past it.
        if (node == minNode) {
            // the minimum moved up: scan upwards for the next non-empty bucket
            while (true) {
                if (list != null && !list.isEmpty()) {
                    minNode = (Node)list.first();
                    break;
                }
                list = buckets[++oldLevel];
            }
            
            minLevel = oldLevel;
        }
    }
    
    
    public void setLevel(Node node, int level)
    {
        int oldLevel = getLevel(node);
        
        // Equal levels change nothing. Lower levels go through changeLevel, and higher ones
        // through moveTo, which rescans when the minimum rises.
        if (level < oldLevel) {
            changeLevel(node, level);
            return;
        }
        
        if (level > oldLevel) {
            moveTo(node, level);
        }
    }
    
    
    public void removeNode(Node node)
    {
        int index = node.getIndex();
        nodes[index].queued = false;
        EdgeList bucket = buckets[indexMap.getInt(node)];
        bucket.remove(nodes[index].primary);
        nonEmpty.remove(nodes[index].secondary);
        // The scan starts at minLevel and relies on no queued node lying below it. If the removed
        // node was not the minimum, the bucket at minLevel still holds a node and the scan stops
        // at once.
        if (nonEmpty.size() > 0) {
            // advance to the lowest non-empty bucket
            while (minLevel < buckets.length) {
                if (buckets[minLevel] != null && buckets[minLevel].size() > 0) {
                    break;
                }
                
                minLevel++;
            }

            minNode = (Node)buckets[minLevel].first();
            if (!nodes[minNode.getIndex()].queued) {
                throw new RuntimeException("Consistency check failed: Tried to make " + minNode + " with " + minLevel
                        + " to new minimal node which is not part of the actual list !");
            }
        }
        else {
            minNode = null;
        }
    }
    
    
    public void dispose()
    {
        // Only a map this object created is freed.
        if (built) {
            graph.freeIntMap(indexMap);
        }
    }
}
