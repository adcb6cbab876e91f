package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The <code>GraphPaintAdapter</code> allows a graph to be handled as a
 * <code>ExtendedPaintable</code>.
 */
final class GraphPaintAdapter implements ExtendedPaintable {
    
    /**
     * The adaptee of the <code>GraphPaintAdapter</code>.
     */
    private final ConnectorBase graph;
    
    /**
     * Cached <code>Rectangle</code> holding return values of getBounds().
     */
    private final Rectangle bounds;
    
    /**
     * Constructs a GraphPaintAdapter for the specified graph.
     * @param graph the adaptee
     */
    GraphPaintAdapter(ConnectorBase graph) {
	this.graph = graph;
	this.bounds = new Rectangle();
    }
    
    /**
     * Paints the contents of the graph sloppily to the specified Graphics2D context.
     * @param hotGfx the graphics context
     */
    public void paint2(Graphics2D hotGfx) {
	// remember current selection state
	boolean isSelected = graph.isSelected();
	// paint sloppy
	graph.setSelected(true);
	// The selected look is forced for this paint only, and the earlier state is set back
	// afterwards.
	graph.paintSloppy(hotGfx);
	graph.setSelected(isSelected);
    }

    /**
     * Paints the contents of the graph to the specified Graphics2D context.
     * @param gfx the graphics context
     */
    public void paint(Graphics2D gfx) {
	// remember current selection state
	boolean isSelected = graph.isSelected();
	// paint
	graph.setSelected(true);
	// Same as paint2: the graph is painted as selected, then its own state is restored.
	graph.paint(gfx);
	graph.setSelected(isSelected);
    }

    /**
     * Returns the bounding box of the graph.
     */
    public Rectangle getBounds() {
	// start from an empty rectangle
	bounds.width = bounds.height = -1;
	// A negative size marks the rectangle as empty, so fillBounds grows it from the graph alone.
	// The same Rectangle is returned on every call and is overwritten on the next one.
	graph.fillBounds(bounds);
	return bounds;
    }
	
}
