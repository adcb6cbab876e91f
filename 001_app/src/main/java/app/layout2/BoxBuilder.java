package app.layout2;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.geom.SweepInput;

/**
 * Where an edge's path crosses the borders of two boxes.
 */
final class BoxBuilder {
	private BoxBuilder() {
	}

	/**
	 * The path runs from the first box's centre through the bends to the second box's centre; the
	 * points where it crosses either box's border, in the path's order.
	 */
	static RouteQuery findCrossings(Polyline bends, NodeLayout from, NodeLayout to) {
		List path = new ArrayList();
		path.add(new Distance(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2));
		for (int i = 0; i < bends.size(); i++)
			path.add(bends.getPoint(i));
		path.add(new Distance(to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2));
		List crossings = new ArrayList();
		for (int i = 0; i + 1 < path.size(); i++) {
			SweepInput segment = new SweepInput((Distance) path.get(i), (Distance) path.get(i + 1));
			List found = new ArrayList();
			addCrossings(segment, from, found);
			addCrossings(segment, to, found);
			final Distance start = segment.getStart();
			found.sort((a, b) -> Double.compare(start.distanceTo((Distance) a), start.distanceTo((Distance) b)));
			crossings.addAll(found);
		}
		return new RouteQuery(crossings);
	}

	private static void addCrossings(SweepInput segment, NodeLayout box, List found) {
		Distance a = new Distance(box.getX(), box.getY());
		Distance b = new Distance(box.getX() + box.getWidth(), box.getY());
		Distance c = new Distance(box.getX() + box.getWidth(), box.getY() + box.getHeight());
		Distance d = new Distance(box.getX(), box.getY() + box.getHeight());
		Distance[][] sides = {{a, b}, {b, c}, {c, d}, {d, a}};
		for (int i = 0; i < sides.length; i++) {
			Distance p = SweepInput.intersect(segment, new SweepInput(sides[i][0], sides[i][1]));
			if (p != null && !found.contains(p))
				found.add(p);
		}
	}
}
