package app.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph: its nodes and arcs are kept in two linked chains, each node holding its in and
 * out arcs. Node and arc maps store their values in the data slots of the elements; attributes
 * registered under a key hold data for the whole graph.
 */
public class Graph implements SequenceView {
    final LinkedChain nodeChain = new LinkedChain();
    final LinkedChain arcChain = new LinkedChain();
    final MapRegistry nodeMaps = new MapRegistry(0);
    final MapRegistry arcMaps = new MapRegistry(0);
    private final Map attributes = new LinkedHashMap();
    private final List listeners = new ArrayList();

    /**
     * Set when nodes or arcs were added or removed; indices are renumbered by rebuild on the next
     * read.
     */
    boolean dirty;

    /**
     * A switch the algorithms read and flip while they run; off by default.
     */
    public static boolean debugFlag;

    /**
     * A switch the searches read to report more; off by default.
     */
    public static boolean verbose;

    /**
     * A switch the edge comparators flip on a tie; off by default.
     */
    public static boolean tieFlag;

    public Graph() {
    }

    /**
     * Copies the nodes the cursor yields and the arcs running between them.
     */
    public Graph(Graph source, PathIterator nodes) {
        Map copies = new HashMap();
        for (nodes.rewind(); nodes.hasCurrent(); nodes.next()) {
            Node node = (Node) nodes.getCurrent();
            copies.put(node, createNode());
        }
        for (NodeIterator c = source.nodes(); c.hasCurrent(); c.next()) {
            Node from = (Node) copies.get(c.getFirst());
            if (from == null)
                continue;
            for (Arc arc = c.getFirst().firstOut; arc != null; arc = arc.nextOut) {
                Node to = (Node) copies.get(arc.target);
                if (to != null)
                    createEdge(from, to);
            }
        }
    }

    // creation

    public Node createNode() {
        return new Node(this);
    }

    public Arc createEdge(Node source, Node target) {
        return new Arc(this, source, null, target, null, 0, 0);
    }

    public Arc addEdge(Node source, Node target) {
        return createEdge(source, target);
    }

    public Arc newEdge(Node source, Node target) {
        return createEdge(source, target);
    }

    public Node newNode() {
        return createNode();
    }

    public Arc createArc(Node source, Node target) {
        return createEdge(source, target);
    }

    /**
     * Creates an arc inserted after (relation 0) or before (relation 1) the given arcs in the
     * source's out list and the target's in list.
     */
    public Arc createEdge(Node source, Arc sourceRef, Node target, Arc targetRef, int sourceRelation, int targetRelation) {
        return new Arc(this, source, sourceRef, target, targetRef, sourceRelation, targetRelation);
    }

    public Arc insertEdge(Node source, Arc sourceRef, Node target, Arc targetRef, int sourceRelation, int targetRelation) {
        return createEdge(source, sourceRef, target, targetRef, sourceRelation, targetRelation);
    }

    /**
     * Called from the Node constructor.
     */
    void addNode(Node node) {
        node.initGraph(this, nodeMaps.nextIndex);
        nodeChain.addLast(node);
        dirty = true;
        fireGraphEvent(GraphEvent.NODE_CREATED, node);
    }

    /**
     * Called from the Arc constructor: sets the arc's ends and links it into both arc lists.
     */
    void linkArc(Arc arc, Node source, Arc sourceRef, Node target, Arc targetRef, int sourceRelation, int targetRelation) {
        if (source.graph != this || target.graph != this)
            throw new IllegalArgumentException("Nodes do not belong to this graph");
        arc.init(this, source, target, arcMaps.nextIndex);
        source.insertOut(arc, sourceRef, sourceRelation);
        target.insertIn(arc, targetRef, targetRelation);
        arcChain.addLast(arc);
        dirty = true;
        fireGraphEvent(GraphEvent.ARC_CREATED, arc);
    }

    // removal

    /**
     * Removes the node with all its arcs.
     */
    public void removeNode(Node node) {
        fireGraphEvent(GraphEvent.NODE_REMOVING, node);
        while (node.firstOut != null)
            removeArc(node.firstOut);
        while (node.firstIn != null)
            removeArc(node.firstIn);
        nodeChain.unlink(node);
        node.setGraph(null);
        dirty = true;
        fireGraphEvent(GraphEvent.NODE_REMOVED, node);
    }

