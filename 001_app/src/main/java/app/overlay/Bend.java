package app.overlay;

import app.geom.Distance;
import app.graph.Arc;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * A movable point on a connector. Every position change is reported to the owning graph, and then
 * the graph's layout is refreshed.
 */
public class Bend {

    /**
     * Returns the arc of this bend's parent graph.
     */
    public Arc getElement() {
	return graph.getArc();
    }

    /**
     * Returns this bend's parent graph.
     */
    public ConnectorBase getGraph() {
	return graph;
    }

    /**
     * Sets the position of this bend.
     */
    public void setPosition(double xVal, double yVal) {
        // The old position is kept so that graph.moved learns where the bend came from. moved
        // always runs before refreshLayout.
        double xSave = x;
        double ySave = y;
        x = xVal;
        y = yVal;
	graph.moved(this, xSave, ySave);
	graph.refreshLayout();
    }

    /**
     * Moves this bend by translating it xOffs pixels and yOffs pixels.
     */
    public void translate(double xOffs, double yOffs) {
        x += xOffs;
        y += yOffs;
	// Gives the position before the move by subtracting the offsets again. For example, x = 10
	// after translate(3, 0) reports an old x of 7.
	graph.moved(this, x - xOffs, y - yOffs);
	graph.refreshLayout();
    }

    /**
     * Whether the bend was placed by a user or a layout, rather than made up by its connector.
     */
    public boolean isUserDefined() {
	return userDefined;
    }

    public void setUserDefined(boolean value) {
	userDefined = value;
    }

    /**
     * Returns the x-position of this bend.
     */
    public double getX() {
	return x;
    }

    /**
     * Returns the y-position of this bend.
     */
    public double getY() {
	return y;
    }

    /**
     * Returns the selection state of this bend.
     */
    public boolean isSelected() {
	return selected;
    }

    /**
     * Creates a point from the x and y position of this bend.
     */
    Distance toPoint2D() {
        return new Distance(getX(), getY());
    }

    /**
     * Sets the selection state of this bend.
     */
    public void setSelected(boolean sel) {
        // Only a real change notifies the table, so setting the same state twice fires nothing.
        // Without a table, the state still changes silently.
        if (sel != selected) {
            selected = sel;
	    EditableValue w = graph.getTable();
	    if (w != null) {
		w.selectionChanged(this);
            }
        }
    }

    /**
     * Indicates whether this bend is located near a given point.
     */
    public boolean isNear(double xc, double yc) {
        double xx = (x - xc);
        double yy = (y - yc);

        // Strict test against a 5-pixel radius that compares squared distances. An offset of (3,
        // 4) is exactly 5 away and does not count as near.
        return (xx * xx + yy * yy) < (5 * 5);
    }

    /**
     * Indicates whether this bend is contained in a given rectangle.
     */
    public boolean intersectsRect(double rx, double ry, double rw, double rh) {
        // All edges are inclusive, so a bend lying exactly on the rectangle border is contained.
        return x <= rx + rw && x >= rx && y <= ry + rh && y >= ry;
    }

    /**
     * Paints this bend on a given graphics context.
     */
    public void paint(Graphics2D gfx) {
        paintHandle(gfx, x, y, Color.black);
    }

    /**
     * Paints a handle on the specified graphics context.
     * 
     * @param g2d
     *            the specified <code>Graphics2D</code> context
     * @param x
     *            the x coordinate of the location at which the handle will be
     *            centered
     * @param y
     *            the y coordinate of the location at which the handle will be
     *            centered
     */
    public static void paintHandle(Graphics2D g2d, double x, double y) {
        paintHandle(g2d, x, y, Color.black);
    }

    /**
     * Paints a handle on the specified graphics context using the specified
     * color.
     * 
     * @param g2d
     *            the specified <code>Graphics2D</code> context
     * @param x
     *            the x coordinate of the location at which the handle will be
     *            centered
     * @param y
     *            the y coordinate of the location at which the handle will be
     *            centered
     * @param color
     *            the color to use when painting the handle
     */
    public static void paintHandle(Graphics2D g2d, double x, double y,
	    Color color) {
	// Fills four 4x4 squares at the corners of a 10x10 area centred on (x, y), leaving a 2-pixel
	// gap through the centre. For x = 10 the squares span 5..9 and 11..15. The color and stroke
	// are restored afterwards.
	Color oldColor = g2d.getColor();
	ScratchPool scratch = ScratchPool.current();
	// This rectangle comes from the scratch pool and is overwritten on every call, so it must not
	// be kept.
	Rectangle2D.Double r = scratch.box;
	r.height = r.width = 4;
	Stroke oldStroke = g2d.getStroke();
	g2d.setStroke(Strokes.solid);
        g2d.setColor(color);
        r.x = x - 5;
        r.y = y - 5;
        g2d.fill(r);
        r.x = x + 1;
        r.y = y + 1;
        g2d.fill(r);
        r.x = x - 5;
        r.y = y + 1;
        g2d.fill(r);
        r.x = x + 1;
        r.y = y - 5;
        g2d.fill(r);
	g2d.setColor(oldColor);
	g2d.setStroke(oldStroke);
    }

    /**
     * Stores the position directly, without notifying the graph or refreshing the layout.
     */
    protected Bend(ConnectorBase graph, double x, double y) {
	this.graph = graph;
	this.x = x;
	this.y = y;
    }

    /**
     * Returns a string formatted as "(x y)" representing this bend.
     */
    public String toString() {
	return new StringBuffer().append("(").append(x).append(' ').append(y)
		.append(')').toString();
    }

    private ConnectorBase graph;

    double x;

    double y;

    private boolean selected;

    private boolean userDefined = true;

}
