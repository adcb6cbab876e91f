/*
 * Carries one layout step's data: the source graph model, a node, its x, y, width, height and
 * depth, and a scale value, all fixed when the event is built.
 */
package app.layout.force;

import java.util.EventObject;

public class LayoutStepEvent extends EventObject {
    private final LayoutGraphContext graph;
    private final LayoutNodeView node;
    private final double scale;
    private final double width;
    private final double depth;
    private final double x;
    private final double y;
    private final double height;

    /**
     * The graph model is both the event source and the graph context. Arguments arrive as x, y,
     * width, height, depth and then scale, so callers must keep that order.
     */
    public LayoutStepEvent(GraphModel source, LayoutNodeView node, double x, double y, double width, double height, double depth, double scale) {
        super(source);
        this.graph = source;
        this.node = node;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.scale = scale;
    }

    /**
     * Returns the same object as getSource, typed as a graph context.
     */
    public LayoutGraphContext getGraph() {
        return this.graph;
    }

    public LayoutNodeView getNode() {
        return this.node;
    }

    public double getHeight() {
        return this.height;
    }

    public double getDepth() {
        return this.depth;
    }

    public double getScale() {
        return this.scale;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getWidth() {
        return this.width;
    }
}
