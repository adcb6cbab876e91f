/*
 * Paints circles around the center of one node's connection end, one circle per radius stored in
 * values. When both colors are set, the circles are filled with a blend running from startColor at
 * the first value to endColor at the last. Otherwise they are outlined in black. With no values at
 * all, nine fixed black rings are drawn instead.
 */
package app.overlay;

import app.graph.Node;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

public class HaloPainter extends ItemPainter {
	Node node;
	Vector values;
	Color startColor;
	Color endColor;
	Color highlightColor;

	public HaloPainter(Coordinate layer) {
		this(layer, Color.white);
	}

	public HaloPainter(Coordinate layer, Color color) {
		super(layer);
		setColor(color);
		values = new Vector(10);
	}

	public void addValue(double value) {
		values.add(new Double(value));
	}

	public void setValues(Vector v) {
		values = v;
	}

	/**
	 * Adds count + 1 radii, not count: count = 3 and step = 10 give 10, 20, 30 and 40.
	 */
	public void addLinearValues(int count, int step) {
		for (int i = 0; i <= count; i++) {
			addValue((i + 1) * step);
		}
	}

	public void setColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public void paint(Graphics2D g, int offsetX, int offsetY, int width, int height) {
		super.paint(g, offsetX, offsetY, width, height);
		// Nothing beyond the base painting is drawn when no node is set or the node no longer
		// belongs to a graph.
		if (node == null || node.getGraph() == null) {
			return;
		}

		g.setColor(Color.black);
		ConnectionEnd e = layer.getHost().getConnectionEnd(node);
		int cx = (int) e.getCenterX();
		int cy = (int) e.getCenterY();
		if (values.size() == 0) {
			for (int i = 100; i < 1000; i += 100) {
				// Here i is a diameter, so the nine rings have radii 50 to 450.
				g.drawOval(cx - i/2, cy - i/2, i, i);
			}
		}

		// Painting goes from the last value to the first, so when values were added in ascending
		// order the smaller fills land on top of the larger ones and stay visible.
		for (int i = values.size() - 1; i >= 0; i--) {
			int r = (int) ((Double) values.get(i)).doubleValue();
			if (startColor != null && endColor != null) {
				double f = 0;
				if (values.size() != 1) {
					// f runs from 0 at index 0 to 1 at the last index; with 5 values, index 2
					// gives f = 0.5, halfway between the colors. A single value keeps f = 0, which
					// is plain startColor.
					f = i / (double)(values.size() - 1);
				}

				int red = (int) (endColor.getRed() * f + startColor.getRed() * (1-f));
				int green = (int) (endColor.getGreen() * f + startColor.getGreen() * (1-f));
				int blue = (int) (endColor.getBlue() * f + startColor.getBlue() * (1-f));
				g.setColor(new Color(red, green, blue));
				g.fillOval(cx - r, cy - r, 2*r, 2*r);
				continue;
			}

			g.setColor(Color.black);
			g.drawOval(cx - r, cy - r, 2*r, 2*r);
		}
	}
}
