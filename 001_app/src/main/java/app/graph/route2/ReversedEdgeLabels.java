package app.graph.route2;

/**
 * The label map the feedback-arc layouter keeps the graph's edge label data in while it swaps in
 * the reversed labels: {@link #store} takes the data, {@link #apply} gives it back.
 */
class ReversedEdgeLabels extends ReversibleLabelMap {
    ReversedEdgeLabels(FeedbackArcLayouter layouter) {
        super(layouter, null, null, null);
    }
}
