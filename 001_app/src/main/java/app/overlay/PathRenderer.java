/*
 * Paints a connector's path in layers onto a Graphics2D. Protected hooks let subclasses swap the
 * path shape, paints and strokes. paintPath draws on a copy of the graphics: it optionally smooths
 * the path, draws an outline pass, then the main stroke, endpoints, overlay and bend handles, and
 * disposes the copy afterwards. paintConnectors draws on the caller's graphics with the default
 * stroke, either as straight segments through the route's bends or as the path stretched to its
 * anchor points. It restores paint and stroke before painting endpoints.
 */
package app.overlay;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import app.graph.Slot;

public class PathRenderer implements Renderer {
	/**
	 * Returns RouteCalculator.smooth(path) for smooth connectors; otherwise it returns the given
	 * path as is.
	 */
	protected GeneralPath transformPath(ConnectorBase connector, Route route, GeneralPath path, ClipRegion clip, boolean selected) {
		if (connector.isSmooth()) {
			return RouteCalculator.smooth(path);
		}
		return path;
	}

	protected Paint getHighlightPaint(ConnectorBase connector, boolean selected) {
		return connector.getHighlightPaint();
	}

	protected Paint getBasePaint(ConnectorBase connector, boolean selected) {
		return ConnectorBase.getBasePaint();
	}

	protected Stroke getHighlightStroke(ConnectorBase connector, boolean selected) {
		return connector.getHighlightStroke();
	}

	protected Stroke getBaseStroke(ConnectorBase connector, boolean selected) {
		return ConnectorBase.getBaseStroke();
	}

	protected Stroke getDefaultStroke(ConnectorBase connector, boolean selected) {
		return StrokeFactory.DEFAULT_STROKE;
	}

	/**
	 * Prepares g for the outline pass drawn beneath the main stroke. It returns false, so nothing
	 * is drawn, unless the connector is selected and getBasePaint is non-null.
	 */
	protected boolean setupHighlight(ConnectorBase connector, Graphics2D g, boolean selected) {
		boolean flag = ConnectionEnd.flag;
		Paint paint = getBasePaint(connector, selected);
		if ((paint != null) && (selected)) {
			Stroke hs = getHighlightStroke(connector, true);
			Stroke basic = getBaseStroke(connector, selected);
			if ((hs instanceof BasicStroke) && (basic instanceof BasicStroke)) {
				// The width gap is truncated to an int. Example: highlight width 3.5 and base 1.0
				// give 2, so the outline stroke is 7.5 wide with square caps and bevel joins
				// (constants 2, 2). A negative gap falls back to the base stroke.
				int delta = (int) (((BasicStroke) hs).getLineWidth() - ((BasicStroke) basic).getLineWidth());
				if (delta >= 0) {
					g.setStroke(new BasicStroke(((BasicStroke) hs).getLineWidth() + 4.0F, 2, 2));
					if (!flag) {g.setPaint(paint);return true;}
				}
				g.setStroke(basic);
				if (flag) {g.setStroke(basic);}
			} else {
				g.setStroke(basic);
			}
			g.setPaint(paint);
			return true;
		}
		return false;
	}

	/**
	 * Sets the stroke and paint for the main pass. A null highlight paint skips both the main draw
	 * and the default bends.
	 */
	protected boolean setupBase(ConnectorBase connector, Graphics2D g, boolean selected) {
		Paint paint = getHighlightPaint(connector, selected);
		if (paint != null) {
			g.setStroke(getHighlightStroke(connector, selected));
			g.setPaint(paint);
			return true;
		}
		return false;
	}

	protected boolean hasExtraLayer(ConnectorBase connector, Graphics2D g, boolean selected) {
		return false;
	}

	/**
	 * The region from LayerRenderer.findHint reaches only transformPath. Stroke and paint changes
	 * stay on the disposable copy, not on the caller's g. Endpoints are painted unless the view
	 * hint is DISABLED, and bends come last so they sit on top.
	 */
	public void paintPath(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		ClipRegion region = LayerRenderer.findHint(connector, g);
		Graphics2D graphics2D = (Graphics2D) g.create();
		try {
			GeneralPath transformed = transformPath(connector, route, path, region, selected);
			paintBaseLayers(connector, route, transformed, graphics2D, selected);
			paintExtraLayer(connector, route, transformed, graphics2D, selected);
			if (checkRenderingHint(graphics2D, false)) {
				paintEndpoints(connector, graphics2D, selected);
			}
			paintOverlay(connector, route, transformed, graphics2D, selected);
			paintBendPoints(connector, route, transformed, graphics2D, selected);
		} finally {
			graphics2D.dispose();
		}
	}

