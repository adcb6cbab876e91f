/*
 * Produces the displacement that would rescale a node's offset from the graph centre by scale
 * along x and by 1/scale along y, with no z component; scale comes from idealLength and the
 * average node mass.
 */
package app.layout.force;

class EdgeLengthStep implements Force {
    private double idealLength;

    EdgeLengthStep(double idealLength) {
        this.idealLength = idealLength;
    }

    EdgeLengthStep() {
        this(0.2D);
    }

    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        ReadablePosition position = p.getPosition();
        double scale = computeScale(h);
        // Zero nodes or zero mass make scale NaN, infinite or zero, and the displacement is then
        // returned unchanged.
        if (Double.isNaN(scale) || Double.isInfinite(scale) || scale < 1.0E-7D)
            return displacement;
        position.differenceInto(h.getGraphContext().getCenter(), displacement);
        // With scale 2 and offset (4,4), x becomes 4*2-4=4 and y becomes 4/2-4=-2.
        displacement.set(displacement.getCoordX() * scale - displacement.getCoordX(), displacement
                .getCoordY() / scale - displacement
                .getCoordY(), 0.0D);
        return displacement;
    }

    public void setIdealLength(double idealLength) {
        this.idealLength = idealLength;
    }

    public double getIdealLength() {
        return this.idealLength;
    }

    /**
     * E.g. idealLength 0.2 with total mass 10 over 5 nodes gives sqrt(0.2/2), about 0.316.
     */
    double computeScale(LayoutContext h) {
        double m = h.getGraphContext().getTotalMass();
        double n = h.getGraphContext().getNodeCount();
        double avgMass = m / n;
        return Math.sqrt(this.idealLength / avgMass);
    }
}
