package app.overlay;

import java.awt.Graphics2D;

/**
 * Adapts LayerRenderer2 to Painter4 by routing painting to its sloppy variants and its secondary
 * strategy.
 */
final class PaintAdapter implements Painter4 {
	private final LayerRenderer2 renderer;
	
	private PaintAdapter(LayerRenderer2 renderer) {
		this.renderer = renderer;
	}

	PaintAdapter(LayerRenderer2 renderer, UnusedHolder holder) {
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
