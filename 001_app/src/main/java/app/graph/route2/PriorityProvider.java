package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * Stands for the graph's edge priorities while the feedback-arc layouter runs: the original
 * arcs read their own priority, the arcs the layouter adds none.
 */
class PriorityProvider extends AbstractFilter {
    private final FeedbackArcLayouter layouter;
    private final Attributes priorities;

    PriorityProvider(FeedbackArcLayouter layouter, Attributes priorities) {
        this.layouter = layouter;
        this.priorities = priorities;
    }

    public Object get(Object key) {
        return priorities.get(key);
    }

    public int getInt(Object key) {
        return priorities.getInt(key);
    }

    public double getDouble(Object key) {
        return priorities.getDouble(key);
    }
}
