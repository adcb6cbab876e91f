/*
 * Chooses which RouteCalculator routine routes a connector's segment: the single-element routine
 * only for an auto-positioned connector whose edge has exactly one element, the general routine
 * otherwise.
 */
package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class EdgePathChooser implements PathClassifier {
   public byte classify(ConnectorBase connector, Edge edge, GeneralPath segment, Point2D subPathStart, Point2D subPathEnd) {
      boolean useSingle = false;
      if (connector.getStyle().isAutoPositioned()) {
          if (edge.isEmpty()) {
              final ConnectionEnd connectionEnd = connector.getEnd();
              // An empty edge lifts the connector above its end by 10 plus the end's height, so y
              // 100 with height 30 becomes 60; a size of 0 then still takes the general routine.
              connector.setPosition(connector.getPosition().getX(connectionEnd), connector.getPosition().getY(connectionEnd) - 10.0D - connectionEnd.getHeight());
          }

          if (edge.size() == 1) {
              useSingle = true;
          }
        }

      return useSingle ? RouteCalculator.calculateSingle(connector, segment, subPathStart, subPathEnd) : RouteCalculator.calculate(connector, segment, subPathStart, subPathEnd);
   }
}
