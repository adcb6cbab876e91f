package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A connector drawn as a smooth curve through its points: the curve passes through the middles of
 * the segments and bends at each bend.
 */
public class SplineConnector extends ConnectorBase {
   public SplineConnector() {
   }

   public SplineConnector(ConnectorBase src) {
      super(src);
   }

   public ConnectorBase createCopy(ConnectorBase src) {
      return new SplineConnector(src);
   }

   protected byte routeStyle(Point2D fv1, Point2D fv2) {
      byte result = RouteCalculator.directRoute(this, path, fv1, fv2);
      GeneralPath smooth = RouteCalculator.smooth(path);
      path = smooth;
      return result;
   }
}
