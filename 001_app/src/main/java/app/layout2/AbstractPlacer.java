package app.layout2;

import app.graph.EdgeList;

/**
 * An event of the row sweep of {@link LayeredLayout}: it stands at an x position
 * ({@link #spacing}), the sweep visits the events in the order of that position, and each
 * event the sweep passes joins the row being filled ({@link #group}).
 */
abstract class AbstractPlacer {
    /**
     * The x position of the event.
     */
    double spacing;
    /**
     * The row the event was placed in.
     */
    LayoutWorkspace group;

    AbstractPlacer(double spacing) {
        this.spacing = spacing;
    }

    /**
     * The x up to which the event reaches; a row may end only beyond it.
     */
    public abstract double getSpacing();

    /**
     * Places the event into the row the sweep is filling.
     *
     * @param nodes      the nodes whose begin event was passed and whose end event was not
     * @param edges      the edge events waiting for their partner event
     * @param row        the row being filled
     * @param edgeEvents the events of each edge, by edge index
     * @param rowOfNode  the row of each node, by node index
     */
    public abstract void layoutNodes(EdgeList nodes, EdgeList edges, LayoutWorkspace row,
            EdgeEvent[][] edgeEvents, LayoutWorkspace[] rowOfNode);
}
