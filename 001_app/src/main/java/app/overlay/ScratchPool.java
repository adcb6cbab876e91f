/*
 * Bundles preallocated geometry objects, Swing components and two shadow painters so painting code
 * can reuse them instead of allocating on each call. Instances are reached through the CONTEXT
 * ThreadLocal, so code on one thread shares the same objects, and a caller must not keep relying
 * on their contents across another call that may reuse them.
 */
package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Reusable scratch objects, one set per thread.
 */
class ScratchPool
{

	/**
	 * Holds the scratch pool of the currently executing thread.
	 */
	static final ThreadLocal CONTEXT = new LocalSessionHolder();

	/**
	 * All fields are final references to mutable objects: callers change their contents, never
	 * replace them.
	 */
	public final AffineTransform transform = new AffineTransform();

	public final float[] matrix = new float[6];

	public final JEditorPane editorPane = new JEditorPane("text/html", "");

	public final JLabel label = new JLabel();

	public final JPanel panel = new JPanel();

	public final Point2D.Double origin = new Point2D.Double();

	public final Point2D.Double corner = new Point2D.Double();

	public final Point2D.Double point = new Point2D.Double();

	public final Rectangle2D.Double frame = new Rectangle2D.Double();

	public final Rectangle2D.Double box = new Rectangle2D.Double();

	public final Line2D.Double line = new Line2D.Double();

	public final Ellipse2D.Double ellipse = new Ellipse2D.Double();

	public final double[] coords = new double[2];

	public final TiledShadowPainter primaryShadow = new TiledShadowPainter();

	public final TiledShadowPainter secondaryShadow = new TiledShadowPainter();

	/**
	 * Returns the scratch pool of the current thread.
	 */
	public static ScratchPool current()
	{
		// The cast assumes CONTEXT holds ScratchPool instances; a null from the thread local stays
		// null after the cast.
		return (ScratchPool) CONTEXT.get();
	}

}
