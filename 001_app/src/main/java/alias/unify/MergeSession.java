package alias.unify;

import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.NodeList;
import app.graph.model.BaseNode;
import app.graph.model.Factory;
import app.graph.model.NodeMap;
import app.graph.model.Rooted;
import app.graph.model.Traversal;
import app.graph.model.NodeOps;
import app.graph.model.TreeBuilder;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;
import app.graph.Arc;

/**
 * Groups the arcs by partition node and replaces arcs between groups
 * by arcs between their representatives.
 */
public class MergeSession implements Factory, Rooted {

    protected Graph graph;
    protected TreeBuilder partition;
    protected NodeMap worklist;
    private NodeList newEdges;
    /** Maps each new arc to the arc it replaces. */
    private CapacityMap mapping;

    /**
     * register fills worklist, the partition root's map, with NodeSets made by create().
     */
    public MergeSession(Graph g, TreeBuilder tree) {
        graph = g;
        partition = tree;
        worklist = partition.newNodeMap();
        newEdges = new NodeList();
        mapping = graph.newCapacityMap();
        register();
    }

    public void register() {
        worklist.populateFrom(this);
    }

    /**
     * Detaches worklist and disposes mapping, which getRepresentative reads, so call this last.
     */
    public void unregister() {
        partition.clearNodeMap(worklist);
        graph.disposeCapacityMap(mapping);
    }

    public Object create() {
        return new NodeSet();
    }

    public HierarchyNode getRoot() {
        return worklist.getRoot();
    }

    /**
     * Every arc must join two nodes with the same representative; the first that does not throws a
     * RuntimeException after earlier arcs were already added to their groups. Runs after
     * computeNewEdges has put representatives in place of the arcs between groups.
     */
    public void checkEdgeRepresentatives() {
        boolean flag = PointsToState.toggle;
        register();
        ArcIterator arciterator = graph.newArcCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            Arc arc = arciterator.getNode();
            KeyedNode basenode = partition.findNode(arc.getSource());
            KeyedNode basenode1 = partition.findNode(arc.getTarget());
            try {
                if (basenode.getParent() != basenode1.getParent()) {
                    throw new RuntimeException("Replace edges by their representatives!");
                }
            } catch (RuntimeException runtimeexception) {
                throw runtimeexception;
            }
            NodeSet nodeset = (NodeSet) worklist.getValue(
                    (BaseNode) basenode.getParent());
            nodeset.addNode(arc);
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    /**
     * Shows the group's own graph (its children and the arcs between them); addNodeTo hides it
     * again.
     */
    public void removeNodeFrom(KeyedNode basenode) {
        NodeSet nodeset = (NodeSet) worklist.getValue(basenode);
        nodeset.removeRepresentativesFrom(graph);
    }

    public void addNodeTo(KeyedNode basenode) {
        NodeSet nodeset = (NodeSet) worklist.getValue(basenode);
        nodeset.addRepresentativesTo(graph);
    }

    /**
     * Pre-order walk: each parent is visited before its children.
     */
    public void applyUpdateVisitor() {
        Traversal.walkPreOrder(new NodeAssigner(this), worklist);
    }

    public void applyReplaceVisitor() {
        Traversal.walkPreOrder(new ReplaceVisitor(this), worklist);
    }

    /**
     * For each arc whose ends' representatives have different parents, a new arc joins the two
     * nodes returned by liftPair and is recorded in mapping against the original, which is hidden
     * until commitNewEdges.
     */
    public void computeNewEdges() {
        boolean flag = PointsToState.toggle;
        Object obj = null;
        Object obj1 = null;
        ArcIterator arciterator = graph.newArcCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            Arc arc = arciterator.getNode();
            KeyedNode basenode = partition.findNode(arc.getSource());
            KeyedNode basenode1 = partition.findNode(arc.getTarget());
            if (!NodeOps.haveSameParent(basenode, basenode1)) {
                HierarchyNode anode2[] = NodeOps.liftPair(basenode, basenode1);
                KeyedNode basenode2 = (KeyedNode) anode2[0];
                KeyedNode basenode3 = (KeyedNode) anode2[1];
                Arc arc1 = graph.createEdge(basenode2.getKey(),
                                        basenode3.getKey());
                newEdges.add(arc1);
                mapping.set(arc1, arc);
                graph.hideEdge(arc);
            }
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    /**
     * Puts each original arc back into the graph and removes the new arc that stood for it.
     */
    public void commitNewEdges() {
        boolean flag = PointsToState.toggle;
        ArcIterator arciterator = newEdges.listCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            Arc arc = arciterator.getNode();
            Arc arc1 = (Arc) mapping.get(arc);
            graph.restoreEdge(arc1);
            graph.removeArc(arc);
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    public NodeList getNewEdges() {
        return newEdges;
    }

    /**
     * Returns the original arc for an arc made by computeNewEdges; only those arcs have
     * entries.
     */
    public Arc getRepresentative(Arc arc) {
        return (Arc) mapping.get(arc);
    }

}
