/*
 * Moves a point along the ray from a fixed center, replacing its distance r with a mapped distance
 * d: r times scale inside innerThreshold, a quadratic blend between the thresholds, and a plain
 * shift beyond outerThreshold. The vertical offset is divided by yScale before measuring, so the
 * bands are ellipses.
 */
package app.layout.bend;

import java.awt.geom.Point2D;

import app.geom.Distance;

final class CircularBend implements PointTransform
{
    private Distance center;
    private double innerThreshold;
    private double outerThreshold;
    private double scale;
    private double curvature;
    private double offset;
    private double yScale;

    public CircularBend(Distance center, double innerThreshold, double outerThreshold, double scale)
    {
        this(center, innerThreshold, outerThreshold, 1, scale);
    }

    public CircularBend(Distance center, double innerThreshold, double outerThreshold, double yScale, double scale)
    {
        this.center = center;
        this.innerThreshold = innerThreshold;
        this.outerThreshold = outerThreshold;
        this.yScale = yScale;
        this.scale = scale;
        // Makes the middle band's slope fall from scale to exactly 1 at outerThreshold; inner 10,
        // outer 20 and scale 3 give 0.1.
        this.curvature = (scale - 1) / (2 * (outerThreshold - innerThreshold));
        // The middle band's value at outerThreshold, so the outer band joins it without a jump: 60
        // minus 10 gives 50 in that example.
        this.offset = scale * outerThreshold - curvature * (outerThreshold - innerThreshold) * (outerThreshold - innerThreshold);
    }

    public void transform(Point2D.Double point)
    {
        boolean flag = BendSwitch.enabled;
        double dx = point.x - center.x;
        double dy = (point.y - center.y) / yScale;
        double r = Math.sqrt(dx * dx + dy * dy);
        if (r == 0) return;
        double d;
        if (r < innerThreshold && !flag)
        {
            d = r * scale;
        }
        else if (r < outerThreshold && !flag)
        {
            d = r * scale - (r - innerThreshold) * (r - innerThreshold) * curvature;
        }
        else
        {
            d = offset + r - outerThreshold;
        }
        // Keeps the direction from the center and sets the length to d, multiplying the vertical
        // part back by yScale; with the numbers above, r 15 becomes 42.5.
        point.x = center.x + dx * d / r;
        point.y = center.y + yScale * dy * d / r;
    }
}
