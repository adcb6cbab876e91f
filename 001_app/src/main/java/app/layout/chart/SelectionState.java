package app.layout.chart;

import app.graph.Attributes;

/**
 * What a chart router keeps of the selection it routes: the matcher telling whether an arc is
 * selected by the marks handed to it, and the arcs' descriptors.
 */
class SelectionState {
    private final PairMatcher matcher;
    private final Attributes descriptors;

    SelectionState(PairMatcher matcher, Attributes descriptors) {
        this.matcher = matcher;
        this.descriptors = descriptors;
    }

    static PairMatcher getMatcher(SelectionState state) {
        return state.matcher;
    }

    static Attributes getDescriptors(SelectionState state) {
        return state.descriptors;
    }
}
