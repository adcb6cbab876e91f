package app.layout.chart;

import app.geom.Rect;

/**
 * An item of the dependency graph: its box in the sweep and the graph node standing for it. An
 * item precedes another whose box starts below the top of its own.
 */
class DependencyNode extends NodeItem {
    DependencyNode(Rect bounds, Object node) {
        super(bounds, node);
    }

    boolean precedes(DependencyNode other) {
        return getBounds().getY() < other.getBounds().getY();
    }
}
