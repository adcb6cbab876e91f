package app.partition;

import java.util.HashMap;
import java.util.HashSet;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/*  Copies the nodes of a graph into a forest built from the parent
 *  chains of their entries and maps between source nodes and copies
 */
class NodeMapper {
    private final IntMap copyOf;
    private final IntMap entries;
    // Graph of the copies
    private final Graph workGraph;
    // Maps a copied node to its source node
    private final IntMap originOf;
    // Root and leaf copies
    private final Bundle visited;
    private final IntMap entryOfCopy;
    private final HashMap nodeOfEntry;
    // Maps a copied node to its chain of ancestors, itself first
    private final IntMap chains;
    // Values are only looked up in mode 2
    private final byte mode;
    // Value of a copy's source node
    private final IntMap valueByNode;
    // Value taken over from a non-leaf child
    private final IntMap otherValueByNode;
    // Set for the root and for copies of leaf entries
    private final IntMap marked;
    private final Graph sourceGraph;
    private final Router router;
    // Root of the copied forest
    private Node currentNode;
    
    /**
     * The constructor builds the whole copy forest. In mode 2, with a router node map present, it
     * also fills the values.
     */
    NodeMapper(Router router, Graph sourceGraph, 
    		Attributes attrs, byte opCode) {               
        this.router = router;
        this.sourceGraph = sourceGraph;
        this.copyOf = sourceGraph.newIntMap();
        this.entries = sourceGraph.newIntMap();
        this.workGraph = new Graph();
        this.originOf = workGraph.newIntMap();
        this.visited = new Bundle();
        this.entryOfCopy = workGraph.newIntMap();
        this.nodeOfEntry = new HashMap<>();
        this.chains = workGraph.newIntMap();
        this.mode = opCode;
        this.valueByNode = workGraph.newIntMap();
        this.otherValueByNode = workGraph.newIntMap();
        this.marked = workGraph.newIntMap();
        populate(sourceGraph, attrs);
    }    
    
    private void populate(final Graph sourceGraph, Attributes attrs) {     
        // An empty source graph leaves the work graph empty and the current node null.
        if (sourceGraph.nodeCount() == 0) return;            
        // Root of the copied forest
        Node copyRoot = this.workGraph.createNode();
        NodeLabel root = new NodeLabel(null, true);
        this.entryOfCopy.set(copyRoot, root);
        this.marked.setBool(copyRoot, true);
        this.visited.add(copyRoot);
        // One copy per source node
        for (NodeIterator nIt = sourceGraph.nodes(); nIt.hasNext(); nIt.next()) {
            Node sourceNode = nIt.getFirst();
            NodeLabel entry = (NodeLabel) attrs.get(sourceNode);
            this.entries.set(sourceNode, entry);
            Node copyNode = this.workGraph.createNode();
            this.copyOf.set(sourceNode, copyNode);
            this.originOf.set(copyNode, sourceNode);
            if (entry != null && entry.leaf) {
                this.visited.add(copyNode);    
                this.marked.setBool(copyNode, true);
            }
            // The first source node with a given entry keeps its copy here.
            this.nodeOfEntry.putIfAbsent(entry, copyNode);  
            this.entryOfCopy.set(copyNode, entry);    
        }
        // Shadows the field. In the loop below, plain visited is this set of entries, while
        // this.visited is the Bundle of root and leaf copies.
        final HashSet visited = new HashSet<>();
        // Link each copy below the copies of its entry's ancestors,
        // creating the missing ones; the topmost hangs below the root
        for (NodeIterator nIt = sourceGraph.nodes(); nIt.hasNext(); nIt.next()) {
        	Node sourceNode = nIt.getFirst();
            NodeLabel entry = (NodeLabel) attrs.get(sourceNode);
        	// Each entry is linked only once. A second source node with the same entry is skipped,
        	// so its copy gets no parent arc.
        	if (!visited.add(entry)) continue;
        	Node target = (Node) this.copyOf.get(sourceNode);
            if (entry == null) {
                this.workGraph.createEdge(copyRoot, target);
                continue;
            }
        	NodeLabel subEntry = entry.getParent();
            if (subEntry == null) {
                this.workGraph.createEdge(copyRoot, target);     
                continue;
            }
            do {     
            	// The parent is already linked: hang the current copy below it and stop climbing,
            	// so shared ancestors are never linked twice.
            	if (!visited.add(subEntry)) {
                    this.workGraph.createEdge(
                            (Node) this.nodeOfEntry.get(subEntry), 
                            target);   
                    break;
                }
                Node entryCopy = (Node) 
                		this.nodeOfEntry.get(subEntry);
                // Ancestor entries without a source node get a new copy here. That copy has no
                // origin, so it gets no value later.
                if (entryCopy == null || 
                		!this.workGraph.containsNode(entryCopy)) {
                    entryCopy = this.workGraph.createNode();
                    if (subEntry.leaf) {
                        this.visited.add(entryCopy);    
                        this.marked.setBool(entryCopy, true);
                    }
                    this.nodeOfEntry.put(subEntry, entryCopy);  
                    this.entryOfCopy.set(entryCopy, subEntry);
                }
                this.workGraph.createEdge(entryCopy, target);
                target = entryCopy;
                subEntry = subEntry.getParent();
                if (subEntry == null) {
                    this.workGraph.createEdge(copyRoot, target);
                    break;
                }
            } while (true);
        }
        // A root with a single child is replaced by that child
        if (copyRoot.getOutDegree() == 1) {
            Node oldRoot = copyRoot;
            copyRoot = copyRoot.getFirstOut().getTarget();
            this.workGraph.removeNode(oldRoot);
            this.visited.remove(oldRoot);
        }
        this.currentNode = copyRoot;
        for (NodeIterator nIt = this.workGraph.nodes(); 
        		nIt.hasNext(); nIt.next())
            this.chains.set(nIt.getFirst(), buildChain(nIt.getFirst()));
   		if (this.mode != (byte) 2 || Router.getNodeMap(this.router) == null) {
			return;
		}
        // Walk down from the root, giving each copy the value of its source node
        Bundle pending = new Bundle(copyRoot);
        Bundle sinkVisited = new Bundle();
        // The root gets no value of its own. Only children receive values from the router's map.
        while (!pending.isEmpty()) {
            Node current = pending.pollLast();
            sinkVisited.push(current);
            for (ArcIterator outgoing = current.newReverseCursor(); 
            		outgoing.hasNext(); outgoing.next()) {
                Node child = outgoing.getNode().getTarget();
                pending.push(child);
                Node origin = (Node) this.originOf.get(child);
                if (origin != null) {
                    this.setValue(child, 
                    		Router.getNodeMap(this.router).get(origin));
                }
            }
        }
        // Each visited node takes the value of its first non-leaf child that has one
        for (NodeIterator nIt = sinkVisited.newCursor(); nIt.hasNext(); nIt.next()) {
            ArcIterator outgoing = nIt.getFirst().newReverseCursor();     
            while (outgoing.hasNext()) {
            	Node layer = outgoing.getNode().getTarget();
            	NodeLabel entry = (NodeLabel) this.entryOfCopy.get(layer);
                // Leaf children are skipped. The scan stops at the first non-leaf child with a
                // value, in reverse cursor order.
                if (!entry.leaf) {
                    Object dep = this.valueByNode.get(layer);
                    if (dep != null) {
                        this.setOtherValue(nIt.getFirst(), dep);
                        break;
                    }
                }
                outgoing.next();
            }
        }      
    }
    
