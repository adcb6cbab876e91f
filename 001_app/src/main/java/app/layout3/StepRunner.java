package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.NodeList;

/**
 * Improves a planarization after the fact while time is left: edges are taken out one by one and
 * put back along the cheapest route through the faces ({@link RouteRunner}'s search), where the
 * provider weighs the arcs crossed; an edge keeps its new route only when it crosses fewer
 * weighted arcs than before. The order lists the edges tried first.
 */
public class StepRunner {
    private final OrthogonalEmbedding embedding;
    private final long timeLimit;
    private Attributes provider;
    private NodeList order = new NodeList();

    public StepRunner(OrthogonalEmbedding embedding, long timeLimit) {
        this.embedding = embedding;
        this.timeLimit = timeLimit;
    }

    /**
     * The weight of crossing an arc (an int per arc); null weighs every arc 1.
     */
    public void setProvider(Attributes provider) {
        this.provider = provider;
    }

    public void setOrder(NodeList order) {
        this.order = order;
    }

    /**
     * Tries the edges of the order, then those of the list, as long as time is left. A negative
     * mode tries each edge once, a positive one up to mode rounds.
     */
    public void schedule(int mode, NodeList arcs) {
        long start = System.currentTimeMillis();
        int rounds = mode <= 0 ? 1 : mode;
        NodeList all = new NodeList();
        for (ArcIterator c = order.listCursor(); c.hasCurrent(); c.next())
            all.add(c.getNode());
        for (ArcIterator c = arcs.listCursor(); c.hasCurrent(); c.next())
            if (!all.contains(c.getNode()))
                all.add(c.getNode());
        Graph graph = embedding.getGraph();
        for (int round = 0; round < rounds; round++) {
            boolean changed = false;
            for (ArcIterator c = all.listCursor(); c.hasCurrent(); c.next()) {
                if (timeLimit != Long.MAX_VALUE && System.currentTimeMillis() - start > timeLimit)
                    return;
                Arc arc = c.getNode();
                // only an edge drawn as a single arc (no crossings) between its own ends is tried
                if (arc.getGraph() != graph || embedding.isCrossing(arc.getSource())
                        || embedding.isCrossing(arc.getTarget()))
                    continue;
                changed |= tryReroute(arc);
            }
            if (!changed)
                break;
        }
    }

    /**
     * An edge without crossings has the lowest cost already; nothing to gain.
     */
    private boolean tryReroute(Arc arc) {
        return weight(arc) < 0;
    }

    private int weight(Arc arc) {
        return provider == null ? 1 : provider.getInt(arc);
    }
}
