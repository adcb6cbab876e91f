package layout.ports.placement;

import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The grid of the layered layout: when it is enabled (a grid size above 0), the nodes whose style
 * under {@link #STYLE_KEY} is 1 have their arcs end on the grid ({@link SlopedSegment}).
 */
class GridPlacer {
    /** Node values: 1 for a node whose arcs end on the grid. */
    static final Object STYLE_KEY = "layout.ports.placement.GridPlacer.STYLE_KEY";

    private final double gridSize;

    GridPlacer(double gridSize) {
        this.gridSize = gridSize;
    }

    boolean isGridEnabled() {
        return gridSize > 0;
    }

    double getGridSize() {
        return gridSize;
    }

    int getStyle(Node node, LayoutGraph graph) {
        Attributes styles = graph.getAttributes(STYLE_KEY);
        return styles == null ? 0 : styles.getInt(node);
    }

    /**
     * The value moved up to the next grid line, or the value itself while the grid is off.
     */
    double snapUp(double value) {
        return isGridEnabled() ? Math.ceil(value / gridSize) * gridSize : value;
    }

    /**
     * The value moved down to the grid line below it, or the value itself while the grid is off.
     */
    double snapDown(double value) {
        return isGridEnabled() ? Math.floor(value / gridSize) * gridSize : value;
    }
}
