/*
 * Keeps a type value (UNSET, LEFT, RIGHT) for each arc and a first incoming and first outgoing arc
 * for each node. It keeps both consistent while an OrthogonalEmbedding replaces arcs by chains or
 * joins chains back. replaceWithChain, linkChainEnds and swapEdgeType give an arc's twin the
 * mirrored type through mirrorType. Node links live in EdgeLinks objects that getOrCreateLinks
 * creates lazily, so every getter also adds an entry. Several public methods are other names for
 * the same operations, and the static disabled flag makes most loops stop early.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;
import app.layout3.OrthogonalEmbedding;

public class EdgeChainLayout implements LayoutStep {
    /**
     * Arc type values; mirrorType maps LEFT and RIGHT onto each other and leaves UNSET as it is.
     */
    public static final int UNSET = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    
    protected OrthogonalEmbedding graph = null;
    protected Graph network = null;
    /**
     * Per-node EdgeLinks holding the first incoming and first outgoing arc.
     */
    protected IntMap nodeInfos;
    /**
     * Per-arc type values, read and written through getEdgeType and setEdgeType.
     */
    protected CapacityMap edgeTypes;
    /**
     * When set, the loops here and in EdgeBundler and SegmentRouter stop after their first step.
     */
    public static boolean disabled;
    /**
     * Set to make the loops of the upward planarization stop early (same as disabled).
     */
    public static boolean aborted;
    
    public EdgeChainLayout(Graph net) {
        network = net;
        // keyed by the objects themselves, so the arcs of other graphs (copies laid out in
        // their place) can be typed too
        nodeInfos = app.config.IntMaps.newMap();
        edgeTypes = app.config.IntMaps.newMapView();
    }
    
    /**
     * Builds the maps for the embedding's graph, then binds to the embedding.
     */
    public EdgeChainLayout(OrthogonalEmbedding g) {
        this(g.getGraph());
        setGraph(g);
    }
    
    /**
     * Calls addLayoutStep on g every time; bind skips the call when g is already the bound
     * embedding.
     */
    public void setGraph(OrthogonalEmbedding g) {
        graph = g;
        g.addLayoutStep(this);
    }
    
    OrthogonalEmbedding getGraph() {
        return graph;
    }
    
    /**
     * Releases the maps; the layout is done with.
     */
    public void registerData() {
        // The maps are replaced rather than cleared, so each node gets fresh EdgeLinks with no
        // arcs on its next lookup.
        nodeInfos = app.config.IntMaps.newMap();
        edgeTypes = app.config.IntMaps.newMapView();
    }
    
    public void setFirstIncoming(Node node, Arc incoming) {
        getOrCreateLinks(node).setIncoming(incoming);
    }
    
    public void setFirstOutgoing(Node node, Arc outgoing) {
        getOrCreateLinks(node).setOutgoing(outgoing);
    }
    
    /**
     * A node without links gets an empty EdgeLinks here, so the result is null rather than an
     * error until a first incoming arc is set.
     */
    public Arc getFirstIncoming(Node node) {
        return getOrCreateLinks(node).getIncoming();
    }
    
    public Arc getFirstOutgoing(Node node) {
    
        return getOrCreateLinks(node).getOutgoing();
    }
    
    // the names the upward planarization (PlanarEdgeRouter) uses

    public void bind(OrthogonalEmbedding g) {
        // Rebinding to the same embedding would call addLayoutStep again, so that case is skipped.
        if (graph != g)
            setGraph(g);
    }

    public OrthogonalEmbedding getEmbedding() {
        return graph;
    }

    public Attributes getAttributes() {
        return newAttributes();
    }

    public int typeOf(Arc arc) {
        return getEdgeType(arc);
    }

    public void setType(Arc arc, int type) {
        setEdgeType(arc, type);
    }

    /**
     * The node's first outgoing arc (the side arcs leave upwards from).
     */
    public Arc rightOf(Node node) {
        return getFirstOutgoing(node);
    }

    public void setRight(Node node, Arc arc) {
        setFirstOutgoing(node, arc);
    }

    /**
     * The node's first incoming arc.
     */
    public Arc leftOf(Node node) {
        return getFirstIncoming(node);
    }

    public void setLeft(Node node, Arc arc) {
        setFirstIncoming(node, arc);
    }

    public int getEdgeType(Arc arc) {
        return edgeTypes.getInt(arc);
    }
    
    public void setEdgeType(Arc arc, int type) {
        edgeTypes.set(arc, type);
    }
    
    public void propagateForward(Arc oldedge, Arc[] replace) {
        replaceWithChain(oldedge, replace);
    }

    public void propagateBackward(Arc[] joined, Arc replacement) {
        linkChainEnds(joined, replacement);
    }

    /**
     * Gives the old arc's type to every chain arc and the mirrored type to their twins. It then
     * moves any first incoming or first outgoing link of either endpoint from the old arc to the
     * matching end of the chain. Example: an old arc of type 1 (LEFT) gives type 1 to each chain
     * arc and type 2 to each twin. replace needs at least one entry.
     */
    public void replaceWithChain(Arc oldedge, Arc[] replace) {
        Node source = oldedge.getSource();
        Node target = oldedge.getTarget();
        int type = edgeTypes.getInt(oldedge);
        int rev = mirrorType(type);
        for (int i = 0; i < replace.length; ++i) { //copies edge types from original edge to segment edges
            edgeTypes.set(replace[i], type);
            if (disabled) {
                break;
            }
            edgeTypes.set(graph.twinOf(replace[i]), rev);
        }
        Arc rev_old = graph.twinOf(oldedge);
        Arc replace_source = replace[0];
        // The chain end as seen from the target: the twin of the last chain arc.
        Arc replace_target = graph.twinOf(replace[replace.length - 1]);
        if (oldedge == getFirstIncoming(source)) { //replaces the first incoming edge
            setFirstIncoming(source, replace_source);
        }
        if (oldedge == getFirstOutgoing(source)) { //replaces the first outgoing edge
            setFirstOutgoing(source, replace_source);
        }
        // With no twin, there is nothing at the target to redirect.
        if (rev_old != null) {
            if (rev_old == getFirstIncoming(target)) {
                setFirstIncoming(target, replace_target);
            }
            if (rev_old == getFirstOutgoing(target)) {
                setFirstOutgoing(target, replace_target);
            }
        }
    }
    
    /**
     * Inverse of replaceWithChain. Only joined[0] and the last entry are read, so the array needs
     * at least two entries. Links that pointed at either end move to replacement or its twin.
     */
    public void linkChainEnds(Arc[] joined, Arc replacement) {
        Arc joined_rev = graph.twinOf(replacement);
        Arc joined_source = joined[0];
        Arc joined_target = graph.twinOf(joined[joined.length - 1]);
        if (getFirstOutgoing(joined_source.getSource()) == joined_source) {
            setFirstOutgoing(joined_source.getSource(), replacement);
        }
        if (getFirstIncoming(joined_source.getSource()) == joined_source) {
            setFirstIncoming(joined_source.getSource(), replacement);
        }
        if (getFirstOutgoing(joined_target.getSource()) == joined_target) {
            setFirstOutgoing(joined_target.getSource(), joined_rev);
        }
        if (getFirstIncoming(joined_target.getSource()) == joined_target) {
            setFirstIncoming(joined_target.getSource(), joined_rev);
        }
        // The merged arc takes the type of the first chain arc, and its twin takes the mirror; a
        // first arc of type 2 gives the replacement 2 and its twin 1.
        edgeTypes.set(replacement, edgeTypes.getInt(joined_source));
        edgeTypes.set(joined_rev, mirrorType(edgeTypes.getInt(replacement)));
    }
    
    /**
     * Only the twin's type is rewritten, to the mirror of oldedge's type; the segment arrays are
     * not read.
     */
    public void swapEdgeType(Arc oldedge, EdgeSegment[] oldseg, EdgeSegment[] newseg) {
        int type = edgeTypes.getInt(oldedge);
        int rev = mirrorType(type);
        edgeTypes.set(graph.twinOf(oldedge), rev);
    }
    
    public void onEdgeSwap(Arc oldedge, EdgeSegment[] oldseg, EdgeSegment[] newseg) {    }
    
    public Attributes newAttributes() {
        return new EdgeChainAttributes(this);
    }
    
    /**
     * Scans every node's arcs. A node with RIGHT arcs but no LEFT arcs counts toward leftsrc, one
     * with LEFT arcs but no RIGHT arcs counts toward rightsrc, and nodes with both or neither
     * count for nothing. The result is true only when each count is exactly 1. Example: nodes
     * typed {RIGHT}, {LEFT, LEFT} and {LEFT, RIGHT} give 1 and 1, so the result is true.
     */
    public boolean hasUniqueSource() {
        int leftsrc = 0;
        int rightsrc = 0;
        NodeIterator itr = network.newNodeCursor();
        while (itr.hasCurrent()) {
            Node current = itr.getFirst();
            // If disabled is set when a node is reached, the answer is false without any counting.
            if (disabled) {
                return false;
            }
            int outleft = 0;
            int outright = 0;
            ArcIterator rev = current.newReverseCursor();
            while (rev.hasCurrent()) {
                if (getEdgeType(rev.getNode()) == LEFT) {
                    outleft++;
                }else if (getEdgeType(rev.getNode()) == RIGHT) {
                    outright++;
                }
                rev.next();
                if (disabled) {
                    break;
                }
            }
            if ((outleft == 0) && (outright > 0)) {
                leftsrc++;
            }else if ((outleft > 0) && (outright == 0)) {
                rightsrc++;
            }
            itr.next();
            if (disabled) {
                break;
            }
        }
        if (leftsrc == 1 && rightsrc == 1) {
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * For every node except src and snk, re-derives both links from the arc types in its rotation.
     * After skipping untyped arcs, the type of the first typed arc becomes swaptype. The first arc
     * of the other type is linked first, then the next arc of swaptype. An arc of type 2 goes to
     * the first incoming link and any other arc to first outgoing.
     */
    public void reconnectNodes(Node src, Node snk) {
        NodeIterator iter2 = graph.getGraph().newNodeCursor();
        while (iter2.hasCurrent()) {
            if (!src.equals(iter2.getFirst()) && !snk.equals(iter2.getFirst())) {
                ArcIterator left = iter2.getFirst().newReverseCursor();
                //skip edges that have no type yet
                int arcs = countArcs(iter2.getFirst());
                int steps = 0;
                while (left.hasCurrent() && (edgeTypes.getInt(left.getNode()) == 0) && steps++ < arcs) {
                    left.advanceWrap();
                }
                int swaptype = edgeTypes.getInt(left.getNode());
                // usefirst is the other type: 1 when swaptype is 2, otherwise 2 (also when only
                // untyped arcs were met). Example: rotation types 0, 2, 1 give swaptype 2 and
                // usefirst 1, so the type-1 arc becomes first outgoing and then the type-2 arc
                // becomes first incoming.
                int usefirst = 2;
                if (swaptype == 2) {
                    usefirst = 1;
                }
                steps = 0;
                while (left.hasCurrent() && (edgeTypes.getInt(left.getNode()) != usefirst) && steps++ < arcs) {
                    left.advanceWrap();
                }
                // If the search ran out, the arc under the cursor is linked according to its own
                // type.
                if (edgeTypes.getInt(left.getNode()) == 2) {
                    setFirstIncoming(iter2.getFirst(), left.getNode());
                }else{
                    setFirstOutgoing(iter2.getFirst(), left.getNode());
                }
                steps = 0;
                while (left.hasCurrent() && (edgeTypes.getInt(left.getNode()) != swaptype) && steps++ < arcs) {
                    left.advanceWrap();
                }
                if (edgeTypes.getInt(left.getNode()) == 2) {
                    setFirstIncoming(iter2.getFirst(), left.getNode());
                }else {
                    setFirstOutgoing(iter2.getFirst(), left.getNode());
                }
            }
            iter2.next();
            if (disabled) {
                break;
            }
        }
    }
    
    public String describeNodes() {
        StringBuffer string = new StringBuffer("\n");
        NodeIterator iter = graph.getGraph().newNodeCursor();
        while (iter.hasCurrent()) { //prints each node with its first incoming and first outgoing edge
            Node current = iter.getFirst();
            Arc first_in = getFirstIncoming(current);
            Arc first_out = getFirstOutgoing(current);
            string.append("Node: " + current + " First Incoming: " + first_in + " First Outgoing: " + first_out + "\n");
            if (disabled) {
                break;
            }
            iter.next();
        }
        return new String(string);
    }
    
    /**
     * Maps 1 and 2 onto each other, keeps 0, and returns -1 for any other value.
     */
    static int mirrorType(int type) {
        switch (type) {
            case 1: return 2;
            case 2: return 1;
            case 0: return 0;
            default: return -1;
        }
    }
    
    /**
     * Counts the node's arcs by walking its reverse cursor once.
     */
    private static int countArcs(Node node) {
        int count = 0;
        ArcIterator it = node.newReverseCursor();
        while (it.hasCurrent()) {
            count++;
            it.next();
        }
        return count;
    }
    
    /**
     * Creates and stores empty links on the first lookup, so reads also add entries to nodeInfos.
     */
    protected EdgeLinks getOrCreateLinks(Node node) {
        EdgeLinks link = (EdgeLinks)nodeInfos.get(node);
        if (link == null) {
            link = createLinks();
            nodeInfos.set(node, link);
        }
        return link;
    }
    
    /**
     * Being protected, this can be overridden to supply an EdgeLinks subtype.
     */
    protected EdgeLinks createLinks() {
        return new EdgeLinks();
    }
}
