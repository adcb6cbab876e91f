/*
 * Pulls a node back towards a target once it leaves an allowed elliptical region. The y offset is
 * divided by scaleRatio/maxDistance to make that region a circle, and the force acts only past a
 * radius of maxDistance − minDistance. The strength grows linearly with the overshoot, measured in
 * units of minDistance. Inside the region, or when minDistance or that radius is not positive,
 * result is returned unchanged.
 */
package app.layout.force;

public class RadialConstraintForce implements Force {
    private double maxDistance;
    private double minDistance;
    private double scaleRatio;
    private ReadablePosition target;

    public double getMinDistance() {
        return this.minDistance;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    public double getMaxDistance() {
        return this.maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public double getScaleRatio() {
        return this.scaleRatio;
    }

    public void setScaleRatio(double scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public ReadablePosition getTarget() {
        return this.target;
    }

    public void setTarget(ReadablePosition target) {
        this.target = target;
    }

    /**
     * All distances start at 0 and the target starts as a fresh vector. Until minDistance is set
     * above 0, applyForce never changes result.
     */
    public RadialConstraintForce() {
        this.minDistance = 0.0d;
        this.maxDistance = 0.0d;
        this.scaleRatio = 0.0d;
        this.target = new DefaultMutableVector();
    }

    public RadialConstraintForce(ReadablePosition target, double minDistance, double maxDistance, double scaleRatio) {
        this.minDistance = 0.0d;
        this.maxDistance = 0.0d;
        this.scaleRatio = 0.0d;
        this.target = new DefaultMutableVector();
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.scaleRatio = scaleRatio;
        this.target = target;
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        ReadablePosition position = node.getPosition();
        // the y axis is scaled so the allowed region becomes a circle
        double ratio = this.scaleRatio / this.maxDistance;
        double dx = this.target.getCoordX() - position.getCoordX();
        double dy = (this.target.getCoordY() - position.getCoordY()) / ratio;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double threshold = this.maxDistance - this.minDistance;
        // Example: max 100, min 20 and scaleRatio 50 give ratio 0.5 and threshold 80. A target 90
        // units along x gives strength (90−80)/20 = 0.5.
        if (!(this.minDistance <= 0.0d) && !(threshold <= 0.0d) && !(distance < threshold)) {
            double strength = (distance - threshold) / this.minDistance;
            double fx = dx / distance * strength;
            // Multiplying by ratio undoes the earlier y scaling, so the force acts in the layout's
            // own coordinates. The direction points towards the target.
            double fy = dy / distance * strength * ratio;
            result.setX(fx);
            result.setY(fy);
            result.setZ(0.0d);
            return result;
        }
        return result;
    }
}
