/*
 * Routes self-loops around the sides of their nodes. The constructor collects every loop arc,
 * commit removes the collected arcs from the graph and applyRoutes reinserts them with empty point
 * lists. assignArcs registers each loop in a per-node SideRing and puts its weak ends into side
 * lanes chosen by the relative position of source and target side. routeArcs then computes end
 * points, bend points and corner points from those lanes and appends them to each loop's polyline.
 */
package layout.balanced;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;
import app.layout2.Polyline;

/**
 *  Class SelfLoopRouter routes the self-loops of a graph around the sides of their
 *  nodes.
 */
class SelfLoopRouter {

	
	private LayoutGraph graph;
	private NodeList arcs;
	/**
	 * Maps a node to its SideRing, filled lazily by ringOf.
	 */
	private Map ringMap;
	private double spacing = 20.0D;
	/**
	 * Orders each ring's segment list after every insertion in assignArcs.
	 */
	private Comparator comparator = new OrientationComparator(this);

	/**
	 * Constructs a new instance and examines the specified graph for self-loops.
	 */
	public SelfLoopRouter(LayoutGraph graph) {
		this.graph = graph;
		this.arcs = new NodeList();
		this.ringMap = new HashMap();

		for (
			ArcIterator m = graph.edgeCursor(); m.hasNext();
			m.next()
		)
			if (m.getNode().isLoop())
				arcs.add(m.getNode());

	}

	/**
	 * Sets the spacing.
	 */
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	/**
	 * Determines whether there is at least one self-loop that must be treated
	 * specially.
	 */
	public boolean hasArcs() {
		return arcs.size() > 0;
	}

	/**
	 * Walks from the first slot through getPrev, the same walk the other passes use over arcs.
	 */
	public void commit() {
		for (
			Slot q = arcs.firstSlot(); q != null; q = q.getPrev()
		)
			graph.removeArc((Arc) q.getValue());
	}

	public void applyRoutes() {
		for (
			Slot q = arcs.firstSlot(); q != null; q = q.getPrev()
		) {
			graph.reInsertEdge((Arc) q.getValue());
			// The reinserted arc starts with an empty polyline.
			graph.edgePointsOf(q.getValue()).clear();
		}
	}

	/**
	 * Releases all references held by this instance.
	 */
	public void release() {
		// Later calls that read these fields fail once they are nulled.
		graph = null;
		arcs = null;
		ringMap = null;
	}

	/**
	 * Returns the ring of the specified node, creating it if necessary.
	 */
	public SideRing ringOf(Node j) {
		SideRing ring = (SideRing) ringMap.get(j);
		if (ring == null) {
			// A new ring is built from the node box at the time of first request.
			ring = new SideRing(graph.nodeBoxOf(j));
			ringMap.put(j, ring);
		}
		return ring;
	}

	/**
	 * Returns true if a ring for the specified node exists.
	 */
	public boolean hasRing(Node j) {
		return ringMap.containsKey(j);
	}

