package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.GeneralPath;

import org.junit.jupiter.api.Test;

import app.config.MutablePoint2;
import app.config.PositionListener;

/** A point moved along a path by arc length, with the segment's unit tangent. */
class PathMotionTest {

    static class Recorder implements PositionListener {
        final MutablePoint2 at = new MutablePoint2(Double.NaN, Double.NaN);
        public void setX(double x) { at.setX(x); }
        public void setY(double y) { at.setY(y); }
    }

    @Test
    void progressIsMeasuredByArcLength() {
        GeneralPath path = new GeneralPath();
        path.moveTo(0, 0);
        path.lineTo(3, 4);
        path.lineTo(3, 10);
        Recorder position = new Recorder(), tangent = new Recorder();
        PathMotion motion = new PathMotion(path, false, position, tangent, null, 100);
        motion.start();
        motion.setProgress(0.7);
        assertEquals(3, position.at.getX(), 1e-9);
        assertEquals(4 + (0.7 - 5 / 11.0) / (6 / 11.0) * 6, position.at.getY(), 1e-9, "past the first 5 of 11 units");
        assertEquals(0, tangent.at.getX(), 1e-9);
        assertEquals(1, tangent.at.getY(), 1e-9);
    }
}
