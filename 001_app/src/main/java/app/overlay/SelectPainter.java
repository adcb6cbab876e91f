package app.overlay;

import java.awt.Graphics2D;

/** Hands each element of a layer renderer's paint pass to the renderer's paintSpriteSloppy and paintShapeSloppy. */
final class SelectPainter implements Painter {
   private final LayerRenderer layers;

   SelectPainter(LayerRenderer layers) {
      this.layers = layers;
   }

   public void paintNode(Graphics2D g, int order, ConnectorBase connector) {
      layers.paintSpriteSloppy(g, connector);
   }

   public void paintEdge(Graphics2D g, int order, ConnectionEnd end) {
      layers.paintShapeSloppy(g, end);
   }
}
