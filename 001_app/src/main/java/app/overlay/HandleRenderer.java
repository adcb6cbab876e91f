package app.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import app.geom.Rect;

/**
 * The default implementation for a vertex painter. The painter's behaviour
 * is governed by its style ({@link #setStyle(byte) setStyle(byte)} and
 * {@link #getStyle() getStyle()}.
 *
 * @see #setStyle(byte)
 * @see #getStyle()
 * @see #CROSS_STYLE
 * @see #RECTANGLE_STYLE
 * @see #ROUNDED_STYLE
 */
public class HandleRenderer implements Painter {

	/** Paints the vertex' location as a cross split in its main directions. */
	public static final byte CROSS_STYLE = 0;

	/** Paints the vertex within a surrounding rectangle. */
	public static final byte RECTANGLE_STYLE = 1;

	/** Paints the vertex within a surrounding rounded rectangle. */
	public static final byte ROUNDED_STYLE = 2;

	/** A delegate that is used to also paint the underlying object. */
	private final Painter delegate;

	/** The style to use for this renderer. */
	private byte style;

	/** A plain stroke to use as a default for all graphical operations. */
	private final BasicStroke stroke;

	/**
	 * Creates a new HandleRenderer that will use the delegate for painting
	 * the item that this <em>handle</em> of <em>handle</em>-renderer is
	 * pointed at.
	 *
	 * @param delegate the drawer for drawing the underlying thing, may be null.
	 */
	public HandleRenderer(Painter delegate) {
		this.delegate = delegate;
		// Created once and reused on every paint by prepareGraphics, so all handles share one
		// default stroke.
		this.stroke = new BasicStroke();
	}

	/**
	 * Determines the style of the drawer. Possible values are the <tt>XXX_STYLE</tt>
	 * values defined in this class.
	 * <p>
	 * Defaults to {@link #CROSS_STYLE CROSS_STYLE}.
	 *
	 * @return the style currently used for painting this object.
	 */
	public byte getStyle() {
		return style;
	}

	/**
	 * Determines the style of this handle drawer. The style needs to be one of
	 * the <tt>XXX_STYLE</tt> styles defined in this class.
	 * Defaults to {@link #CROSS_STYLE CROSS_STYLE}.
	 *
	 * @param style the cross, rectangle or rounded style.
	 * @throws IllegalArgumentException if style is not from the allowed range.
	 */
	public void setStyle(byte style) {
		// Only the three XXX_STYLE values are accepted, so paintStyled's default branch is reached
		// only if the field changes some other way. The field starts at 0, which is CROSS_STYLE.
		switch(style) {
			case CROSS_STYLE:
			case RECTANGLE_STYLE:
			case ROUNDED_STYLE:
				this.style = style;
				break;
			default:
				throw new IllegalArgumentException(
					"Unsupported style: " + style);
		}
	}

	/**
	 * Paints the delegate first, if there is one, and then the handle.
	 */
	public void paint(NodePort target, Graphics2D g2) {
		// The delegate paints first so the handle is drawn over it. A null delegate means only the
		// handle is drawn.
		if(delegate != null) {
			delegate.paint(target, g2);
		}
		// make it appear in front
		paintStyled(target, g2, false);
	}

	private void paintStyled(NodePort target, Graphics2D g2, boolean selected) {
		if(!NodePort.isVisible(target, g2)) {
			return;
		}
		Rect bounds = target.getBounds();
		// Margin added on every side of the bounds. For bounds 10x4 at (0,0), the box is 16x10 at
		// (-3,-3).
		double t = 3.0;
		double x = bounds.getX() - t; // top left x
		double y = bounds.getY() - t; // top left y
		double w = bounds.getWidth() + (t * 2); // width
		double h = bounds.getHeight() + (t * 2); // height

		Shape shape;
		switch(getStyle()) {
			case CROSS_STYLE:
				// Half-width of each arrowhead, capped by t and by 20% of each side. For a 16x10
				// box: min(3.2, 3) = 3 and min(2, 3) = 2, so px = 2.
				final double px = Math.min(Math.min(w * 0.2, t), Math.min(h * 0.2, t));
				final double py = px;
				GeneralPath path = new GeneralPath();
				path.reset();
				// Four outward arrowheads, each tip t beyond the middle of a side: top, right,
				// bottom, left. Each moveTo starts a separate subpath, so the heads are not
				// joined.
				path.moveTo((float)(x + w * 0.5 - px), (float)y);
				path.lineTo((float)(x + w * 0.5    ), (float)(y - t));
				path.lineTo((float)(x + w * 0.5 + px), (float)y);
				path.moveTo((float)(x + w         ), (float)(y + h * 0.5 - py));
				path.lineTo((float)(x + w + t     ), (float)(y + h * 0.5));
				path.lineTo((float)(x + w         ), (float)(y + h * 0.5 + py));
				path.moveTo((float)(x + w * 0.5 + px), (float)(y + h));
				path.lineTo((float)(x + w * 0.5    ), (float)(y + h + t));
				path.lineTo((float)(x + w * 0.5 - px), (float)(y + h));
				path.moveTo((float)x, (float)(y + h * 0.5 + py));
				path.lineTo((float)(x - t), (float)(y + h * 0.5));
				path.lineTo((float)x, (float)(y + h * 0.5 - py));
				shape = path;
				break;
			case RECTANGLE_STYLE:
				shape = new Rectangle2D.Double(x, y, w, h);
				break;
			case ROUNDED_STYLE:
				final double arcFactor = 0.25;
				final double minArc = 2.0;
				final double maxArc = 8.0;
				// The arc is a quarter of the shorter side, clamped to [2, 8]. A 16x10 box gives
				// 2.5; a 100x40 box gives 10, which clamps to 8.
				double arc = Math.min(w, h) * arcFactor;
				arc = Math.min(maxArc, Math.max(minArc, arc));

				shape = new RoundRectangle2D.Double(x, y, w, h, arc, arc);
				break;
			default:
				throw new IllegalStateException(
					"Unsupported style: " + getStyle());
		}
		// Saved so that changes made by prepareGraphics do not leak to later painting. They are
		// restored even when the draw is skipped.
		Color originalColor = g2.getColor();
		Stroke originalStroke = g2.getStroke();

		if(prepareGraphics(target.getConnectionEnd(), target, g2)) {
			g2.draw(shape);
		}

		g2.setStroke(originalStroke);
		g2.setColor(originalColor);
	}

	/**
	 * Prepares the graphics, returning false when the handle should not be
	 * drawn.
	 *
	 * @param item the connection end of the target.
	 * @param target the item to paint.
	 * @param g2 the graphics to paint to.
	 * @return true to draw the shape, false to skip it.
	 */
	protected boolean prepareGraphics(ConnectionEnd item, NodePort target, Graphics2D g2) {
		// Subclasses may override this to change color or stroke, or return false to skip the
		// draw. The caller restores both afterwards.
		g2.setColor(Color.BLACK);
		g2.setStroke(stroke);
		return true;
	}

}
