package app.partition;

import java.util.HashMap;
import java.util.Map;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * The quality of a clustering: the modularity of its top clusters (the labels just below the
 * root), that is the share of arcs inside clusters less the share expected at random.
 */
class GraphmlSupport {
    private final double score;

    private GraphmlSupport(double score) {
        this.score = score;
    }

    static GraphmlSupport of(Graph graph, IntMap labels, Candidate state) {
        double m = graph.edgeCount();
        if (m == 0)
            return new GraphmlSupport(0);
        Map degreeSum = new HashMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Object c = top(labels.get(it.node()));
            Double d = (Double) degreeSum.get(c);
            degreeSum.put(c, (d == null ? 0 : d) + it.node().getDegree());
        }
        double inside = 0;
        for (Arc a : graph.getArcArray())
            if (top(labels.get(a.getSource())) == top(labels.get(a.getTarget())))
                inside++;
        double q = inside / m;
        for (Object d : degreeSum.values())
            q -= ((Double) d / (2 * m)) * ((Double) d / (2 * m));
        return new GraphmlSupport(q);
    }

    private static Object top(Object label) {
        NodeLabel l = (NodeLabel) label;
        while (l != null && l.getParent() != null && l.getParent().getParent() != null)
            l = l.getParent();
        return l;
    }

    double score() {
        return score;
    }
}
