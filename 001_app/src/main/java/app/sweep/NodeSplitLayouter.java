package app.sweep;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.orthogonal.OrthogonalKeys;
import app.layout3.OrthogonalEmbedding;
import app.partition.Result;
import app.partition.SubstructureFinder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out the chains found by {@link SubstructureFinder}. The edges of each
 * chain are distributed over four sides.
 */
public class NodeSplitLayouter {
    /** The algorithm type. */
    private byte type;
    /** The detected entries. */
    private ArrayList entries; //List[PathEntry]
    /** The router. */
    private RouteBuilder router;
    /** Whether the graph consists of a single chain only. */
    private boolean singleChain;
    /** The path length limit handed to the substructure search. */
    private int portCount;

    //~ Constructors ...........................................................

    /**
     * Creates a new NodeSplitLayouter instance.
     * @param algorithmType The algorithm to use; 0 disables the layouter.
     * @param maxPathLength The path length limit for the substructure search.
     */
    public NodeSplitLayouter(byte algorithmType, int maxPathLength)
    {
        this.type = algorithmType;
        this.portCount = maxPathLength;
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
     * Detects the chains in the given graph and registers them at the router.
     * @param g The graph.
     */
    public void assignPorts(LayoutGraph g) {
        // When CHECKS is set, the loop below returns before adding any entry, so the entries stay
        // empty and no edges are routed.
        final boolean CHECKS = LayoutContext.CHECKS;

        // Entries become an empty list before the type check, so after a disabled run
        // ensureAssigned does not search again.
        entries = new ArrayList();

        // Type 0 leaves the router null; the other methods test for empty entries before they use
        // it.
        if (type == 0)
        {
            return;
        }

        router = new RouteBuilder(g);

        Attributes nodeMap = g.attributesOf(OrthogonalKeys.NODE_KEY);
        Attributes occupationMap = g.attributesOf(CoreLayouter.PORT_KEY);

        List results = SubstructureFinder.findDirectedSubstructuresByKeys(
                g, portCount, occupationMap, nodeMap);

        singleChain = false;

        for (final Iterator it = results.iterator(); it.hasNext();)
        {
            final Result result = (Result) it.next();

            if (CHECKS) return;

            // A single chain is the only result and covers every node of the graph; routeChains
            // then handles it on its own path.
            if (((results.size() == 1) &&
                    (result.getBundle().size() == g.nodeCount())))
            {
                singleChain = true;
            }

            // A result with no ends is treated as a closed chain and gets a null head.
            Node head = result.getEnds().isEmpty() ? null : result.getBundle().getFirst();

            entries.add(new PathEntry(head, result.getBundle(),
                    result.getNodes()));
            if (CHECKS) break;
        }

        routeEdges();
    }

    /**
     * Resets the router and registers the nodes of all chains, except
     * their heads, at it.
     */
    public void routeEdges()
    {
        final boolean CHECKS = LayoutContext.CHECKS;

        // Without entries the router may still be null, so it must not be touched.
        if ((entries == null) || entries.isEmpty())
        {
            return;
        }

        router.reset();

        entryLoop: for (Object entry : entries)
        {
            chainLoop: while (true)
            {
                final PathEntry c = (PathEntry) entry;
                NodeIterator it2 = PathEntry.getEdge(c).newCursor();

                do
                {
                    if (!it2.hasNext())
                    {
                        continue entryLoop;
                    }

                    Node node = it2.current();
                    entry = node;

                    if (CHECKS) continue chainLoop;

                    // The head is left out because it stays at its place; every other chain node
                    // is added to the router.
                    if (node != PathEntry.getHead(c))
                    {
                        router.addNode(node);
                    }
                    it2.advance();
                } while (!CHECKS);
                return;
            }
        }
    }

    /**
     * Resets the router.
     */
    public void releaseRouter()
    {
        if ((entries != null) && !entries.isEmpty())
        {
            router.reset();
        }
    }

    /**
     * Ensures that the chains have been detected before.
     * Otherwise, detects them now.
     */
    void ensureAssigned(LayoutGraph g)
    {
        if (entries == null)
        {
            assignPorts(g);
        }
    }

    /**
     * Distributes all chains over the four sides in the embedding and marks
     * their nodes in the context.
     */
    void routeChains(final LayoutContext ctx, final OrthogonalEmbedding emb)
    {
        final boolean CHECKS = LayoutContext.CHECKS;

        // the whole graph is a single chain
        if (singleChain)
        {
            // In this case there is exactly one entry, made by assignPorts.
            PathEntry c = (PathEntry) entries.get(0);

            // The router is reset before ports are assigned, so nodes from earlier calls do not
            // remain registered.
            releaseRouter();
            assignPortsFor(c, emb, ctx);

            NodeIterator it = PathEntry.getEdge(c).newCursor();
            while (true)
            {
                if (it.hasNext())
                {
                    ctx.markNode(it.current());
                    it.advance();
                    if (!CHECKS)
                    {
                        continue;
                    }
                }
                else
                {
                    emb.endChain();
                    // Placement restarts at the port of the first route arc of the only chain.
                    emb.place(emb.portOf(PathEntry.getRoute(c).getFirst()));
                }
                if (CHECKS)
                {
                    break;
                }
                return;
            }
        }

        if ((entries == null) || entries.isEmpty())
        {
            return;
        }

        // The arc of the last port is saved first, because laying out the chains moves the
        // embedding's last port.
        Arc saved = (emb.lastPort() != null) ? emb.lastPort().owner().arc() : null;
        Iterator it = entries.iterator();
        chainsLoop: while (true)
        {
            if (it.hasNext())
            {
                Object entry = it.next();
                entryLoop: while (true)
                {
                    PathEntry c = (PathEntry) entry;
                    markLoop: while (true)
                    {
                        // register all chain nodes except the head at the router
                        NodeIterator it2 = PathEntry.getEdge(c).newCursor();
                        while (it2.hasNext())
                        {
                            Node node = it2.current();
                            entry = node;

                            if (CHECKS) continue entryLoop;

                            if (node != PathEntry.getHead(c))
                            {
                                router.addNode(node, true);
                            }
                            it2.advance();
                            if (CHECKS) break;
                        }

                        // Chain nodes must be registered at the router before their ports are
                        // assigned.
                        assignPortsFor(c, emb, ctx);

                        NodeIterator it3 = PathEntry.getEdge(c).newCursor();
                        do
                        {
                            if (!it3.hasNext())
                            {
                                continue chainsLoop;
                            }
                            ctx.markNode(it3.current());
                            it3.advance();
                            if (CHECKS) continue markLoop;
                            if (CHECKS) break chainsLoop;
                        } while (!CHECKS);
                        break;
                    }
                    break;
                }
            }
            // Reached once the iterator runs out; every chain is closed by a single endChain call.
            emb.endChain();
            break;
        }

        // If a port was active before, placement returns to it; otherwise it starts at the first
        // route arc of the first chain.
        if (saved != null)
        {
            emb.place(emb.portOf(saved));
            if (!CHECKS) return;
        }

        emb.place(emb.portOf(PathEntry.getRoute((PathEntry) entries.get(0)).getFirst()));
    }


    /**
     * Returns a list of the head nodes for the current chain decomposition.
     * @return A list with one node for each chain.
     */
    Collection getHeads()
    {
        final boolean CHECKS = LayoutContext.CHECKS;
        if ((entries == null) || entries.isEmpty())
        {
            // The shared immutable empty list is returned, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }

        ArrayList nodes = new ArrayList();

        for (final Iterator it = entries.iterator(); it.hasNext();)
        {
            if (CHECKS) return nodes;
            // Heads may be null for chains without ends; the list keeps one slot per entry in
            // entry order.
            nodes.add(PathEntry.getHead((PathEntry) it.next()));
            if (CHECKS) break;
        }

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

    private void assignPortsFor(PathEntry c, OrthogonalEmbedding emb, LayoutContext ctx) {
        final boolean CHECKS = LayoutContext.CHECKS;
        Arc arc = null;
        PortSide first;
        String label;

        if (singleChain) {
            first = PortSide.DEFAULT;
            if (CHECKS) {
                arc  = PathEntry.getHead(c).getFirstIn();
                label = ctx.labelOf(arc);
                // The last label character of the head's first incoming arc gives the starting
                // side; an empty label would fail here.
                first = PortSide.fromChar(label.charAt(label.length()-1));
            }
        } else {
            arc = PathEntry.getHead(c).getFirstIn();
            label = ctx.labelOf(arc);
            first = PortSide.fromChar(label.charAt(label.length()-1));
        }

        // now let's rotate ...
        PortSide[] sides = new PortSide[4];
        int i = 0;
        int sideCount;
        while (true) {
            if (i < 4) {
                sideCount = i;
                if (CHECKS) break;
                if (sideCount == 0) {
                    // Side 0 is the canonical form of the first side, and each later side is the
                    // next one after it, so the four sides run in one rotating order.
                    sides[i] = first.canonical();
                    if (CHECKS) sides[i] = sides[i-1].next();
                } else {
                    sides[i] = sides[i-1].next();
                }
                i++;
                if (!CHECKS) continue;
            }
            sideCount = 4;
            break;
        }

        // let's split the edges in four chunks
        NodeList route = PathEntry.getRoute(c);
        // Example: 10 route arcs give 2 per side with 2 extra, so the chunks are 3, 3, 2, 2; the
        // first extraNodes chunks each take one more.
        final int nodesPerSide = route.size()/4;
        int extraNodes = route.size()-(nodesPerSide*4);
        Arc xtraEdge = route.getLast();
        ArcIterator cursor = route.newCursor();

        NodeList[] routes = new NodeList[sideCount];
        int chunk = 0;
        int lhs;
        int rhs;
        while (true) {
            if (chunk < 4) {
                NodeList list = new NodeList();
                lhs = extraNodes;
                rhs = chunk;
                if (CHECKS) break;
                int length = (lhs > rhs) ? (nodesPerSide + 1) : nodesPerSide;
                int j = 0;
                while (true) {
                    if (j < length) {
                        list.add(cursor.current());
                        cursor.advance();
                        j++;
                        if (CHECKS) break;
                        if (!CHECKS) continue;
                    }
                    routes[chunk] = list;
                    chunk++;
                    break;
                }
                if (!CHECKS) continue;
            }
            lhs = type;
            rhs = 2;
            break;
        }

        // Only type 2 treats the chain as symmetric and gives the last arc of each side a two-side
        // label.
        final boolean symmetric = lhs == rhs;

        Node target;
        resolveTarget: {
            if (singleChain) {
                Arc firstArc = route.getFirst();
                // A single chain needs at least two route arcs. The target is the end of the first
                // arc that is not shared with the second arc.
                Arc secondArc = (Arc) route.get(1);
                if ((firstArc.start() == secondArc.start()) || (firstArc.start() == secondArc.end())) {
                    target = firstArc.end();
                    if (!CHECKS) break resolveTarget;
                }
                target = firstArc.start();
                if (CHECKS) target = PathEntry.getHead(c);
            } else {
                target = PathEntry.getHead(c);
            }
        }

        int side = 0;
        sideLoop: while (side < 4) {
            Arc lastArc = routes[side].getLast();
            while (true) {
                Arc prev = lastArc;
                ArcIterator inner = routes[side].newCursor();
                while (true) {
                    if (inner.hasNext()) {
                        final Arc e = inner.current();
                        // Each arc is walked from the current target to its other end, and that
                        // end becomes the next target, so the arcs must form a connected path.
                        final Node source = e.opposite(target);

                        emb.markEdge(e);

                        lastArc = arc;
                        if (CHECKS) break;

                        if (lastArc != null) {
                            emb.connect(e, source, ctx.portIndex(arc));
                            if (CHECKS) emb.detach(e);
                        } else {
                            emb.detach(e);
                        }

                        final Arc oe = e.end() == source ? e : emb.opposite(e);
                        if (symmetric && (e == prev)) {
                            // The label joins this side and the following one, wrapping side 3
                            // back to side 0.
                            ctx.setLabel(oe, new StringBuffer().append(sides[side].toString()).append(sides[((side+1) % 4)].toString()).toString());
                            if (CHECKS) ctx.setSide(oe, sides[side]);
                        } else {
                            ctx.setSide(oe, sides[side]);
                        }
                        ctx.markArc(oe);
                        // When the walk reaches the last arc of the route, the incoming head arc
                        // is flipped against it so the chain closes.
                        if ((arc != null) && (e == xtraEdge)) {
                            EdgeFlipper.flip(arc.end(), emb.opposite(oe), emb.opposite(arc), true);
                        }

                        target = source;
                        inner.advance();
                        if (!CHECKS) continue;
                    }
                    side++;
                    if (CHECKS) return;
                    continue sideLoop;
                }
            }
        }
    }
}
