/*
 * Paints its edge-list elements as Paintable children in list order and reports the union of all
 * their bounding rectangles.
 */
package app.overlay;

import app.geom.Geometry;
import app.graph.EdgeList;
import app.graph.PathIterator;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class CompositeFigure extends EdgeList implements Paintable {

	public void paint(Graphics2D g) {
		boolean flag = ConnectionEnd.flag;
		for (PathIterator i = this.cursor(); i.hasCurrent();) {
			((Paintable) i.getCurrent()).paint(g);
			i.next();
			if (flag)
				break;
		}
	}

	public Rectangle getBounds() {
		boolean flag = ConnectionEnd.flag;
		// An empty list reports a rectangle with negative width and height.
		if (isEmpty())
			return new Rectangle(0, 0, -1, -1);

		PathIterator i = this.cursor();
		// Copying the first child's rectangle lets the union accumulate into r without changing
		// that child's own bounds.
		Rectangle r = ((Paintable) i.getCurrent()).getBounds().getBounds();
		i.next();

		for (; i.hasCurrent();) {
			Rectangle k = ((Paintable) i.getCurrent()).getBounds();
			if (flag) return k;
			Geometry.union(k, r, r);
			i.next();
			if (flag)
				break;
		}

		return r;
	}
}
