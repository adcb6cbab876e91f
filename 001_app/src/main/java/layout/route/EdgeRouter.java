package layout.route;

import java.util.ArrayList;
import java.util.List;

import app.graph.EdgeList;

/**
 * Routes each path (its points, a List of Point2 from source to target, one per column it
 * crosses) through the columns: the result holds, for each path, an EdgeList of its points with
 * the points that addCurvePoints puts between each two of them.
 */
abstract class EdgeRouter implements Router {
	private double spacing = 10;

	double getSpacing() {
		return spacing;
	}

	void setSpacing( double spacing) {
		this.spacing = spacing;
	}

	public List route( List paths, Column[] columns) {
		List result = new ArrayList( paths.size());
		for (Object o : paths) {
			List points = (List)o;
			EdgeList out = new EdgeList();
			Point2 previous = null;
			for (Object p : points) {
				Point2 point = (Point2)p;
				if (previous != null) {
					addCurvePoints( out, previous, point, point.x >= previous.x, Point2.slope( previous.y, point.y, false) >= 0);
				}
				out.add( point);
				previous = point;
			}
			result.add( out);
		}
		return result;
	}

	/**
	 * Adds the points between center and p1 (neither of them) to out.
	 */
	protected abstract void addCurvePoints( EdgeList out, Point2 center, Point2 p1, boolean forwards, boolean upwards);
}
