package app.overlay;

import java.awt.Graphics2D;

/** Hands each element of a layer renderer's paint pass to the renderer's drawSprite and drawShape. */
final class LayeredPainter implements Painter {
   private final LayerRenderer layers;

   LayeredPainter(LayerRenderer layers) {
      this.layers = layers;
   }

   public void paintNode(Graphics2D g, int order, ConnectorBase connector) {
      layers.drawSprite(g, order, connector);
   }

   public void paintEdge(Graphics2D g, int order, ConnectionEnd end) {
      layers.drawShape(g, order, end);
   }
}
