package app.sweep;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.partition.Result;
import app.partition.SubstructureFinder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out the cycles found by {@link SubstructureFinder} as rectangles. A cycle here is a
 * directed chain that leaves a node (its head) and comes back to it, its inner nodes having no
 * other edges; the head may have one more edge. {@link #assignPorts(Graph)} finds the cycles and
 * hides their inner nodes, so the orthogonal layout draws the graph without them; once the shapes
 * of the rest are known, {@link #routeChains(LayoutContext, OrthogonalEmbedding)} puts the inner
 * nodes back and gives the arcs of each cycle the shape of a rectangle with the head at one
 * corner: its arcs are split into four runs of about equal length (the first ones one longer),
 * each running straight in one direction, turning clockwise at the nodes between them. The
 * rectangle leaves the head on the side opposite the head's other edge (or the top) and comes
 * back on the side after it, so it never shares a side of the head with the other edge.
 * <p>
 * {@link app.sweep.SweepLayer} runs it on the copy of each component when it is set there
 * (setSplitLayouter).
 */
public class NodeSplitLayouter {
    /** The algorithm type: 0 disables the layouter, 2 makes the corners bends of the last arc of each run. */
    private byte type;
    /** The detected entries. */
    private ArrayList entries; //List[PathEntry]
    /** Hides the inner nodes of the cycles. */
    private RouteBuilder router;
    /** Whether the graph consists of a single cycle only. */
    private boolean singleChain;
    /** The smallest number of nodes of a cycle (the head counted). */
    private int portCount;

    //~ Constructors ...........................................................

    /**
     * Creates a new NodeSplitLayouter instance.
     * @param algorithmType The algorithm to use; 0 disables the layouter.
     * @param maxPathLength The smallest number of nodes a cycle needs to be laid out here (at
     *     least 4: each side of the rectangle needs an arc).
     */
    public NodeSplitLayouter(byte algorithmType, int maxPathLength)
    {
        this.type = algorithmType;
        this.portCount = Math.max(4, maxPathLength);
    }

    //~ Methods ................................................................

    /**
     * Returns the detected path entries.
     * @return The path entries.
     */
    List getEntries()
    {
        return entries;
    }

    /**
     * Detects the cycles in the given graph and hides their inner nodes.
     * @param g The graph.
     */
    public void assignPorts(Graph g) {
        // Entries become an empty list before the type check, so after a disabled run
        // ensureAssigned does not search again.
        entries = new ArrayList();
        if (type == 0)
            return;
        router = new RouteBuilder(g);

        // node types and edge directedness: those the graph carries under the finder's keys
        List results = SubstructureFinder.findDirectedSubstructuresByKeys(g, portCount, null, null);
        singleChain = false;
        for (Iterator it = results.iterator(); it.hasNext();) {
            Result result = (Result) it.next();
            NodeList route = result.getNodes();
            if (route.size() < 4)
                continue;
            Node head = result.getBundle().getFirst();
            Arc last = (Arc) route.getLast();
            Arc first = (Arc) route.getFirst();
            if (first.getSource() != head || last.getTarget() != head || head.getDegree() > 3)
                continue;
            // the whole graph is this one cycle
            if (result.getBundle().size() == g.nodeCount())
                singleChain = true;
            entries.add(new PathEntry(head, result.getBundle(), route));
        }
        if (entries.size() > 1)
            singleChain = false;
        routeEdges();
    }

    /**
     * Hides the nodes of all cycles except their heads (restoring what was hidden before).
     */
    public void routeEdges()
    {
        if ((entries == null) || entries.isEmpty())
            return;
        router.restoreAll();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            PathEntry c = (PathEntry) it.next();
            for (NodeIterator nodes = PathEntry.getEdge(c).newCursor(); nodes.hasCurrent(); nodes.next())
                if (nodes.getFirst() != PathEntry.getHead(c))
                    router.removeNode(nodes.getFirst());
        }
    }

    /**
     * Puts the hidden nodes back.
     */
    public void releaseRouter()
    {
        if ((entries != null) && !entries.isEmpty())
            router.restoreAll();
    }

    /**
     * Ensures that the cycles have been detected before.
     * Otherwise, detects them now.
     */
    void ensureAssigned(Graph g)
    {
        if (entries == null)
            assignPorts(g);
    }

    /**
     * Puts the nodes of all cycles back into the embedding, gives their arcs the shape of a
     * rectangle, marks their nodes and arcs in the context and traces the faces again (the outer
     * face stays the outer face).
     */
    public void routeChains(final LayoutContext ctx, final OrthogonalEmbedding emb)
    {
        if ((entries == null) || entries.isEmpty())
            return;
        releaseRouter();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            PathEntry c = (PathEntry) it.next();
            assignPortsFor(c, emb, ctx);
            for (NodeIterator nodes = PathEntry.getEdge(c).newCursor(); nodes.hasCurrent(); nodes.next())
                ctx.markNode(nodes.getFirst());
        }
        emb.initializeFaces();
        // A graph that was only the head has no outer face yet: the rectangle runs clockwise, so
        // its inside lies right of its arcs and the outside right of their twins.
        if (emb.getOuterFace() == null && emb.getFaceCount() > 0) {
            Arc first = (Arc) PathEntry.getRoute((PathEntry) entries.get(0)).getFirst();
            Arc outward = ctx.isMarked(first) ? emb.getReverse(first) : first;
            emb.setOuterFace(emb.getFaceOf(outward));
        }
    }

    /**
     * Returns a list of the head nodes for the current cycles.
     * @return A list with one node for each cycle.
     */
    Collection getHeads()
    {
        if ((entries == null) || entries.isEmpty())
            // The shared immutable empty list is returned, so callers must not add to it.
            return Collections.EMPTY_LIST;
        ArrayList nodes = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext();)
            nodes.add(PathEntry.getHead((PathEntry) it.next()));
        return nodes;
    }

    /**
     * Resets the layouter.
     */
    public void reset()
    {
        entries = null;
        router = null;
    }

    /**
     * The direction the rectangle leaves the head in: the one the head's other edge arrives in
     * (so it leaves on the side opposite that edge), north when the head has no other edge.
     */
    private static PortSide firstSide(Node head, PathEntry c, LayoutContext ctx) {
        NodeList route = PathEntry.getRoute(c);
        for (Arc a = head.getFirstIn(); a != null; a = a.getNextIn()) {
            if (route.contains(a) || ctx.isMarked(a))
                continue;
            String label = ctx.labelOf(a);
            if (!label.isEmpty())
                return PortSide.fromChar(label.charAt(label.length() - 1));
        }
        return PortSide.NORTH;
    }

    private void assignPortsFor(PathEntry c, OrthogonalEmbedding emb, LayoutContext ctx) {
        Node head = PathEntry.getHead(c);
        NodeList route = PathEntry.getRoute(c);
        // the four directions, turning clockwise
        PortSide[] sides = new PortSide[4];
        sides[0] = singleChain ? PortSide.NORTH : firstSide(head, c, ctx);
        for (int i = 1; i < 4; i++)
            sides[i] = sides[i - 1].next();

        // Example: 10 route arcs give 2 per side with 2 extra, so the runs are 3, 3, 2, 2; the
        // first extraNodes runs each take one more.
        int nodesPerSide = route.size() / 4;
        int extraNodes = route.size() - (nodesPerSide * 4);
        Iterator arcs = route.iterator();
        // Only type 2 puts the corner of a run into its last arc (a bend) instead of at the node.
        boolean symmetric = type == 2;
        Node target = head;
        for (int side = 0; side < 4; side++) {
            int length = (extraNodes > side) ? (nodesPerSide + 1) : nodesPerSide;
            for (int j = 0; j < length; j++) {
                Arc e = (Arc) arcs.next();
                Node next = e.opposite(target);
                emb.getReverseEdge(e);
                // the arc running from target to next
                Arc oe = e.getTarget() == next ? e : emb.getReverse(e);
                // With the corner in the arc, the next run goes straight on through the node.
                if (symmetric && j == length - 1 && side < 3)
                    ctx.setLabel(oe, new StringBuffer().append(sides[side].getLetter())
                            .append(sides[side + 1].getLetter()).toString());
                else
                    ctx.setSide(oe, sides[side]);
                ctx.markArc(oe);
                target = next;
            }
        }
        for (Iterator it = PathEntry.getEdge(c).iterator(); it.hasNext();)
            ctx.sortBySides((Node) it.next());
    }
}
