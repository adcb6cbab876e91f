package app.layout2;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.ArcIterator;

/**
 * Compacts the edge routes: drops each bend that repeats the point before it or lies on the line
 * through its neighbours.
 */
class Compactor implements CoreLayouter {
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	public void doLayout(LayoutGraph graph) {
		for (ArcIterator edges = graph.edges(); edges.hasCurrent(); edges.next()) {
			RouteQuery points = graph.getEdgeRoute(edges.edge());
			List kept = new ArrayList();
			Distance previous = null;
			for (int i = 0; i < points.size(); i++) {
				Distance point = points.getPoint(i);
				if (point.equals(previous))
					continue;
				if (!kept.isEmpty() && i + 1 < points.size() && onLine(previous, point, points.getPoint(i + 1)))
					continue;
				kept.add(point);
				previous = point;
			}
			if (kept.size() < points.size())
				graph.setEdgePath(edges.edge(), new RouteQuery(kept));
		}
	}

	private static boolean onLine(Distance a, Distance b, Distance c) {
		return Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) < 1e-9;
	}
}