    public void removeArc(Arc arc) {
        fireGraphEvent(GraphEvent.ARC_REMOVING, arc);
        arc.source.removeOut(arc);
        arc.target.removeIn(arc);
        arcChain.unlink(arc);
        arc.setGraph(null);
        dirty = true;
        fireGraphEvent(GraphEvent.ARC_REMOVED, arc);
    }

    public void removeEdge(Arc arc) {
        removeArc(arc);
    }

    /**
     * Puts a node removed before back into this graph, without its arcs.
     */
    public void reInsertNode(Node node) {
        if (node.graph != null)
            throw new IllegalArgumentException("Node is in a graph");
        // maps made while the node was out need slots in it too
        if (node.data.length < nodeMaps.nextIndex)
            nodeMaps.resize(node, node.data.length, nodeMaps.nextIndex);
        node.clearLists();
        node.setGraph(this);
        nodeChain.addLast(node);
        dirty = true;
        fireGraphEvent(GraphEvent.NODE_REINSERTED, node);
    }

    /**
     * Puts an arc removed before back into this graph; both its ends must be in it.
     */
    public void reInsertEdge(Arc arc) {
        if (arc.graph != null)
            throw new IllegalArgumentException("Arc is in a graph");
        if (arc.source.graph != this || arc.target.graph != this)
            throw new IllegalArgumentException("Arc ends are not in this graph");
        if (arc.data.length < arcMaps.nextIndex)
            arcMaps.resize(arc, arc.data.length, arcMaps.nextIndex);
        arc.source.appendOut(arc);
        arc.target.appendIn(arc);
        arc.setGraph(this);
        arcChain.addLast(arc);
        dirty = true;
        fireGraphEvent(GraphEvent.ARC_REINSERTED, arc);
    }

    /**
     * Turns the arc around: its source becomes its target and the other way round.
     */
    public void reverseArc(Arc arc) {
        Node source = arc.source, target = arc.target;
        source.removeOut(arc);
        target.removeIn(arc);
        arc.source = target;
        arc.target = source;
        target.appendOut(arc);
        source.appendIn(arc);
        fireGraphEvent(GraphEvent.ARC_REVERSED, arc);
    }

    /**
     * Connects the arc to other ends, both in this graph; it goes to the end of their lists.
     */
    public void changeEdge(Arc arc, Node source, Node target) {
        if (source.graph != this || target.graph != this)
            throw new IllegalArgumentException("Arc ends are not in this graph");
        arc.source.removeOut(arc);
        arc.target.removeIn(arc);
        arc.source = source;
        arc.target = target;
        source.appendOut(arc);
        target.appendIn(arc);
        dirty = true;
    }

    /**
     * Moves the arc in its source's out list next to sourceRef and in its target's in list next to
     * targetRef: after it (relation 0) or before it (1), at the end for a null reference.
     */
    public void setRelativePlacement(Arc arc, Arc sourceRef, Arc targetRef, int sourceRelation, int targetRelation) {
        arc.source.removeOut(arc);
        arc.source.insertOut(arc, sourceRef, sourceRelation);
        arc.target.removeIn(arc);
        arc.target.insertIn(arc, targetRef, targetRelation);
    }

    /**
     * Connects the arc to the given ends, in the source's out list next to sourceRef and in the
     * target's in list next to targetRef: after it (relation 0) or before it (1). After no arc is
     * the front of a list and before no arc its end, so an arc handed its own neighbour keeps its
     * place.
     */
    public void rerouteEdge(Arc arc, Node source, Arc sourceRef, int sourceRelation, Node target, Arc targetRef, int targetRelation) {
        changeEdge(arc, source, target);
        source.removeOut(arc);
        target.removeIn(arc);
        if (sourceRef == null && sourceRelation == 0)
            source.prependOut(arc);
        else
            source.insertOut(arc, sourceRef, sourceRelation);
        if (targetRef == null && targetRelation == 0)
            target.prependIn(arc);
        else
            target.insertIn(arc, targetRef, targetRelation);
    }

    /**
     * Sorts the in list of every node with the first comparator and its out list with the second.
     */
    public void sortEdges(java.util.Comparator inOrder, java.util.Comparator outOrder) {
        for (NodeIterator c = nodes(); c.hasCurrent(); c.next()) {
            c.node().sortIn(inOrder);
            c.node().sortOut(outOrder);
        }
    }

    /**
     * Sorts the in list of every node with the first comparator and its out list with the second;
     * a null comparator leaves its lists in their order.
     */
    public void setNodeOrder(java.util.Comparator inOrder, java.util.Comparator outOrder) {
        for (NodeIterator c = nodes(); c.hasCurrent(); c.next()) {
            if (inOrder != null)
                c.node().sortIn(inOrder);
            if (outOrder != null)
                c.node().sortOut(outOrder);
        }
    }

