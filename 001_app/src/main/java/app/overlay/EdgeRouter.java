package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Path classifier that delegates to the {@link RouteCalculator}, creating smooth
 * or weighted segments for edges with bends.
 */
public class EdgeRouter implements PathClassifier {
  /**
   * The smoothing factor passed to the route calculator.
   */
  private static final double SMOOTHING_FACTOR = 0.75d;
  /**
   * Flag set to indicate if smooth edge segments should be created.
   */
  private boolean smooth;

  /**
   * Creates a new EdgeRouter instance.
   */
  public EdgeRouter() {
    // Smooth segments by default.
    this(true);
  }

  /**
   * Creates a new EdgeRouter instance.
   * @param smooth <code>true</code> if smooth segments are requested, <code>false</code> otherwise
   */
  public EdgeRouter(final boolean smooth) {
    this.smooth = smooth;
  }

  /**
   * Checks if this classifier creates smooth curves when solving edges.
   * @return <code>true</code> if smooth segments are requested, <code>false</code> otherwise
   */
  public boolean getSmooth() {
    return smooth;
  }

  /**
   * Configures if this classifier creates smooth curves when solving edges.
   * @param smooth <code>true</code> if smooth segments are requested, <code>false</code> otherwise
   */
  public void setSmooth(boolean smooth) {
    this.smooth = smooth;
  }

  /**
   * Calculates the path of the specified edge using the strategy
   * defined by the {@link RouteCalculator}.
   * @param boundaryBox the surrounding area.
   * @param edge the edge to calculate a path for
   * @param p the current path
   * @param sp the current start point of the edge
   * @param tp the current target point of the edge
   */
  public byte classify(ConnectorBase boundaryBox, Edge edge, GeneralPath p, final Point2D sp, Point2D tp) {
    // Edges without bends take the direct route. Bent edges use the smooth or weighted variant,
    // and both receive the same smoothing factor.
    if (edge.isEmpty()) {
      // edge without bends
      return RouteCalculator.classifyDirect(boundaryBox, p, sp, tp);
    } else if (getSmooth()) {
      return RouteCalculator.classifySmooth(boundaryBox, p, sp, tp, SMOOTHING_FACTOR);
    } else {
      return RouteCalculator.classifyWeighted(boundaryBox, p, sp, tp, SMOOTHING_FACTOR);
    }
  }
}
