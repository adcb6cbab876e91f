package app.overlay;

import java.awt.Graphics2D;

/**
 * Adapts ClippingLayerRenderer to StrategyPainter by routing painting to its sloppy variants and its secondary
 * strategy.
 */
final class PaintAdapter implements StrategyPainter {
	private final ClippingLayerRenderer renderer;
	
	private PaintAdapter(ClippingLayerRenderer renderer) {
		this.renderer = renderer;
	}

	PaintAdapter(ClippingLayerRenderer renderer, UnusedHolder holder) {
		this(renderer);
	}
	
	public FeatureSet createStrategy() {
		return renderer.getSecondaryStrategy();
	}
	
	public void paintRegion(Graphics2D gfx, ConnectorBase searcher) {
		renderer.sloppyPaintRegion(gfx, searcher);
	}
	
	public void paintItem(Graphics2D gfx, ConnectionEnd item) {
		renderer.sloppyPaintItem(gfx, item);
	}
}
