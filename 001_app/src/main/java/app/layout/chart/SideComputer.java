/*
 * Provides static, stateless helpers that pick a side of a node's box for attaching edges, reading
 * node geometry from a LayoutGraph. They classify a point against a box and refine that side
 * against a second node. They build the gap rectangle between a node and a group's bounds and keep
 * the nodes lying wholly beyond one side. They also vote on the best side by counting where
 * neighbouring nodes and existing route slots lie, breaking ties in the order 1, 2, 8, 4.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.layout2.Router;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

// Sides are encoded as bits: 1 above, 2 below, 4 right, 8 left, 15 all of them.
class SideComputer {
	private static final byte ALL_SIDES = 15;

	/**
	 * Tests x before y, so a point both left of and above the box gives 8, not 1. A point inside
	 * the box or on its border gives 15. For a box spanning 0..10 on both axes, (-2,-5) gives 8
	 * and (5,-1) gives 1.
	 */
	public static byte pointSide(LayoutGraph li, Node ni, Distance dm) {
		NodeLayout np = li.getNodeBox(ni);
		double npx1 = np.getX();
		double npy1 = np.getY();
		double npx2 = npx1 + np.getWidth();
		double npy2 = npy1 + np.getHeight();
		byte side;
		if (dm.x < npx1) {
			side = 8;
		} else if (dm.x > npx2) {
			side = 4;
		} else if (dm.y < npy1) {
			side = 1;
		} else if (dm.y > npy2) {
			side = 2;
		} else {
			side = ALL_SIDES;
		}
		return side;
	}

	/**
	 * First classifies dm against ni, then places dm relative to ey's box. A case that returns
	 * nothing carries on into the tests of the following cases, and 15 results when none match or
	 * when pointSide gave 15. For example, with pointSide 1 and ey spanning x 20..30, dm.x = 10
	 * gives 4.
	 */
	public static byte sideAgainstNode(LayoutGraph li, Node ni, Distance dm,
			Node ey) {
		NodeLayout np = li.getNodeBox(ey);
		double npx1 = np.getX();
		double npy1 = np.getY();
		double npx2 = npx1 + np.getWidth();
		double npy2 = npy1 + np.getHeight();
		byte pointSide = pointSide(li, ni, dm);
		switch (pointSide) {
		case 1:
			if (npx1 < dm.x && npx2 < dm.x) {
				return 8;
			} else if (npx1 > dm.x && npx2 > dm.x) {
				return 4;
			} else if (npy2 < dm.y) {
				return 1;
			}
			if (npy1 > dm.y) {
				return 2;
			}
		case 2:
			if (npx1 < dm.x && npx2 < dm.x) {
				return 8;
			} else if (npx1 > dm.x && npx2 > dm.x) {
				return 4;
			} else if (npy2 < dm.y) {
				return 1;
			}
			if (npy1 > dm.y) {
				return 2;
			}
		case 8:
			if (npy1 < dm.y && npy2 < dm.y) {
				return 1;
			} else if (npy1 > dm.y && npy2 > dm.y) {
				return 2;
			} else if (npx2 < dm.x) {
				return 8;
			}
			if (npx1 > dm.x) {
				return 4;
			}
		case 4:
			if (npy1 < dm.y && npy2 < dm.y) {
				return 1;
			} else if (npy1 > dm.y && npy2 > dm.y) {
				return 2;
			} else if (npx2 < dm.x) {
				return 8;
			}
			if (npx1 > dm.x) {
				return 4;
			}
		}
		return ALL_SIDES;
	}

	/**
	 * Builds the gap between node ey and the bounds of the bundle's nodes, spanning the union of
	 * both extents along the other axis. For side 1, a node at y 100 and bounds at y 20 with
	 * height 30 give a region from y 50 with height 50. Any other side value leaves an empty
	 * rectangle at the origin.
	 */
	public static Rectangle2D computeSideRegion(LayoutGraph li, Node ey,
			Bundle ez, byte side) {
		Rectangle2D mEdges = LayoutUtil.boundsOf(li, ez.newCursor());
		Rectangle2D.Double region = new Rectangle2D.Double();
		switch (side) {
		case 1:
			double x1 = Math.min(li.getNodeX(ey), mEdges.getX());
			double y1 = mEdges.getY() + mEdges.getHeight();
			double x2 = Math.max(li.getNodeX(ey) + li.getNodeWidth(ey), mEdges
					.getX()
					+ mEdges.getWidth());
			double y2 = li.getNodeY(ey);
			region.setFrame(x1, y1, x2 - x1, y2 - y1);
			break;
		case 2:
			double x1x = Math.min(li.getNodeX(ey), mEdges.getX());
			double y1y = li.getNodeY(ey) + li.getNodeHeight(ey);
			double x2x = Math.max(li.getNodeX(ey) + li.getNodeWidth(ey), mEdges
					.getX()
					+ mEdges.getWidth());
			double y2y = mEdges.getY();
			region.setFrame(x1x, y1y, x2x - x1x, y2y - y1y);
			break;

		case 8:
			double x1xx = mEdges.getX() + mEdges.getWidth();
			double y1yy = Math.min(mEdges.getY(), li.getNodeY(ey));
			double x2xx = li.getNodeX(ey);
			double y2yy = Math.max(li.getNodeY(ey) + li.getNodeHeight(ey),
					mEdges.getY() + mEdges.getHeight());
			region.setFrame(x1xx, y1yy, x2xx - x1xx, y2yy - y1yy);
			break;
		case 4:
			double x1xxx = li.getNodeX(ey) + li.getNodeWidth(ey);
			double y1yyy = Math.min(mEdges.getY(), li.getNodeY(ey));
			double x2xxx = mEdges.getX();
			double y2yyy = Math.max(li.getNodeY(ey) + li.getNodeHeight(ey),
					mEdges.getY() + mEdges.getHeight());
			region.setFrame(x1xxx, y1yyy, x2xxx - x1xxx, y2yyy - y1yyy);
			break;
		}
		return region;
	}

	/**
	 * Keeps nodes whose box lies wholly beyond that side of ey by at least diffEps. For side 1
	 * with ey's top at 100 and diffEps 5, a node whose bottom is at 95 is kept and one at 96 is
	 * not. Side values other than 1, 2, 4 and 8 give an empty bundle.
	 */
	public static Bundle filterNodesBySide(LayoutGraph lv, Node ey, Bundle ez,
			byte side, double diffEps) {
		double npx1;
		double npy1;
		double npx2;
		double npy2;
		NodeLayout np = lv.getNodeBox(ey);
		npx1 = np.getX();
		npy1 = np.getY();
		npx2 = npx1 + np.getWidth();
		npy2 = npy1 + np.getHeight();
		Bundle mEdges = new Bundle();
		for (NodeIterator e = ez.newCursor(); e.hasNext(); e.next()) {
			Node ni = e.getFirst();
			NodeLayout mi = lv.getNodeBox(ni);
			switch (side) {
			case 1:
				if (npy1 - diffEps >= mi.getY() + mi.getHeight()) {
					mEdges.add(ni);
				}
				break;
			case 2:
				if (npy2 + diffEps <= mi.getY()) {
					mEdges.add(ni);
				}
				break;
			case 8:
				if (npx1 - diffEps >= mi.getX() + mi.getWidth()) {
					mEdges.add(ni);
				}
				break;
			case 4:
				if (npx2 + diffEps <= mi.getX()) {
					mEdges.add(ni);
				}
				break;
			}
		}
		return mEdges;
	}

	/**
	 * Counts the chosen end of each edge lying strictly beyond each side. A diagonal neighbour
	 * counts for two sides, and with no edges the result is 1.
	 */
	public static byte dominantSide(LayoutGraph layout, Node node,
			NodeList edgeList, boolean source) {
		NodeLayout np = layout.getNodeBox(node);
		double npx1 = np.getX();
		double npy1 = np.getY();
		double npx2 = npx1 + np.getWidth();
		double npy2 = npy1 + np.getHeight();
		double sidecounts[] = new double[4];
		for (ArcIterator e = edgeList.listCursor(); e.hasNext(); e.next()) {
			Node mfnode = source ? e.getNode().getSource() : e.getNode()
					.getTarget();
			NodeLayout mi = layout.getNodeBox(mfnode);
			if (mi.getY() + mi.getHeight() < npy1) {
				sidecounts[0] += 1.0D;
			}
			if (mi.getY() > npy2) {
				sidecounts[1] += 1.0D;
			}
			if (mi.getX() + mi.getWidth() < npx1) {
				sidecounts[2] += 1D;
			}
			if (mi.getX() > npx2) {
				sidecounts[3] += 1.0D;
			}
		}

		// Maps indices 0, 1, 2, 3 to sides 1, 2, 8, 4. Only a strictly greater count replaces the
		// current side, so ties go to the earlier side.
		int side = 1;
		double maxval = sidecounts[0];
		if (sidecounts[1] > maxval) {
			maxval = sidecounts[1];
			side = 2;
		}
		if (sidecounts[2] > maxval) {
			side = 8;
			maxval = sidecounts[2];
		}
		if (sidecounts[3] > maxval) {
			maxval = sidecounts[3];
			side = 4;
		}
		return (byte) side;
	}

	/**
	 * Sums three kinds of votes. The group slot of the first element votes for its own sides, and
	 * each arc's route slot votes for the opposite sides. Each arc's source also votes for every
	 * side it lies strictly beyond.
	 */
	public static byte bestSide(LayoutGraph lv, Node ey, NodeList ez) {
		NodeLayout np = lv.getNodeBox(ey);
		double npx1 = np.getX();
		double npy1 = np.getY();
		double npx2 = npx1 + np.getWidth();
		double npy2 = npy1 + np.getHeight();
		double sidecounts[] = new double[4];
		// Slots that allow all four sides express no preference and are skipped.
		Router slot = pickEdge(ez.firstElement(), false, lv);
		if (slot != null && !isDegenerate(slot)) {
			if (slot.hasSide(1)) {
				sidecounts[0] += 1.0D;
			}
			if (slot.hasSide(2)) {
				sidecounts[1] += 1.0D;
			}
			if (slot.hasSide(8)) {
				sidecounts[2] += 1.0D;
			}
			if (slot.hasSide(4)) {
				sidecounts[3] += 1.0D;
			}
		}
		for (ArcIterator e = ez.listCursor(); e.hasNext(); e.next()) {
			Arc fi = e.getNode();
			Router slot2 = pickEdge(fi, true, lv);
			if (slot2 != null && !isDegenerate(slot2)) {
				if (slot2.hasSide(2)) {
					sidecounts[0] += 1.0D;
				}
				if (slot2.hasSide(1)) {
					sidecounts[1] += 1.0D;
				}
				if (slot2.hasSide(4)) {
					sidecounts[2] += 1.0D;
				}
				if (slot2.hasSide(8)) {
					sidecounts[3] += 1.0D;
				}
			}
			Node ni = fi.getSource();
			NodeLayout mi = lv.getNodeBox(ni);
			if (mi.getY() + mi.getHeight() < npy1) {
				sidecounts[0] += 1.0D;
			}
			if (mi.getY() > npy2) {
				sidecounts[1] += 1.0D;
			}
			if (mi.getX() + mi.getWidth() < npx1) {
				sidecounts[2] += 1.0D;
			}
			if (mi.getX() > npx2) {
				sidecounts[3] += 1.0D;
			}
		}

		// The half-point bonus cannot outweigh a whole vote but breaks ties. For example, one vote
		// above and one vote left, with vertically spread sources, give left 1.5 against above 1,
		// so the result is 8.
		if (isVerticallySpread(lv, ez)) {
			sidecounts[2] += 0.5D;
			sidecounts[3] += 0.5D;
		} else {
			sidecounts[0] += 0.5D;
			sidecounts[1] += 0.5D;
		}
		int side = 1;
		double maxval = sidecounts[0];
		if (sidecounts[1] > maxval) {
			maxval = sidecounts[1];
			side = 2;
		}
		if (sidecounts[2] > maxval) {
			side = 8;
			maxval = sidecounts[2];
		}
		if (sidecounts[3] > maxval) {
			maxval = sidecounts[3];
			side = 4;
		}
		return (byte) side;
	}

	/**
	 * Compares the summed squared deviations of the source centres on each axis; equal spreads
	 * give false. With an empty list neither loop adds anything, so both sums stay 0 and the
	 * result is false.
	 */
	static boolean isVerticallySpread(LayoutGraph lv, NodeList ez) {
		double xMean = 0.0D;
		double yMean = 0.0D;
		for (ArcIterator e = ez.listCursor(); e.hasNext(); e.next()) {
			Arc fi = e.getNode();
			xMean += lv.getCenterX(fi.getSource());
			yMean += lv.getCenterY(fi.getSource());
		}

		xMean /= ez.size();
		yMean /= ez.size();
		double xvar = 0.0D;
		double yvar = 0.0D;
		for (ArcIterator e = ez.listCursor(); e.hasNext(); e.next()) {
			Arc fi = e.getNode();
			double xdiff = xMean - lv.getCenterX(fi.getSource());
			xvar += xdiff * xdiff;
			double ydiff = yMean - lv.getCenterY(fi.getSource());
			yvar += ydiff * ydiff;
		}

		if (yvar > xvar) {
			return true;
		}
		return false;
	}

	/**
	 * Any value other than 1, 2, 4 or 8, including 15, maps to 15.
	 */
	public static byte oppositeSide(byte side) {
		switch (side) {
		case 1:
			return 2;
		case 4:
			return 8;
		case 2:
			return 1;
		case 8:
			return 4;
		}
		return 15;
	}

	public static boolean sameX(Distance dm1, Distance dm2) {
		return dm1.x == dm2.x;
	}

	public static boolean sameY(Distance dm1, Distance dm2) {
		return dm1.y == dm2.y;
	}

	/**
	 * Uses only the first two points. Equal x means a vertical segment, placed above or below by
	 * the first point's y against the node centre; otherwise it is placed left or right by the
	 * first point's x. For example, (5,0) and (5,10) with a centre y of 20 give 1.
	 */
	public static byte sideOfSegment(LayoutGraph li, Node kNodeElement,
			EdgeList seg) {
		Distance left = (Distance) seg.get(0);
		Distance right = (Distance) seg.get(1);
		if (left.x == right.x) {
			if (left.y < li.getCenterY(kNodeElement)) {
				return 1;
			}
			return 2;
		}
		if (left.x < li.getCenterX(kNodeElement)) {
			return 8;
		}
		return 4;
	}

	// Prefers the first unoccupied slot, otherwise the first slot at all.
	private static Router pickEdge(Arc fi, boolean source, Graph g) {
		// When source is true this reads ROUTE_KEY, otherwise ROUTE_GROUP_KEY. A missing attribute
		// map, a missing entry or an empty collection gives null.
		Attributes slotAttr = source ? g.getAttributes(Router.ROUTE_KEY) : g
				.getAttributes(Router.ROUTE_GROUP_KEY);
		if (slotAttr == null || slotAttr.get(fi) == null) {
			return null;
		}
		Collection candEdges = (Collection) slotAttr.get(fi);
		if (candEdges.isEmpty()) {
			return null;
		}
		Router mySlot = null;
		for (Iterator it = candEdges.iterator(); it.hasNext();) {
			Router sx = (Router) it.next();
			if (mySlot == null) {
				mySlot = sx;
			}
			if (!sx.hasPosition()) {
				mySlot = sx;
				break;
			}
		}

		return mySlot;
	}

	/**
	 * Returns true when a slot permits every side, which gives no direction to vote for.
	 */
	private static boolean isDegenerate(Router slot) {
		return slot.hasSide(4) && slot.hasSide(8)
				&& slot.hasSide(1) && slot.hasSide(2);
	}
}