	/**
	 * The outline goes first so the main stroke covers its centre. Default bends are painted only
	 * when the main pass ran.
	 */
	protected void paintBaseLayers(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		if (setupHighlight(connector, g, selected)) {drawPath(connector, g, path, true);}
		if (setupBase(connector, g, selected)) {drawPath(connector, g, path, false);paintDefaultBends(connector, route, path, g);}
	}

	protected void paintExtraLayer(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		if (hasExtraLayer(connector, g, selected)) {
			drawPath(connector, g, path, selected);
		}
	}

	protected void drawPath(ConnectorBase connector, Graphics2D g, GeneralPath path, boolean flag) {
		g.draw(path);
	}

	protected void paintEndpoints(ConnectorBase connector, Graphics2D g, boolean selected) {
		connector.paintEndpoints(g);
	}

	protected void paintOverlay(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		connector.paintOverlay(g);
	}

	protected void paintHighlightBends(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g) {
		connector.paintHighlightedBends(g);
	}

	/**
	 * For a selected connector, highlighted bends are painted before, and so beneath, the regular
	 * bends.
	 */
	protected void paintBendPoints(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		if (selected) {
			paintHighlightBends(connector, route, path, g);
		}
		connector.paintBends(g);
	}

	protected void paintDefaultBends(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g) {
		connector.paintDefault(g);
	}

	/**
	 * A selected connector uses the base paint and an unselected one the highlight paint. If that
	 * paint is null the method returns before changing g.
	 */
	public void paintConnectors(ConnectorBase connector, Route route, GeneralPath path, Graphics2D g, boolean selected) {
		boolean flag = ConnectionEnd.flag
;
		Paint oldPaint = g.getPaint();
		Stroke oldStroke = g.getStroke();
		if (selected) {
			Paint paint = getBasePaint(connector, selected);
			if (paint == null) {
				return;
			}
			g.setPaint(paint);
			if (flag) { return; }
		} else {
			Paint hp = getHighlightPaint(connector, selected);
			if (hp == null) {
				return;
			}
			g.setPaint(hp);
			if (flag) { return; }
		}
		g.setStroke(getDefaultStroke(connector, selected));
		// Segmented mode draws lines from the source locator's point through each bend, in route
		// slot order, to the target locator's point. Coordinates are truncated to int.
		if (ViewRenderHints.isSegmented(g)) {
			ConnectionEnd sourceEnd = connector.getSourceEnd();
			double x = connector.getSourceLocator().getX(sourceEnd);
			double y = connector.getSourceLocator().getY(sourceEnd);
			for (Slot slot = route.getFirstSlot(); slot != null; slot = slot.getNext()) {
				Bend bend = (Bend) slot.getValue();
				double x2 = bend.getX();
				double y2 = bend.getY();
				g.drawLine((int) x, (int) y, (int) x2, (int) y2);
				x = x2;
				y = y2;
				if (flag) {break;}
			}

			ConnectionEnd targetEnd = connector.getTargetEnd();
			g.drawLine((int) x, (int) y, (int) connector.getTargetLocator().getX(targetEnd), (int) connector.getTargetLocator().getY(targetEnd));
		} else {
			// With an anchor, the new path starts at the start point. append with connect = prefix
			// turns the path's first moveTo into a lineTo, so the two join. An end anchor adds a
			// final lineTo.
			boolean prefix = connector.getStartAnchor() != Anchor.NONE;
			boolean suffix = connector.getEndAnchor() != Anchor.NONE;
			if ((prefix) || (suffix)) {
				GeneralPath path2 = new GeneralPath(path.getWindingRule());
				if (prefix) {

					Point2D startPoint = connector.getStartPoint();
					path2.moveTo((float) startPoint.getX(), (float) startPoint.getY());
				}
				path2.append(path, prefix);
				if (suffix) {

					Point2D endPoint = connector.getEndPoint();
					path2.lineTo((float) endPoint.getX(), (float) endPoint.getY());
				}
				g.draw(path2);
				if (flag) {g.draw(path);}
			} else {
				g.draw(path);
			}
		}
		// Restored first, so endpoints are painted with the caller's own paint and stroke.
		g.setStroke(oldStroke);
		g.setPaint(oldPaint);
		if (checkRenderingHint(g, true)) {
			paintEndpoints(connector, g, selected);
		}
	}

	/**
	 * With true, it returns true only for the ENABLED hint value. With false, it returns true for
	 * anything but DISABLED, including an unset (null) hint. paintConnectors passes true and
	 * paintPath passes false.
	 */
	static boolean checkRenderingHint(Graphics2D g2d, boolean hideDecorations) {
		Object key = g2d.getRenderingHint(ViewRenderHints.KEY);
		if (hideDecorations) {
			return ViewRenderHints.ENABLED.equals(key);
		}
		return !ViewRenderHints.DISABLED.equals(key);
	}
}
