/*
 * Pairs two endpoints into a segment and classifies it once, at construction, as vertical,
 * horizontal or unconstrained. resolveCollision uses that class to test whether the segment,
 * shifted by an offset, lies within tolerance of a guide line and overlaps the guide's span.
 * translate moves both ends by the same amount, and the static getters give the package access to
 * the ends.
 */
package app.overlay;

import app.geom.Distance;

public final class EndpointPair {
    final boolean vertical;
    private final Endpoint first;
    private final Endpoint second;
    private final boolean constrained;

    public Endpoint getSecond() {
        return this.second;
    }

    public Endpoint getFirst() {
        return this.first;
    }

    void translate(double dx, double dy) {
        this.first.translate(dx, dy);
        this.second.translate(dx, dy);
    }

    /**
     * A zero x difference makes the segment vertical and a zero y difference makes it horizontal.
     * A zero-length pair qualifies only if its ends differ in isBlocked (vertical) or isFixed
     * (horizontal). Any other pair is unconstrained and resolveCollision returns the default for
     * it.
     */
    public EndpointPair(Endpoint first, Endpoint second) {
        boolean enabled = ConnectionEnd.enabled;
        double dx = first.point().x - second.point().x;
        double dy = first.point().y - second.point().y;
        boolean isVertical;
        boolean isConstrained;

        if (dx == 0.0D && (dy != 0.0D || first.isBlocked() != second.isBlocked()) && !enabled) {
            isVertical = true;
            isConstrained = true;
        } else if (dy == 0.0D && (dx != 0.0D || first.isFixed() != second.isFixed())) {
            isVertical = false;
            isConstrained = true;

            if (enabled) {
                isConstrained = false;
                isVertical = true;
            }
        } else {
            isConstrained = false;
            isVertical = true;
        }

        this.vertical = isVertical;
        this.constrained = isConstrained;
        this.first = first;
        this.second = second;
    }

    /**
     * Returns DistanceSnap.DEFAULT unless the segment is constrained, its direction matches the
     * guide (kind 1 pairs with vertical), the projected cross coordinate lies within tolerance of
     * the anchor, and the projected span overlaps start..end. Example: anchor.x 100, projected x
     * 97 and tolerance 5 give delta 3, so the snap target is origin.x + offsetX + 3.
     */
    DistanceSnap resolveCollision(RangeGuide guide, Distance origin, double offsetX, double offsetY, double tolerance) {
        if (!this.constrained) {
            return DistanceSnap.DEFAULT;
        } else if (this.vertical == (guide.getKind() == 1)) {
            Distance anchor = guide.getAnchor();
            double delta;
            double min;
            double max;

            if (this.vertical) {
                delta = anchor.x - this.first.projectX(offsetX);
                if (Math.abs(delta) < tolerance) {
                    min = Math.min(this.first.projectY(offsetY), this.second.projectY(offsetY));

                    // Overlap is strict: a span that only touches getEnd() or getStart() does not
                    // snap.
                    if (min < guide.getEnd() && (max = Math.max(this.first.projectY(offsetY), this.second.projectY(offsetY))) > guide.getStart()) {
                        // Resizable guides get a ResizeCollision that keeps this pair, and other
                        // guides get a plain snap. Both pass half the guide's zoom first and true
                        // for the vertical case.
                        return guide instanceof ResizableElement ? new ResizeCollision(this, 0.5D * guide.getZoom(), null, true, origin.x + offsetX + delta, guide.getValue(), guide) : DistanceSnap.create(0.5D * guide.getZoom(), guide, true, origin.x + offsetX + delta, guide.getValue());
                    }
                }
            } else {
                delta = anchor.y - this.first.projectY(offsetY);
                if (Math.abs(delta) < tolerance) {
                    min = Math.min(this.first.projectX(offsetX), this.second.projectX(offsetX));

                    if (min < guide.getEnd() && (max = Math.max(this.first.projectX(offsetX), this.second.projectX(offsetX))) > guide.getStart()) {
                        return guide instanceof ResizableElement ? new ResizeCollision(this, 0.5D * guide.getZoom(), null, false, origin.y + offsetY + delta, guide.getValue(), guide) : DistanceSnap.create(0.5D * guide.getZoom(), guide, false, origin.y + offsetY + delta, guide.getValue());
                    }
                }
            }

            return DistanceSnap.DEFAULT;
        } else {
            return DistanceSnap.DEFAULT;
        }
    }

    static Endpoint getFirst(EndpointPair pair) {
        return pair.first;
    }

    static Endpoint getSecond(EndpointPair pair) {
        return pair.second;
    }
}
