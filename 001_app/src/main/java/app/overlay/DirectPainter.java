package app.overlay;

import java.awt.Graphics2D;

/** Hands each element of a layer renderer's paint pass to the renderer's paintSprite and paintShape. */
final class DirectPainter implements Painter {
   private final LayerRenderer layers;

   DirectPainter(LayerRenderer layers) {
      this.layers = layers;
   }

   public void paintNode(Graphics2D g, int order, ConnectorBase connector) {
      layers.paintSprite(g, connector);
   }

   public void paintEdge(Graphics2D g, int order, ConnectionEnd end) {
      layers.paintShape(g, end);
   }
}
