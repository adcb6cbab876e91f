/*
 * Groups the mutable values of one route computation. These are a bundle, route nodes, source and
 * target points and rectangles, and bounds and path shape, which stay null until set, plus a valid
 * flag that starts true.
 */
package app.layout2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.NodeList;
import app.geom.Rect;

/**
* Mutable state used while calculating an edge route.
*/
final class RouteState {
	Bundle bundle = new Bundle();
	NodeList routeNodes = new NodeList();
	Point2D.Double sourcePoint = new Point2D.Double();
	Rectangle2D.Double sourceRect = new Rectangle2D.Double();
	Point2D.Double targetPoint = new Point2D.Double();
	Rectangle2D.Double targetRect = new Rectangle2D.Double();
	Rectangle2D.Double bounds;
	Rect pathShape;
	boolean valid = true;
}
