package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;

/**
 * The base of a stage that ranks the nodes of an embedding (by its {@link RankStage}) and then
 * gives every node the rotation of an upward drawing: the arcs to lower ranks, then those to
 * higher ranks. It keeps what the ranking found: the node order, its first node (the root and
 * source) and its last (the target), the edges between consecutive ranks, the arc the rotation
 * of the root starts with (anchorArc), and the comparators and order used for the rotations.
 */
public abstract class AbstractLayoutStage implements Stage {
    protected OrthogonalEmbedding embedding;
    protected Graph graph;
    protected boolean laidOut;
    protected RankStage layer;
    protected NodeList layerEdges;
    protected Node root;
    protected Node sourceNode;
    protected Node targetNode;
    protected Arc anchorArc;
    protected RankComparator inOrder = new RankComparator();
    protected RankComparator outOrder = new RankComparator();
    protected OrderComparator elementLookup = new OrderComparator();
    private NodeList order = new NodeList();

    /**
     * Ranks the nodes of the embedding and orders its rotations; see the subclass.
     */
    public abstract void layout(OrthogonalEmbedding embedding);

    public void execute(OrthogonalEmbedding context) {
        layout(context);
    }

    public void bind(OrthogonalEmbedding context) {
        layout(context);
    }

    /**
     * The nodes in rank order after the layout (empty before).
     */
    public NodeList getOrder() {
        return order;
    }

    /**
     * The order of nodes that breaks ties in the ranking: by node index.
     */
    protected Comparator createOrder() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return Integer.compare(((Node) a).getIndex(), ((Node) b).getIndex());
            }
        };
    }

    /**
     * Ranks the nodes (by the rank stage) into the array, indexed by node index; returns the
     * nodes in rank order, whose first is the root and source and whose last is the target.
     */
    protected Bundle partition(int[] rank, NodeOrdering ordering) {
        Bundle bundle = layer.assignRanks(rank);
        order = new NodeList(bundle.iterator());
        root = bundle.isEmpty() ? null : bundle.getFirst();
        sourceNode = root;
        targetNode = bundle.isEmpty() ? null : bundle.getLast();
        anchorArc = null;
        return bundle;
    }

    /**
     * Gives every node the secondary arcs already there (arcs made by an earlier run and kept in
     * the graph, see {@link #markSecondary}): the one from the node before it in the order as
     * its incoming arc, the one to the node after it as its outgoing arc.
     */
    protected void assignArcs(IntMap inMap, IntMap outMap, Bundle bundle) {
        Node prev = null;
        for (java.util.Iterator i = bundle.iterator(); i.hasNext(); ) {
            Node next = (Node) i.next();
            if (prev != null)
                for (Arc a = prev.getFirstOut(); a != null; a = a.getNextOut())
                    if (a.getTarget() == next && secondary.contains(a)) {
                        inMap.set(next, a);
                        outMap.set(prev, a);
                    }
            prev = next;
        }
    }

    private final java.util.Set secondary = new java.util.HashSet();

    /**
     * Marks an arc as a secondary arc (one the stage added to link consecutive nodes).
     */
    protected void markSecondary(Arc arc) {
        secondary.add(arc);
    }

    /**
     * Adds each arc of the list to the list kept for its target in the map.
     */
    protected void fillMap(NodeList arcs, IntMap map) {
        for (ArcIterator c = arcs.listCursor(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            NodeList list = (NodeList) map.get(a.getTarget());
            if (list == null) {
                list = new NodeList();
                map.set(a.getTarget(), list);
            }
            list.add(a);
        }
    }
}
