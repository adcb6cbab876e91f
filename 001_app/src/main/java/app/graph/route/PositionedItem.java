package app.graph.route;

import app.layout2.GraphSource;

/**
 * Simple object that stores a graph source and its
 * position.
 */
class PositionedItem {

    /**
     * Both values are fixed at construction and never change afterwards; the source is held by
     * reference.
     */
    private final GraphSource item;
    private final double position;

    /**
     * Creates a new graph-position tuple.
     *
     * @param item  the graph source
     * @param position  the position
     */
    PositionedItem(GraphSource item, double position) {
        this.item = item;
        this.position = position;
    }

    /**
     * Gets the graph source.
     *
     * @return    the graph source
     */
    GraphSource getItem() {
        return item;
    }

    /**
     * Gets the position.
     *
     * @return the position
     */
    double getPosition() {
        return position;
    }

}