    /**
     * Takes the arc out of the graph for a while; {@link #restoreEdge} puts it back.
     */
    public void hideEdge(Arc arc) {
        removeArc(arc);
    }

    /**
     * Puts a hidden arc back at the end of its ends' lists; its slots grow to the maps created
     * meanwhile.
     */
    public void restoreEdge(Arc arc) {
        if (arc.data.length < arcMaps.nextIndex)
            arcMaps.resize(arc, arc.data.length, arcMaps.nextIndex);
        reInsertEdge(arc);
    }

    /**
     * Removes the arc for good.
     */
    public void deleteEdge(Arc arc) {
        removeArc(arc);
    }

    /**
     * Takes the node with its arcs out of the graph for a while; {@link #restoreNode} puts the
     * node back, the arcs come back one by one.
     */
    public void hideNode(Node node) {
        removeNode(node);
    }

    public void restoreNode(Node node) {
        if (node.data.length < nodeMaps.nextIndex)
            nodeMaps.resize(node, node.data.length, nodeMaps.nextIndex);
        reInsertNode(node);
    }

    /**
     * A bound for arc indices: the arcs of the graph and one arc created next stay below it.
     */
    public int maxArcIndex() {
        return edgeCount();
    }

    /**
     * A bound for node indices: the nodes of the graph and one node created next stay below it.
     */
    public int maxNodeIndex() {
        return nodeCount();
    }

    /**
     * The size of an array indexed by node index.
     */
    public int nodeIndexCount() {
        return nodeCount();
    }

    public void clear() {
        while (nodeChain.getHead() != null)
            removeNode((Node) nodeChain.getHead());
    }

    // queries

    public int nodeCount() {
        return nodeChain.getSize();
    }

    public int getNodeCount() {
        return nodeCount();
    }

    public int edgeCount() {
        return arcChain.getSize();
    }

    public int arcCount() {
        return edgeCount();
    }

    public int getEdgeCount() {
        return edgeCount();
    }

    /**
     * A size for arrays indexed by node index.
     */
    public int nodeCapacity() {
        return nodeCount();
    }

    public boolean isEmpty() {
        return nodeCount() == 0;
    }

    public boolean containsNode(Node node) {
        return node.graph == this;
    }

    public boolean containsArc(Arc arc) {
        return arc.graph == this;
    }

    public Node firstNode() {
        return (Node) nodeChain.getHead();
    }

    public Node lastNode() {
        return (Node) nodeChain.getTail();
    }

    public Arc firstEdge() {
        return (Arc) arcChain.getHead();
    }

    public Node[] getNodeArray() {
        Node[] result = new Node[nodeCount()];
        int i = 0;
        for (NodeIterator c = nodes(); c.hasCurrent(); c.next())
            result[i++] = c.getFirst();
        return result;
    }

    public Arc[] getArcArray() {
        Arc[] result = new Arc[edgeCount()];
        int i = 0;
        for (ArcIterator c = edges(); c.hasCurrent(); c.next())
            result[i++] = c.getNode();
        return result;
    }

    /**
     * Renumbers the nodes and arcs in chain order.
     */
    void rebuild() {
        int i = 0;
        for (LinkNode n = nodeChain.getHead(); n != null; n = n.getPrev())
            ((Node) n).index = i++;
        i = 0;
        for (LinkNode a = arcChain.getHead(); a != null; a = a.getPrev())
            ((Arc) a).index = i++;
        dirty = false;
    }

    // cursors

    public NodeIterator nodes() {
        return new ChainCursor(nodeChain);
    }

    public NodeIterator nodeIterator() {
        return nodes();
    }

    public NodeIterator getNodeIterator() {
        return nodes();
    }

    public ArcIterator edges() {
        return new ChainCursor(arcChain);
    }

    public ArcIterator arcs() {
        return edges();
    }

    public ArcIterator newArcIterator() {
        return edges();
    }

    public ArcIterator getArcIterator() {
        return edges();
    }

    public NodeIterator newNodeIterator() {
        return nodes();
    }

    public ArcIterator arcIterator() {
        return edges();
    }

    public ArcIterator edgeIterator() {
        return edges();
    }

    public NodeIterator nodeCursor() {
        return nodes();
    }

    public NodeIterator newNodeCursor() {
        return nodes();
    }

    public NodeIterator getNodeCursor() {
        return nodes();
    }

