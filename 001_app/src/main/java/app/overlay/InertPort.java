/*
 * AnchorLocator copy whose paint draws nothing, while hit-testing is still inherited.
 */
package app.overlay;

import java.awt.Graphics2D;

final class InertPort extends AnchorLocator {
   InertPort(AnchorLocator source) {
      super(source);
   }

   public void paint(Graphics2D graphics, ConnectionEnd end) {
   }
}
