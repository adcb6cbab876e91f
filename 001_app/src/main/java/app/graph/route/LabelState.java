package app.graph.route;

import java.util.ArrayList;
import java.util.List;

/**
 * What the labeling keeps for one edge: the labels already placed for it.
 */
class LabelState {
    private final List labels = new ArrayList();

    /** The labels placed for the edge so far, in the order they were placed; empty when none. */
    List getLabels() {
        return labels;
    }
}
