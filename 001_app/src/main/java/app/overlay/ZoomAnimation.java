/*
 * Animates a view's scale and offset toward a target, and start must run before setProgress
 * because it captures the current scale and offset. setProgress moves the scale along a geometric
 * path, start^(1-p) times target^p, so a zoom from 1 to 4 passes 2 at p=0.5.
 */
package app.overlay;

import java.awt.geom.Point2D;
import app.anim.Animation;

class ZoomAnimation
    implements Animation
{

    private final double targetScale;
    private double startScale;
    private Point2D startPoint;
    private double logStart;
    private final Point2D endPoint;
    private double offsetStart;
    private double span;
    private final Coordinate view;
    private final long duration;
    private final Listener callback;
    private static final double LOG2 = Math.log(2D);
    private double logTarget;
    private double log2Target;
    private double log2Start;
    private boolean atTarget;

    public ZoomAnimation(Coordinate view, double scale, Point2D target, long duration, Listener listener)
    {
        targetScale = scale;
        endPoint = target;
        this.view = view;
        this.duration = duration;
        callback = listener;
        logTarget = Math.log(scale);
        log2Target = logTarget / LOG2;
    }

    public long getDuration()
    {
        return duration;
    }

    public void start()
    {
        startScale = view.getCurrentScale();
        startPoint = view.getCurrentOffset();
        logStart = Math.log(startScale);
        log2Start = logStart / LOG2;
        offsetStart = interpolate(0.0D);
        span = interpolate(1.0D) - offsetStart;
        // When the two scales are equal within 1e-8 the offset is interpolated linearly, which
        // also avoids dividing by a zero log span or span.
        atTarget = Math.abs(startScale - targetScale) < 1.0000000000000001E-008D;
    }

    public void setProgress(double progress)
    {
        double remaining = 1.0D - progress;
        double exponent = log2Start * remaining + log2Target * progress;
        double newScale = Math.pow(2D, exponent);
        view.setScale(newScale);
        if(atTarget)
        {
            view.setOffset(startPoint.getX() * remaining + endPoint.getX() * progress, startPoint.getY() * remaining + endPoint.getY() * progress);
        } else
        {
            // The weight grows with the reciprocal of the scale: (1/start - 1/scale) / (1/start -
            // 1/target). For a zoom from 1 to 4 at p=0.5 the scale is 2, so the weight is
            // 0.5/0.75, about 0.67.
            double weight = (interpolate(progress) - offsetStart) / span;
            double rest = 1.0D - weight;
            view.setOffset(startPoint.getX() * rest + endPoint.getX() * weight, startPoint.getY() * rest + endPoint.getY() * weight);
        }
		
        if(callback != null)
            callback.notifyChanged();
    }

    public void reset()
    {
    }

    /**
     * Returns 1/scale(p) divided by ln(start) - ln(target), and that divisor cancels out in the
     * weight.
     */
    private double interpolate(double progress)
    {
        double exponent = (log2Start - log2Target) * progress - log2Start;
        double power = Math.pow(2D, exponent);
        double logSpan = logStart - logTarget;
        return power / logSpan;
    }
}
