/*
 * Adapts a LayerRenderer to the Painter interface: paintNode passes graphics, order and constraint
 * to drawSpriteSloppy, and paintEdge passes graphics, order and connection end to drawShapeSloppy,
 * unchanged.
 */
package app.overlay;

import java.awt.Graphics2D;

/**
 * Delegates painting to the layer renderer.
 */
final class LayeredSelectPainter implements Painter
{

	private final LayerRenderer layers;

	/**
	 * Constructor
	 */
	private LayeredSelectPainter(LayerRenderer layers)
	{
		this.layers = layers;
	}

	public void paintNode(Graphics2D g, int order, ConnectorBase constraint)
	{
		layers.drawSpriteSloppy(g, order, constraint);
	}

	public void paintEdge(Graphics2D g, int order, ConnectionEnd pts)
	{
		layers.drawShapeSloppy(g, order, pts);
	}

	LayeredSelectPainter(LayerRenderer layers, UnusedMarker access)
	{
		this(layers);
	}
}