	/**
	 * Assigns the self-loops to the lanes of the sides of their nodes.
	 */
	public void assignArcs() {
		for (
			Slot q = arcs.firstSlot(); q != null; q = q.getPrev()
		) {
			Arc e = (Arc) q.getValue();
			SideRing ring = ringOf(e.getSource());

			ring.segments.add(e);
			PortConstraint cs;
			PortConstraint ct;

			{
				// gets port constraint for the given self-loop edge.
				cs = sourceConstraint(e);
				ct = targetConstraint(e);
			}

			// Only ends without a strong constraint get lane places; strong ends keep their
			// computed anchor in routeArcs.
			boolean xs = !cs.isStrong();
			boolean xt = !ct.isStrong();
			int s;
			int t;

			{
				// maps the port sides to the sides of the ring
				s = mapSide(cs.getSide(), 2);
				t = mapSide(ct.getSide(), 0);
			}

			// Number of quarter turns from source side to target side in the order 0, 1, 2, 3,
			// masked to 0..3: 0 means same side, 2 opposite sides, 1 and 3 adjacent sides.
			// Example: s = 2, t = 0 gives 2.
			switch ((4 + t - s) & 3) {
			case 0:
				if (xs) {
					ring.sideMiddle(s).items.add(e);
				}
				if (xt) {
					ring.sideMiddle(t).items.add(e);
				}

				break;

			case 1:
			case 2:
				if (xs) {
					ring.sideEnd(s).items.add(e);
				}
				if (xt) {
					ring.sideStart(t).items.add(e);
				}

				break;

			case 3:
				if (xs) {
					ring.sideStart(s).items.add(e);
				}
				if (xt) {
					ring.sideEnd(t).items.add(e);
				}

				break;

			}

			// The list is re-sorted after each insertion, so it stays ordered as it grows.
			ring.segments.sort(comparator);
		}
	}

	/**
	 * Advances the lane cursors for all self-loops of the specified node.
	 */
	public void rotateNode(Node j) {
		// ringOf creates an empty ring for a node without loops.
		SideRing ring = ringOf(j);

		for (
			Slot q = ring.segments.firstSlot(); q != null; q = q.getPrev()
		) {
			Arc e = (Arc) q.getValue();

			{
				PortConstraint cs = sourceConstraint(e);
				PortConstraint ct = targetConstraint(e);

				int s = mapSide(cs.getSide(), 2);
				int t = mapSide(ct.getSide(), 0);

				switch ((4 + t - s) & 3) {
				case 0:
					ring.sideMiddle(s).nextCursor();

					break;

				case 1:
					ring.sideEnd(s).nextCursor();
					ring.sideStart(t).nextCursor();

					break;

				case 2:
					ring.sideEnd(s).nextCursor();
					// An opposite-side loop also passes the side between its ends, so that side is
					// normalized too.
					ring.normalizeSide((s + 1) & 3);
					ring.sideStart(t).nextCursor();

					break;

				case 3:
					ring.sideStart(s).nextCursor();
					ring.sideEnd(t).nextCursor();

					break;

				}

			}
		}
	}

	/**
	 * Outward unit direction per side index: 0 toward -y, 1 toward +x, 2 toward +y, 3 toward -x.
	 */
	private static final double[] dx = { 0.0D, 1.0D, 0.0D, -1.0D };
	private static final double[] dy = { -1.0D, 0.0D, 1.0D, 0.0D };
	private double gap;

	/**
	 * Sets the gap.
	 */
	public void setGap(double gap) {
		this.gap = gap;
	}

