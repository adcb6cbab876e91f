package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Closes the current subpath; it holds no coordinates.
 */
final class CloseSegment extends AbstractSegment
{
 int locate(double [] geometry, AffineTransform forward) { return PathIterator.SEG_CLOSE; }

 int locate(float [] geometry, AffineTransform forward) { return PathIterator.SEG_CLOSE; }
}
