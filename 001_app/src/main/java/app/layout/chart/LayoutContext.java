package app.layout.chart;

import java.util.Comparator;

import app.graph.IntMap;

/**
 * Ranks the candidate boxes of a router context by the penalty of each box's node, lowest first.
 */
class LayoutContext implements Comparator {
    private final IntMap penalties;

    LayoutContext(RouterContext context, IntMap penalties) {
        this.penalties = penalties;
    }

    public int compare(Object first, Object second) {
        return Double.compare(penalties.getDouble(((NodeBox) first).getNode()),
            penalties.getDouble(((NodeBox) second).getNode()));
    }
}
