package app.graph.route2;

import java.util.Set;

import app.config.AbstractFilter;

/**
 * The result of the feedback-arc layouter, handed to its core layouter as the edges to route:
 * the edges chosen for reversal and the edges at group nodes.
 */
class AssertionFlags extends AbstractFilter {
    private final FeedbackArcLayouter layouter;
    private final Set reversedEdges;
    private final Set sourceEdges;

    AssertionFlags(FeedbackArcLayouter layouter, Set reversedEdges, Set sourceEdges) {
        this.layouter = layouter;
        this.reversedEdges = reversedEdges;
        this.sourceEdges = sourceEdges;
    }

    public boolean getBool(Object key) {
        return reversedEdges.contains(key) || sourceEdges.contains(key);
    }

    public Object get(Object key) {
        return Boolean.valueOf(getBool(key));
    }
}
