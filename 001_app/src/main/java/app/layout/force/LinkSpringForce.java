/*
 * Gives a node a planar displacement towards the inherited origin that falls off linearly to zero
 * at the inherited scale distance. Nodes beyond that distance leave result unchanged. When the
 * force is disabled, the node's radius is subtracted from the distance and the direction is
 * reversed.
 */
package app.layout.force;

public class LinkSpringForce extends AbstractForceLayout {
    public LinkSpringForce() {
    }

    public LinkSpringForce(ReadablePosition anchor, double length) {
        super(anchor, length);
    }

    public LinkSpringForce(boolean enabled) {
        super(enabled);
    }

    public LinkSpringForce(ReadablePosition anchor, double length, boolean enabled) {
        super(anchor, length, enabled);
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        ReadablePosition position = node.getPosition();
        double dx = this.origin.getCoordX() - position.getCoordX();
        double dy = this.origin.getCoordY() - position.getCoordY();
        double distance;
        if (this.enabled) {
            distance = Math.sqrt(dx * dx + dy * dy);
            if (ForceLayoutSettings.trace != 0) {
                distance = Math.sqrt(dx * dx + dy * dy) - node.getRadius();
            }
        } else {
            distance = Math.sqrt(dx * dx + dy * dy) - node.getRadius();
        }
        // The distance has a floor of 0.001 so that the unit direction below stays finite.
        double clamped = Math.max(distance, 0.001d);
        if (!(clamped > this.scale) && !(clamped < 0.001d)) {
            // linear falloff towards the edge of the range
            double falloff = 1.0d - clamped / this.scale;
            // Dividing by the clamped distance gives a unit direction. With scale 100 and distance
            // 25, the falloff is 0.75, so the vector's length is 0.75.
            double fx = dx / clamped * falloff;
            double fy = dy / clamped * falloff;
            // Enabled pulls the node towards the origin, and disabled pushes it away. z is always
            // cleared.
            result.setX(this.enabled ? fx : -fx);
            result.setY(this.enabled ? fy : -fy);
            result.setZ(0.0d);
            return result;
        }
        return result;
    }
}