	/**
	 * Determines the locations of the self-end points and the connecting
	 * polyline corner points.
	 */
	public void routeArcs() {
		for (
			NodeIterator nodes = graph.nodeCursor(); nodes.hasNext();
			nodes.next()
		) {
			Node u = nodes.getFirst();
			if (hasRing(u)) {
				SideRing ring = ringOf(u);

				ring.updateCorners(graph.nodeBoxOf(u));
				ring.clearAll();

				EdgeList corners = new EdgeList();

				for (
					Slot q = ring.segments.firstSlot(); q != null;
					q = q.getPrev()
				) {
					Arc e = (Arc) q.getValue();
					corners.clear();

					PortConstraint cs = sourceConstraint(e);
					PortConstraint ct = targetConstraint(e);

					int s = mapSide(cs.getSide(), 2);
					int t = mapSide(ct.getSide(), 0);

					Distance start = null;
					Distance end = null;
					Distance bendStart = null;
					Distance bendEnd = null;

					// A strong end keeps its anchor but is snapped onto the side: east and west
					// sides (odd) take the lane's originX, north and south take its originY.
					boolean xs = cs.isStrong();

					if (xs) {
						start = graph.computeSourceAnchor(e);
						if ((s & 1) == 1) {
							start = new Distance(ring.sideMiddle(s).originX, start.y);
						}
						else
							start = new Distance(start.x, ring.sideMiddle(s).originY);
					}
					else {
						// The lane is picked by the same rotation as in assignArcs, and the point
						// is stored as the edge's source offset.
						switch ((t - s) & 3) {
						case 0:
							Lane s1 = ring.sideMiddle(s);
							start = s1.computePoint(s1.advance(), 0.0D);
							break;
						case 1:
						case 2:
							s1 = ring.sideEnd(s);
							start = s1.computePoint(s1.advance(), 0.0D);
							break;
						case 3:
							s1 = ring.sideStart(s);
							start = s1.computePoint(s1.advance(), 0.0D);
							break;
						}
						graph.setSourceOffset(e, start);

					}

					boolean xt = ct.isStrong();

					if (xt) {
						end = graph.computeTargetAnchor(e);
						if ((t & 1) == 1) {
							end = new Distance(ring.sideMiddle(t).originX, end.y);
						}
						else
							end = new Distance(end.x, ring.sideMiddle(t).originY);
					}
					else {
						switch ((t - s) & 3) {
						case 0:
							Lane s1 = ring.sideMiddle(t);
							end = s1.computePoint(s1.advance(), 0.0D);
							break;
						case 1:
						case 2:
							s1 = ring.sideStart(t);
							end = s1.computePoint(s1.advance(), 0.0D);
							break;
						case 3:
							s1 = ring.sideEnd(t);
							end = s1.computePoint(s1.advance(), 0.0D);
							break;
						}
						graph.setTargetOffset(e, end);

					}

					switch ((4 + t - s) & 3) {
					case 0:
						// On the same side both bends use one cursor value a, so they sit equally
						// far out. Example: s = t = 0, start (10, 0), a = 15 gives bendStart (10,
						// -15).
						Lane s1 = ring.sideMiddle(s);
						double a = s1.nextCursor();
						s1.setCursor(a);
						bendStart = new Distance(start.x + dx[s] * a, start.y + dy[s] * a);

						bendEnd = new Distance(end.x + dx[t] * a, end.y + dy[t] * a);

						break;
					case 1:
						a = ring.sideEnd(s).nextCursor();

						bendStart = new Distance(start.x + dx[s] * a, start.y + dy[s] * a);

						double b = ring.sideStart(t).nextCursor();

						bendEnd = new Distance(end.x + dx[t] * b, end.y + dy[t] * b);

						// One corner joins the two bend points. Example: s = 0, t = 1: the corner
						// takes x from bendEnd and y from bendStart.
						if ((s & 1) == 0) {
							corners.add(new Distance(bendEnd.x, bendStart.y));
						}
						else {
							corners.add(new Distance(bendStart.x, bendEnd.y));
						}

						break;

					case 2:
						// Opposite sides: the loop wraps past side u1, one clockwise step from s,
						// with two corners on a line at that side's normalized offset, horizontal
						// when u1 is even and vertical when odd.
						int u1 = (s + 1) & 3;
						double a2 = ring.sideEnd(s).nextCursor();

						bendStart = new Distance(start.x + dx[s] * a2, start.y + dy[s] * a2);

						double b2 = ring.sideStart(t).nextCursor();

						bendEnd = new Distance(end.x + dx[t] * b2, end.y + dy[t] * b2);

						Lane f = ring.sideStart(u1);
						double y = ring.normalizeSide(u1);
						if ((u1 & 1) == 0) {
							y = f.computeRelativeY(0.0D, y);

							corners.add(new Distance(bendStart.x, y));
							corners.add(new Distance(bendEnd.x, y));
						}
						else {
							double x = f.shiftFromOrigin(0.0D, y);
							corners.add(new Distance(x, bendStart.y));
							corners.add(new Distance(x, bendEnd.y));
						}

						break;

					case 3:
						double a3 = ring.sideStart(s).nextCursor();

						bendStart = new Distance(start.x + dx[s] * a3, start.y + dy[s] * a3);

						double b3 = ring.sideEnd(t).nextCursor();

						bendEnd = new Distance(end.x + dx[t] * b3, end.y + dy[t] * b3);

						if ((s & 1) == 0) {
							corners.add(new Distance(bendEnd.x, bendStart.y));
						}
						else {
							corners.add(new Distance(bendStart.x, bendEnd.y));
						}

						break;
					}

					// Resulting order: bendStart, the corners, bendEnd. These points are appended
					// to the polyline's existing points.
					corners.addFirst(bendStart);
					corners.addLast(bendEnd);

					{
						Polyline line = graph.edgePointsOf(e);

						for (
							Slot qq = corners.firstSlot(); qq != null;
							qq = qq.getPrev()
						) {
							Distance s1 = (Distance) qq.getValue();
							line.addPoint(s1.x, s1.y);

						}
					}
				}
			}
		}
	}

