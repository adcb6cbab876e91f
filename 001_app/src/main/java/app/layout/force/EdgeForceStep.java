/*
 * Computes the spring pull on a node from every edge incident to it, accumulating into the
 * displacement after first resetting it. Edges between nodes with the same parent use the primary
 * mode and the route length; edges crossing parents use the secondary mode and the route length
 * times scaleFactor, and are skipped when one end is an ancestor of the other while either end is
 * active.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

final class EdgeForceStep implements Force {
    private int primaryMode;
    private int secondaryMode;
    private double scaleFactor;

    EdgeForceStep() {
        this.primaryMode = 1;
        this.secondaryMode = 1;

        this.scaleFactor = 1.0D;
    }

    public int getPrimaryMode() {
        return this.primaryMode;
    }

    public void setPrimaryMode(int primaryMode) {
        this.primaryMode = primaryMode;
    }

    public int getSecondaryMode() {
        return this.secondaryMode;
    }

    public void setSecondaryMode(int secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    public double getScaleFactor() {
        return this.scaleFactor;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        Node n = p.getNode();
        ReadablePosition np = p.getPosition();
        LayoutNodeView s1 = p.getParent();
        // Reset here, so anything the caller put into displacement is discarded.
        displacement.reset();
        ArcIterator neighbours = n.newLinkedCursor();
        while (neighbours.hasCurrent()) {
            Arc ee = neighbours.current();
            Node nn = ee.opposite(n);
            // Self-loops contribute nothing.
            if (nn != n) {
                LayoutGraphContext t = h.getGraphContext();
                LayoutNodeView nl = t.getPlacement(nn);
                double l = t.getEdgeRoute(ee).getLength();
                int mode = this.primaryMode;
                LayoutNodeView s2 = nl.getParent();
                boolean nested = false;
                if (s1 != s2) {
                    l *= this.scaleFactor;
                    mode = this.secondaryMode;
                    if (p.isActive() || nl.isActive()) {
                        // no force between a node and one of its ancestors
                        for (LayoutNodeView a = nl.getParent(); a != null && !nested; a = a.getParent()) {
                            nested = a == p;
                        }
                        for (LayoutNodeView a = s1; a != null && !nested; a = a.getParent()) {
                            nested = a == nl;
                        }
                    }
                }
                if (!nested) {
                    ReadablePosition np2 = nl.getPosition();
                    double dx = np2.getCoordX() - np.getCoordX();
                    double dy = np2.getCoordY() - np.getCoordY();
                    double dz = np2.getCoordZ() - np.getCoordZ();
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Nearly coincident pairs are skipped, which also keeps the default case from
                    // dividing by a near-zero distance.
                    if (!(distance < 0.001D)) {
                        // A zero length is replaced by 0.001 so the divisions below stay finite.
                        if (l == 0.0D)
                            l = 0.001D;

                        double c;
                        // The offset (dx,dy,dz) is scaled by c. With l=2 and the neighbour at
                        // (4,0,0) relative to p, mode 1 gives c=0.5 and adds (2,0,0), growing
                        // linearly with distance; mode 2 gives c=4/4=1 and adds (4,0,0), growing
                        // with the square of the distance.
                        switch (mode) {
                            case 1:
                                c = 1.0D / l;
                                break;
                            case 2:
                                c = distance / (l * l);
                                break;
                            default:
                                // The default case scales by the mode selected for this edge.
                                c = MathUtil.scaleByMode(distance / l, mode) / distance;
                                break;
                        }
                        displacement.addComponents(dx * c, dy * c, dz * c);
                    }
                }
            }
            neighbours.advance();
        }
        return displacement;
    }
}
