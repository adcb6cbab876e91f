package app.layout3;

/**
 * The planarization of the orthogonal layouter: it makes the graph of its embedding planar,
 * crossings becoming dummy nodes, and leaves the embedding's rotations, faces and outer face set.
 */
public interface LayoutPlan {
    /**
     * The embedding to planarize; given before {@link #layout}.
     */
    void setContext(OrthogonalEmbedding context);

    void layout();

    /**
     * Called once the layout is written back: the embedding's faces and dummy twins go.
     */
    void finish();
}
