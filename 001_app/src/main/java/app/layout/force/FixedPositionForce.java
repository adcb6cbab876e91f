/*
 * Writes the difference between the graph context's centre and the node's position into result,
 * and returns it.
 */
package app.layout.force;

public class FixedPositionForce implements Force {
    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        context.getGraphContext().getCenter().differenceInto(node.getPosition(), result);
        return result;
    }
}
