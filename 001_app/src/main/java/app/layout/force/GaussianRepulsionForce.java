/*
 * Gives a node a planar displacement along its offset to the inherited origin, shaped as s·e^(−s).
 * Outside the inherited scale range, result is left as it came in. When the force is disabled, the
 * node's own radius is subtracted from the distance and the direction is reversed.
 */
package app.layout.force;

public class GaussianRepulsionForce extends AbstractForceLayout {
    public GaussianRepulsionForce() {
    }

    public GaussianRepulsionForce(ReadablePosition anchor, double length) {
        super(anchor, length);
    }

    public GaussianRepulsionForce(ReadablePosition anchor, double length, boolean enabled) {
        super(anchor, length, enabled);
    }

    public GaussianRepulsionForce(boolean enabled) {
        super(enabled);
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        ReadablePosition position = node.getPosition();
        double dx = this.origin.getCoordX() - position.getCoordX();
        double dy = this.origin.getCoordY() - position.getCoordY();
        // The Gaussian term below uses this raw squared centre distance, even when the radius has
        // been subtracted from the distance.
        double squared = dx * dx + dy * dy;
        double distance;
        if (this.enabled) {
            distance = Math.sqrt(squared);
            if (ForceLayoutSettings.trace != 0) {
                distance = Math.sqrt(squared) - node.getRadius();
            }
        } else {
            distance = Math.sqrt(squared) - node.getRadius();
        }
        // The distance has a floor of 0.001 so that dividing by it to get a unit direction stays
        // finite.
        double clamped = Math.max(distance, 0.001d);
        if (!(clamped > this.scale) && !(clamped < 0.001d)) {
            // s = d²/(4·scale²). At d equal to scale, s = 0.25 and the strength is e^−0.25·0.25 ≈
            // 0.195.
            double scaled = squared / (this.scale * this.scale * 4.0d);
            double strength = Math.exp(-scaled) * scaled;
            double fx = dx / clamped * strength;
            double fy = dy / clamped * strength;
            // Enabled pulls towards the origin, since dx and dy point from the node to the origin;
            // disabled pushes away. The z component is always cleared.
            result.setX(this.enabled ? fx : -fx);
            result.setY(this.enabled ? fy : -fy);
            result.setZ(0.0d);
            return result;
        }
        return result;
    }
}
