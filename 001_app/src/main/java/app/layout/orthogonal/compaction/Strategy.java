package app.layout.orthogonal.compaction;

import layout.orthogonal.flow.FlowContext;

/**
 * The refinement of a compaction: it adds dummy vertices and edges to the working drawing until
 * every face is a rectangle, so that the drawing's coordinates follow from its edges alone.
 */
public interface Strategy {
    void refine(FlowContext flow);
}
