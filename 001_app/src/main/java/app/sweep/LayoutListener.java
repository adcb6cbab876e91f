package app.sweep;

import app.layout2.LayoutGraph;

/**
 * Told by the orthogonal layouter when a layout is done; it may name a target for the layout's
 * merged data.
 */
public interface LayoutListener {
    /**
     * The object the layout's data is merged into, or null.
     */
    Object getTarget();

    /**
     * Called once the layout of the graph is written and its temporary data released.
     */
    void finish(LayoutGraph graph);

    /**
     * The weight the listener keeps for an edge; the grouped planarization gives a positive one
     * the number of segments the edge's figure keeps.
     */
    int getWeight(app.graph.Arc edge);

    void setWeight(app.graph.Arc edge, int weight);
}