	PortConstraint sourceConstraint(Arc e) {
		PortConstraint cs;

		{
			Attributes attrs = graph.getAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT);
			cs = null;
			if (attrs != null) {
				cs = (PortConstraint) attrs.get(e);
			}
		}

		// A missing or side-0 source constraint is derived from the target constraint; with no
		// usable target constraint it falls back to byte 1, which mapSide turns into side 0.
		if ((cs == null) || (cs.getSide() == 0)) {
			PortConstraint ct;

			{
				Attributes attrs = graph.getAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT);
				ct = null;
				if (attrs == null) {
					return PortConstraint.of((byte) 1);

				}
				ct = (PortConstraint) attrs.get(e);
			}

			if ((ct == null) || (ct.getSide() == 0)) {
				return PortConstraint.of((byte) 1);

			}

			if (ct.isFirst())
				return PortConstraint.of((byte) 8);
			if (ct.isTrailing())
				return PortConstraint.of((byte) 1);
			if (ct.isLast())
				return PortConstraint.of((byte) 4);
			if (ct.isLeading()) {
				return PortConstraint.of((byte) 2);
			}
		}

		return cs;
	}

	PortConstraint targetConstraint(Arc e) {
		PortConstraint ct;

		{
			Attributes attrs = graph.getAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT);
			ct = null;
			if (attrs != null) {
				ct = (PortConstraint) attrs.get(e);
			}
		}

		// Mirror of sourceConstraint, with fallback byte 8, which mapSide turns into side 3.
		if ((ct == null) || (ct.getSide() == 0)) {
			PortConstraint cs;

			{
				Attributes attrs = graph.getAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT);
				cs = null;
				if (attrs == null) {
					return PortConstraint.of((byte) 8);

				}
				cs = (PortConstraint) attrs.get(e);
			}

			if ((cs == null) || (cs.getSide() == 0)) {
				return PortConstraint.of((byte) 8);

			}

			if (cs.isFirst())
				return PortConstraint.of((byte) 8);
			if (cs.isTrailing())
				return PortConstraint.of((byte) 1);
			if (cs.isLast())
				return PortConstraint.of((byte) 4);
			if (cs.isLeading()) {
				return PortConstraint.of((byte) 2);
			}
		}

		return ct;
	}

	/**
	 * Side index for a single-bit code: 1 gives 0, 4 gives 1, 2 gives 2 and 8 gives 3. Any other
	 * value, including 0 or several bits, gives fallback. The indices match the lanes
	 * EdgeLayoutEngine.assignPositions uses for north (0), east (1), south (2) and west (3) ends.
	 */
	static int mapSide(byte bits, int fallback) {
		switch (bits) {
		case 1:
			return 0;
		case 2:
			return 2;
		case 4:
			return 1;
		case 8:
			return 3;
		default:
			return fallback;
		}
	}
}
