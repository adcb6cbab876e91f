/*
 * Forwards strategy creation and region and item painting to the renderer's primary strategy and
 * full-paint methods, adding no logic of its own.
 */
package app.overlay;

import java.awt.Graphics2D;

final class PainterDelegate implements StrategyPainter {
  private final ClippingLayerRenderer renderer;

  public FeatureSet createStrategy() {
    return renderer.getPrimaryStrategy();
  }

  public void paintRegion(Graphics2D g, ConnectorBase conn) {
    renderer.fullPaintRegion(g, conn);
  }

  public void paintItem(Graphics2D g, ConnectionEnd endpoint) {
    renderer.fullPaintItem(g, endpoint);
  }

  private PainterDelegate(ClippingLayerRenderer layerRenderer) {
    renderer = layerRenderer;
  }

  /**
   * The holder argument is ignored.
   */
  PainterDelegate(ClippingLayerRenderer layerRenderer, UnusedHolder holder) {
    this(layerRenderer);
  }
}
