package app.layout2;

/**
 * Hands out the layout data of graph elements: node boxes, edge paths and the labels of both.
 */
public interface DrawableSource {
    public NodeLayout nodeBoxOf(Object node);

    public Polyline edgePointsOf(Object edge);

    public GraphSource[] childNodesOf(Object node);

    public Vertex[] edgeArrayOf(Object edge);
}
