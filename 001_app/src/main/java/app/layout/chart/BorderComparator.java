/*
 * Sorts the arcs at one node by how their routed points leave it. Each arc is read from its end at
 * target. Two-point arcs compare by position across their segment. Longer arcs compare by
 * isBetween and then by how far their first bend lies from the node's center.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * <code>BorderComparator</code> is used to sort edges according to their
 * connected borders.
 */
class BorderComparator
	implements Comparator {
	private static final double EPSILON = 1e-7;
	LayoutGraph layout;
	/**
	 * An arc whose source is this node is read from its first point, and any other arc from its
	 * last.
	 */
	Node target;

	/**
	 * Creates a new border comparator for the given <code>LayoutGraph</code>.
	 */
	public BorderComparator(LayoutGraph layout, Node target) {
		this.layout = layout;
		this.target = target;
	}

	/**
	 * Compares the given arcs.
	 */
	public int compare(Object object1, Object object2) {
		Arc a1 = (Arc) object1;
		Arc a2 = (Arc) object2;

		boolean sourceIsLeft1 = target == a1.getSource();
		boolean sourceIsLeft2 = target == a2.getSource();
		EdgeList ei1 = layout.getEdgeFullPoints(a1);
		int length1 = ei1.size();
		boolean isSingle1 = length1 == 2;
		// With 4 points, index1 is 0 when target is the source and 3 otherwise, and index2 steps
		// inward to 1 or 2.
		int index1 = sourceIsLeft1 ? 0 : length1 - 1;
		Distance p11 = (Distance) ei1.get(index1);
		int index2 = index1 + (sourceIsLeft1 ? 1 : -1);
		Distance p12 = (Distance) ei1.get(index2);
		boolean isHorizontal1 = isHorizontal(p11, p12);
		boolean isBetween1 = false;
		// Only lists longer than two points have the third point that isBetween needs.
		if (!isSingle1) {
			Distance p13 = (Distance) ei1.get(index2 + (sourceIsLeft1 ? 1 : -1));
			isBetween1 = isBetween(p11, p12, p13);
		}

		EdgeList ei2 = layout.getEdgeFullPoints(a2);
		int length2 = ei2.size();
		boolean isSingle2 = length2 == 2;
		int index3 = sourceIsLeft2 ? 0 : length2 - 1;
		Distance p21 = (Distance) ei2.get(index3);
		int index4 = index3 + (sourceIsLeft2 ? 1 : -1);
		Distance p22 = (Distance) ei2.get(index4);
		boolean isHorizontal2 = isHorizontal(p21, p22);
		boolean isBetween2 = false;
		if (!isSingle2) {
			Distance p23 = (Distance) ei2.get(index4 + (sourceIsLeft2 ? 1 : -1));
			isBetween2 = isBetween(p21, p22, p23);
		}

		if (isSingle1 && isSingle2) {
			if (isHorizontal1 != isHorizontal2) {
				return 0;
			}
			double x1 = isHorizontal1 ? p11.x : p11.y;
			double x2 = isHorizontal2 ? p21.x : p21.y;
			if (x1 < x2) {
				return -1;
			} else if (x1 > x2) {
				return 1;
			}
			return 0;
		} else if (isSingle1) {
			// A two-point arc comes before a longer one unless that arc's isBetween is true.
			if (!isBetween2) {
				return -1;
			} else {
				return 1;
			}
		} else if (isSingle2) {
			if (!isBetween1) {
				return 1;
			} else {
				return -1;
			}
		} else {
			// Arcs whose isBetween holds come first. Among them nearer bends lead, and among the
			// rest farther bends lead.
			if (isBetween1 && !isBetween2) {
				return -1;
			} else if (!isBetween1 && isBetween2) {
				return 1;
			}

			double dis1 = distanceTo(p12, isHorizontal1);
			double dis2 = distanceTo(p22, isHorizontal2);
			if (isBetween1) {
				if (dis1 < dis2) {
					return -1;
				} else if (dis1 > dis2) {
					return 1;
				}
				return 0;
			} else {
				if (dis2 < dis1) {
					return -1;
				} else if (dis2 > dis1) {
					return 1;
				}
				// With RoutingFlags.FLAG nonzero, this tie also flips the static Graph.tieFlag.
				if (RoutingFlags.FLAG != 0) {
					Graph.tieFlag = !Graph.tieFlag;
				}
				return 0;
			}
		}
	}

	/**
	 * Offset in y from the node's center when isHor, else in x.
	 */
	private final double distanceTo(Distance pt, boolean isHor) {
		if (isHor) {
			return Math.abs(pt.y - layout.getCenterY(target));
		} else {
			return Math.abs(pt.x - layout.getCenterX(target));
		}
	}

	/**
	 * Example: a=(0,0), b=(0,10), c=(5,10) spans more in y, so this tests 5 <= 0 and returns
	 * false.
	 */
	private final boolean isBetween(Distance a, Distance b, Distance c) {
		if (Math.abs(a.x - b.x) < Math.abs(a.y - b.y)) {
			return c.x <= b.x;
		} else {
			return c.y <= b.y;
		}
	}

	private final boolean isHorizontal(Distance a, Distance b) {
		return Math.abs(a.x - b.x) < Math.abs(a.y - b.y);
	}
}
