/*
 * Wraps one graph arc as a spring link between the layout nodes of its source and target, looked
 * up once from the model at construction. Its cost (both node radii plus the rest length) acts as
 * the ideal route length, and getDistance measures the current distance between the two centers.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.Node;

/**
 * Link implementation which applies directly to edges within the graph model.
 */
public class EdgeLink implements Link, EdgeRoute
{
    /**
     * Rest length, 50 by default; both getCost and getMin depend on it.
     */
    private double length;
    private Arc edge;
    private LayoutNode sourceNode;
    private LayoutNode targetNode;
    private Displacement accumulator;
    private final GraphModel graphModel;

    /**
     * Constructor.
     *
     * @param   model    the graph model
     * @param   edge      the corresponding edge
     */
    EdgeLink(GraphModel model,
        Arc edge)
    {
        graphModel = model;
        length = 50.0;

        // Scratch vector that every getDistance call overwrites instead of creating a new one.
        accumulator = new DefaultMutableVector();

        this.edge = edge;

        sourceNode = model.nodeFor(edge.getSource());
        targetNode = model.nodeFor(edge.getTarget());
    }

    //
    //  Accessors & Mutators
    //
    public double getLength()
    {
        return length;
    }

    public double getCost()
    {
        // For example, radii 10 and 15 with length 50 give a cost of 75.
        return sourceNode.getRadius() + targetNode.getRadius() + length;
    }

    public void setLength(
        double length)
    {
        this.length = length;
    }

    //
    //  Link Implementation
    //
    public Arc getEdge()
    {
        return edge;
    }

    public Node getSourceVertex()
    {
        return edge.getSource();
    }

    public Node getTargetVertex()
    {
        return edge.getTarget();
    }

    LayoutNode getSourceNode()
    {
        return sourceNode;
    }

    LayoutNode getTargetNode()
    {
        return targetNode;
    }

    public LayoutNodeView getSourcePoint()
    {
        return sourceNode;
    }

    public LayoutNodeView getTargetPoint()
    {
        return targetNode;
    }

    public double getDistance()
    {
        // The difference between the two positions is written into the accumulator, and its length
        // is returned.
        sourceNode.getPosition().differenceInto(
            targetNode.getPosition(),
            accumulator);

        return Math.abs(accumulator.length());
    }

    //
    //  NodeSpan Implementation: the span from the source to the target placement
    //
    public double getMin()
    {
        return length;
    }

    /**
     * The span runs from the rest length up to the full cost, so it is as wide as the sum of the
     * two node radii.
     */
    public double getMax()
    {
        return getCost();
    }

    public LayoutNodeView getMinNode()
    {
        return sourceNode;
    }

    public LayoutNodeView getMaxNode()
    {
        return targetNode;
    }
}