    public NodeIterator getNodes() {
        return nodes();
    }

    public ArcIterator arcCursor() {
        return edges();
    }

    public ArcIterator edgeCursor() {
        return edges();
    }

    public ArcIterator newArcCursor() {
        return edges();
    }

    public ArcIterator getArcs() {
        return edges();
    }

    public ArcIterator getEdges() {
        return edges();
    }

    // node and arc maps

    public IntMap newIntMap() {
        return nodeMaps.createNodeMap(nodeChain, null);
    }

    public IntMap newNodeMap() {
        return newIntMap();
    }

    public CapacityMap newCapacityMap() {
        return arcMaps.createEdgeMap(arcChain, null);
    }

    public void disposeIntMap(IntMap map) {
        nodeMaps.disposeNodeMap(map, nodeChain);
    }

    public void freeIntMap(IntMap map) {
        disposeIntMap(map);
    }

    public void disposeCapacityMap(CapacityMap map) {
        arcMaps.disposeEdgeMap(map, arcChain);
    }

    public void disposeEdgeMap(CapacityMap map) {
        disposeCapacityMap(map);
    }

    public void disposeNodeMap(IntMap map) {
        disposeIntMap(map);
    }

    public IntMap createIntMap() {
        return newIntMap();
    }

    public IntMap createNodeMap() {
        return newIntMap();
    }

    public CapacityMap createCapacityMap() {
        return newCapacityMap();
    }

    public void disposeMap(IntMap map) {
        disposeIntMap(map);
    }

    public void disposeMap(CapacityMap map) {
        disposeCapacityMap(map);
    }

    public void releaseMap(IntMap map) {
        disposeIntMap(map);
    }

    public IntMap createDataMap() {
        return newIntMap();
    }

    public void removeDataMap(IntMap map) {
        disposeIntMap(map);
    }

    public void releaseMap(CapacityMap map) {
        disposeCapacityMap(map);
    }

    /** The node maps made by this graph and not disposed yet. */
    public IntMap[] getIntMaps() {
        return nodeMaps.getNodeMaps();
    }

    /** The arc maps made by this graph and not disposed yet. */
    public CapacityMap[] getCapacityMaps() {
        return arcMaps.getEdgeMaps();
    }

    /** The keys of the attributes registered on this graph. */
    public Object[] getLabels() {
        return attributes.keySet().toArray();
    }

    // attributes registered by key

    public void setAttribute(Object key, Attributes data) {
        attributes.put(key, data);
    }

    public Attributes getAttribute(Object key) {
        return (Attributes) attributes.get(key);
    }

    public Attributes getDataProvider(Object key) {
        return getAttribute(key);
    }

    public void addDataProvider(Object key, Attributes data) {
        setAttribute(key, data);
    }

    public Attributes getProperty(Object key) {
        return getAttribute(key);
    }

    public Attributes getDataMap(Object key) {
        return getAttribute(key);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public Attributes getAttributes(Object key) {
        return getAttribute(key);
    }

    public void setAttributes(Object key, Attributes data) {
        setAttribute(key, data);
    }

    public void removeAttributes(Object key) {
        removeAttribute(key);
    }

    public void putData(Object key, Attributes data) {
        setAttribute(key, data);
    }

    public void remove(Object key) {
        removeAttribute(key);
    }

    public Object[] getAttributeKeys() {
        return attributes.keySet().toArray();
    }

    // listeners

    public void addGraphListener(GraphListener listener) {
        listeners.add(listener);
    }

    public void removeGraphListener(GraphListener listener) {
        listeners.remove(listener);
    }

    protected void fireGraphEvent(int type, Object source) {
        GraphEvent event = new GraphEvent(this, type, source);
        for (int i = 0; i < listeners.size(); i++)
            ((GraphListener) listeners.get(i)).onGraphEvent(event);
    }

    // SequenceView: nodes forward, arcs in reverse, arc ends and attributes by key

    public Iterator iterator() {
        return new LinkedChainIterator(nodeChain);
    }

    public Iterator reverseIterator() {
        return new LinkedChainIterator(arcChain);
    }

    public Object resolve(Object arc) {
        return ((Arc) arc).source;
    }

    public Object unwrap(Object arc) {
        return ((Arc) arc).target;
    }

    public Attributes find(Object key) {
        return getAttribute(key);
    }

    public Object[] snapshot() {
        return getAttributeKeys();
    }

    public String toString() {
        return "graph: " + nodeCount() + " nodes, " + edgeCount() + " arcs";
    }
}