    /**
     * Returns v's out-degree, the number of its children in the copy forest.
     */
    int nodeIndex(Node v) {
        return v.getOutDegree();
    }

    public Object getValue(Node v) {
        return this.valueByNode.get(v);
    }

    public void setValue(Node v, Object value) {
        this.valueByNode.set(v, value);
    }

    public Object getOtherValue(Node v) {
        return this.otherValueByNode.get(v);
    }

    public void setOtherValue(Node v, Object value) {
        this.otherValueByNode.set(v, value);
    }

    // Root of the copied forest
    public Node getCurrent() {
        return this.currentNode;
    }

    // True for the root and for copies of leaf entries
    public boolean isMarked(Node v) {
        return this.marked.getBool(v);
    }

    // First node of v1's chain that is also on v2's chain
    private Node commonAncestor(final Node v1, final Node v2) {
        Node v = null;
        final Bundle chainStart = 
        		chainOf(v1);
        final Bundle chainEnd = 
        		chainOf(v2);
        // A chain of length 1 means that node has no parent, and it is returned. Otherwise the
        // result is null when the chains share no node.
        if (chainStart.size() == 1) {
            v = chainStart.getFirst();
        }
        else if (chainEnd.size() == 1) {
            v = chainEnd.getFirst();
        }
        else {
            final HashSet leftSet = 
            		new HashSet(chainEnd);
            final NodeIterator nodes = 
            		chainStart.newCursor();
            while (nodes.hasNext()) {
                final Node n = nodes.getFirst();
                if (leftSet.contains(n)) 
                	{v = n;
                break;} 
                else {
                	nodes.next();
                }
            }
        }
        return v;
    }

    Bundle chainOf(final Node v) {
        return (Bundle) this.chains.get(
        		v);
    }

    /**
     * Order is the node itself, then each parent, up to a node with no incoming arc.
     */
    private Bundle buildChain(final Node from) {
        final Bundle chain = new Bundle();
        Node current;
        for (current = from; current != null; current = parentOf(current)) {
            chain.add(current);
        }
        return chain;
    }

    Node parentOf(final Node from) {
        Arc li = from.getFirstIn();
        return li != null ? li.opposite(from) : null;
    }

    Node getOriginOf(final Node v) {
        return (Node) this.originOf.get(v);
    }

    /**
     * Throws IllegalStateException when v has no copy in the work graph.
     */
    private Node getCopyOf(final Node v) {
        Node x = (Node) this.copyOf.get(v);
        if (x == null) {
            throw new IllegalStateException();
        }
        return x;        
    }

    NodeLabel entryOf(final Node v) {
        return (NodeLabel) this.entryOfCopy.get(v);
    }

    /**
     * Keeps marked in step with the entry: true exactly when the new entry is a leaf.
     */
    void bindEntry(final Node v, final NodeLabel ce) {
        this.entryOfCopy.set(v, ce);
        this.marked.setBool(v, ce.leaf);
    }

    // Graph of the copies
    Graph getGraph() {
        return this.workGraph;
    }

    // The children of v in the copy forest
    Bundle nodesOf(final Node v) {
        return new Bundle(v.newNodeCursor());
    }

    // The number of v's ancestors in the copy forest
    int depth(final Node v) {
        return chainOf(v).size() - 1;
    }

    // Releases the node maps
    public void reset() {
        // visited and nodeOfEntry are not among these maps and keep their contents.
        this.sourceGraph.disposeIntMap(this.copyOf);
        this.sourceGraph.disposeIntMap(this.entries);
        this.workGraph.disposeIntMap(this.originOf);
        this.workGraph.disposeIntMap(this.entryOfCopy);
        this.workGraph.disposeIntMap(this.chains);
        this.workGraph.disposeIntMap(this.valueByNode);
        this.workGraph.disposeIntMap(this.otherValueByNode);
        this.workGraph.disposeIntMap(this.marked);
    }
}
