/*
 * Contract for moving a point by changing its coordinates in place.
 */
package app.layout.bend;

import java.awt.geom.Point2D;

public interface PointTransform
{
    void transform(Point2D.Double point);
}
