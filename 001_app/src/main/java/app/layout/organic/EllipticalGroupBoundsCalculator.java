/*
 * Computes group bounds as the bounding box of an ellipse that is grown until it encloses every
 * member. It starts from a 1x1 ellipse at the center of the bounds from RouteSegment. Each member
 * then adds either the points from a SegmentMath registered under SHAPE_POINT_PROVIDER_KEY or,
 * when no points are available, the four corners of its node box. The final ellipse's bounds are
 * passed through adjustBounds.
 */
package app.layout.organic;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.Distance;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout.grouping.RouteSegment;

/**
 * Computes an ellipse that encloses all group members,
 * either their shape points or the corners of their bounds.
 */
public class EllipticalGroupBoundsCalculator extends RouteSegment
{

    /**
     * Key to be used to register an instance of
     * {@link SegmentMath} in an input data map.
     */
    public static final Object SHAPE_POINT_PROVIDER_KEY = "y.layout.organic.EllipticalGroupBoundsCalculator#SHAPE_POINT_PROVIDER_DPKEY";

    public Rectangle2D calculateBounds(final LayoutGraph config, final Node group, final Bundle memberNodes)
    {
        boolean debugging = OrganicLayout.DEBUG;
        final Attributes shapeNodePlacerDPKey = config.getAttribute(SHAPE_POINT_PROVIDER_KEY);
        Rectangle2D retRect = super.calculateBounds(config, group, memberNodes);
        // Ellipse2D takes the top-left corner, so the 1x1 frame begins at the base center rather
        // than being centered on it.
        Ellipse2D.Double ellipse = new Ellipse2D.Double(retRect.getCenterX(), retRect.getCenterY(), 1, 1);
        NodeIterator iter = memberNodes.newCursor();
        while (iter.hasNext()) {
            advance: {
                corners: {
                    // A member falls back to its box corners when the attribute is missing, maps
                    // the node to null, or returns a null or empty point list.
                    if (shapeNodePlacerDPKey != null) {
                        final SegmentMath spp = (SegmentMath) shapeNodePlacerDPKey.get(iter.node());
                        if (spp != null) {
                            final List points = spp.getPoints(config, iter.node());
                            if ((points != null) && !points.isEmpty()) {
                                final int size = points.size();
                                for (int i = 0; i < size; ++i) {
                                    final Distance pi = (Distance) points.get(i);
                                    expandToInclude(ellipse, pi.x, pi.y);
                                    if (debugging)
                                        break advance;
                                }
                                // Leaving this block means the points replace the box corners.
                                break corners;
                            }
                        }
                    }
                    NodeLayout boundingBox = config.getNodeBox(iter.node());
                    expandToInclude(ellipse, boundingBox.getX(), boundingBox.getY());
                    expandToInclude(ellipse, boundingBox.getX() + boundingBox.getWidth(), boundingBox.getY());
                    expandToInclude(ellipse, boundingBox.getX(), boundingBox.getY() + boundingBox.getHeight());
                    expandToInclude(ellipse, boundingBox.getX() + boundingBox.getWidth(),
                            boundingBox.getY() + boundingBox.getHeight());
                }
                // The cursor advances only after the member is processed, because node() is read
                // several times above.
                iter.next();
            }
            if (debugging)
                break;
        }
        return adjustBounds(config, group, memberNodes, ellipse.getBounds2D());
    }

    /**
     * Scales the ellipse about its fixed center by the point's normalized distance, so the point
     * lands on the boundary and earlier points stay inside.
     */
    void expandToInclude(Ellipse2D.Double ellipse, double x, double y)
    {
        if (!ellipse.contains(x, y)) {
            double rX = ellipse.getWidth() / 2;
            double rY = ellipse.getHeight() / 2;
            double ccX = ellipse.getCenterX();
            double ccY = ellipse.getCenterY();
            double dx = x - ccX;
            double dy = y - ccY;

            // Intersect the line given by (dx, dy) with the ellipse.
            // Pretend the ellipse is a circle to find the intersection.
            dx /= rX;
            dy /= rY;
            // Dividing by the radii turns the ellipse into a unit circle, and d is the point's
            // distance in that space, which is above 1 for points outside.
            double d = Math.sqrt(dx * dx + dy * dy);
            dx *= rX / d;
            dy *= rY / d;
            // dx and dy now reach the boundary, so both ratios equal d. For a circle of radius 1
            // at the origin and the point (3,3), d = √18 ≈ 4.24 and each radius grows by (4.24 -
            // 1) × 1 ≈ 3.24, so the new radius is about 4.24, the point's distance from the
            // center.
            double growX = (x - ccX) / dx;
            double growY = (y - ccY) / dy;
            growX = (growX - 1) * rX;
            growY = (growY - 1) * rY;
            ellipse.setFrame(ellipse.getX() - growX, ellipse.getY() - growY,
                    ellipse.getWidth() + 2 * growX, ellipse.getHeight() + 2 * growY);
        }
    }
}
