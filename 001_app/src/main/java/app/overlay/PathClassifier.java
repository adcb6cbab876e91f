package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Classifies path segments.
 */
public interface PathClassifier {
  /**
   * Classifies the given path segment.
   * @param path the path for which the classification is made
   * @param seg0 the first point of the segment
   * @param seg1 the second point of the segment
   * @return the classification code
   */
  byte classify(ConnectorBase node, Edge edge, GeneralPath path, Point2D seg0, Point2D seg1);
}
