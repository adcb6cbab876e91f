/*
 * Keeps one NodeInfo record per node in nodeInfos and follows its forward, backward or both
 * pointers to build chains and paths and to find where two chains meet. It then routes arcs in two
 * ways. layoutBundles marks the arcs whose LayoutMetrics report bundled and hands them to a
 * BundleEdgeLayouter. routeBundles asks subclasses for control points, turns them into a quadratic
 * Bézier or uniform cubic B-spline, trims and thins that curve, and writes it as bends. graph,
 * context and nodeInfos must be set before these methods run, and every node that is walked needs
 * a NodeInfo.
 */
package graph.layout.labels;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.config.IntMaps;
import app.layout2.BundleEdgeLayouter;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutMetrics;
import app.layout2.LayoutSettings;
import app.layout2.Polyline;
import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Interval;

abstract class BundleLayouterBase implements CoreLayouter{
			
	static final Object EDGE_BUNDLING_KEY = "y.layout.circular.BundleLayouter.EDGE_BUNDLING_DPKEY";
	
	/**
	 * Side selectors for nextNode: SIDE_FORWARD follows getForward, SIDE_BACKWARD follows
	 * getBackward, and any other value, SIDE_BOTH included, follows getBoth.
	 */
	protected static final byte SIDE_FORWARD = 0;
	protected static final byte SIDE_BACKWARD = 1;
	protected static final byte SIDE_BOTH = 2;
	
	/**
	 * Maps each node to its NodeInfo; getNodeInfo casts the stored value, so any other type stored
	 * here throws ClassCastException on read.
	 */
	protected IntMap nodeInfos;
	
	protected LayoutGraph graph;
	protected LayoutSettings context;

	static LayoutGraph graphOf(BundleLayouterBase layouter) {
		return layouter.graph;
	}

	/**
	 * Only the source is tested: an arc counts as bundled when its source has a NodeInfo of depth
	 * 0.
	 */
	protected boolean isBundled(Arc arc) {
		return isLeaf(arc.getSource());
	}
	
	protected boolean isLeaf(Node node) {
		return getNodeInfo(node) != null && getNodeInfo(node).getDepth() == 0;
	}

	/**
	 * Returns v when v's chain holds only v, else w when w's chain holds only w, else the first
	 * node of v's chain, walking out from v, that lies in w's chain; forward mode also accepts a
	 * node whose parent lies there. Returns null if none match. Example in both mode: chainV
	 * [v,a,b] and chainW [w,c,b] give b.
	 */
	protected Node findBundleAnchor(Node v, Node w, byte side) {
		Node anchor = null;
		Bundle chainV = null;
		Bundle chainW = null;
		if (side == SIDE_FORWARD) {
			chainV = collectChain(v, SIDE_FORWARD);
			chainW = collectChain(w, SIDE_BACKWARD);

			// With Flags.ABORT set, the forward case uses the both-pointer chains, as the other
			// sides do.
			if (Flags.ABORT) {
				chainV = collectChain(v, SIDE_BOTH);
				chainW = collectChain(w, SIDE_BOTH);
			}
		} else {
			chainV = collectChain(v, SIDE_BOTH);
			chainW = collectChain(w, SIDE_BOTH);
		}
		HashSet chainWSet = new HashSet(chainW);
		if (chainV.size() == 1)
			anchor = v;
		else if (chainW.size() == 1)
			anchor = w;
		else {
			for (Iterator iterator = chainV.iterator(); iterator.hasNext();) {
				Node currentNode = (Node) iterator.next();
				if (side == SIDE_FORWARD) {
					// The current node must have a NodeInfo here, or getParent is called on null.
					if (chainWSet.contains(getNodeInfo(currentNode)
							.getParent())
							|| chainWSet.contains(currentNode)) {
						anchor = currentNode;
						break;
					}
				} else {
					if (chainWSet.contains(currentNode)) {
						anchor = currentNode;
						break;
					}
				}
			}
		}
		return anchor;
	}	
	
	protected void initNodeInfos() {
		
		// Every node gets a fresh NodeInfo(1), replacing any earlier record; nodeInfos must
		// already exist.
		for (NodeIterator iterator = graph.nodeIterator(); iterator.valid(); iterator.next()) {
			Node node = iterator.node();
			NodeInfo ni = new NodeInfo(1);
			nodeInfos.set(node, ni);
		}
	}
	
	/**
	 * The chain starts with v and follows the chosen pointer until it is null; the pointers must
	 * end, as a cycle of them would never stop the loop.
	 */
	protected Bundle collectChain(Node v, byte side) {
		Bundle chain = new Bundle();
		chain.add(v);
		Node n = nextNode(v, side);
		while (n != null) {
			chain.add(n);
			n = nextNode(n, side);
		}
		return chain;
	}
	
	private Node nextNode(Node node, byte side) {
		NodeInfo ni = getNodeInfo(node);
		if (side == SIDE_FORWARD)
			return ni.getForward();
		else if (side == SIDE_BACKWARD)
			return ni.getBackward();
		else
			return ni.getBoth();
	}	
	
	protected NodeInfo getNodeInfo(Node node) {
		return (NodeInfo) nodeInfos.get(node);
	}

	protected void setNodeInfo(Node node, NodeInfo ni) {
		nodeInfos.set(node, ni);
	}

	
	/**
	 * Both u and v are included in the path; v must be reachable from u along the chosen side,
	 * because a null pointer reached before v fails at n.equals.
	 */
	protected Bundle collectPath(Node u, Node v, byte side) {
		Bundle path = new Bundle();
		boolean done = false;
		Node n = u;
		while (!done) {
			path.add(n);
			if (n.equals(v))
				done = true;
			else
				n = nextNode(n, side);
		}
		return path;
	}
	
	/**
	 * Runs the iterator to its end, marking each arc whose metrics report bundled. Only when at
	 * least one arc is marked does it register the map under a fresh key, run the edge layouter
	 * with spacing radius, and detach the key again.
	 */
	protected void layoutBundles(LayoutGraph layoutGraph, ArcIterator arcIterator, double radius) {		
		BundleEdgeLayouter bl = new BundleEdgeLayouter();
		bl.setSpacing(radius);
		Object key = bl.createKey();
		CapacityMap bundledArcs = IntMaps.newMapView();
		boolean abc = false;
		while (arcIterator.valid()) {
			Arc a = arcIterator.current();
			if (getBundleInfo(layoutGraph, a).isBundled()) {
				bundledArcs.set(a, true);
				abc = true;
			}				
			arcIterator.next();			
		}
		if(abc) {
			layoutGraph.addDataProvider(key, bundledArcs);
			bl.doLayout(layoutGraph);
			// Drops the temporary provider so it does not stay attached to the graph after this
			// call.
			layoutGraph.removeAttribute(key);
		}		
	}
	
	/**
	 * Subclasses supply the control polygon; buildSmoothCurve needs at least three points to
	 * produce any curve.
	 */
	protected abstract Distance[] computeControlPoints(Arc arc, double radius, boolean useCurvedLinks); 	

	/**
	 * Rewrites the bends of every arc in the cycle. The first and last curve points are skipped,
	 * so only interior points become bends; fewer than three control points yield an empty curve
	 * and leave the arc with no bends.
	 */
	protected void routeBundles(LayoutGraph layoutGraph, NodeList cycle) {
		if (cycle == null || cycle.isEmpty() ) return;

		ArcIterator arcIt = cycle.newCursor();
		while (arcIt.valid()) {
			Arc a = arcIt.current(); 
			LayoutMetrics bti = getBundleInfo(layoutGraph, a);
			
			Distance[] points = computeControlPoints(a, context.getSpacing(), bti.isSmooth());
			Polyline bp = layoutGraph.getPolyline(a);
			bp.clear();
			ArrayList curve = buildSmoothCurve(points);

			for (int i = 1; i < curve.size() - 1; i++) {
				Distance p = (Distance) curve.get(i);
				bp.addPoint(p.x, p.y);
			}
			arcIt.next();
		}
	}

	
	/**
	 * The fallback builds a fresh LayoutMetrics from the context defaults on every call, so
	 * changes made to it are not kept.
	 */
	private LayoutMetrics getBundleInfo(LayoutGraph layoutGraph, Arc a) {		
		Attributes typeDP = layoutGraph.getDataProvider(LayoutSettings.BUNDLE_KEY);
		if (typeDP != null) {
			Object val = typeDP.get(a);
			if (val != null)
				return (LayoutMetrics) val;
		}
		return new LayoutMetrics(context.getDefaultMetrics());
	}

	private static Distance quadraticPoint(Distance[] points, double t) {

		// Quadratic Bézier (1-t)²P0 + 2(1-t)tP1 + t²P2: t=0 gives P0, t=1 gives P2, and t=0.5
		// gives 0.25P0 + 0.5P1 + 0.25P2.
		double x = (1 - t) * (1 - t) * points[0].x + 2 * (1 - t) * t * points[1].x + t * t * points[2].x;
		double y = (1 - t) * (1 - t) * points[0].y + 2 * (1 - t) * t * points[1].y + t * t * points[2].y;
		return new Distance(x, y);
	}

	// Evaluates a uniform cubic B-spline segment at t.
	private static Distance cubicPoint(Distance[] points, double t) {		
		double[][] p1 = new double[][] { { Math.pow(t, 3), Math.pow(t, 2), t, 1 } };
		// Basis matrix, later divided by 6. At t=0 the point is (P0+4P1+P2)/6 and at t=1 it is
		// (P1+4P2+P3)/6; with x values 0, 6, 12 and 18 these give 6 and 12.
		double[][] p2 = new double[][] { { -1, 3, -3, 1 }, { 3, -6, 3, 0 }, { -3, 0, 3, 0 }, { 1, 4, 1, 0 } };
		double[][] b1 = new double[][] { { points[0].x }, { points[1].x }, { points[2].x }, { points[3].x } };
		double[][] b2 = new double[][] { { points[0].y }, { points[1].y }, { points[2].y }, { points[3].y } };

		double x = multiplyMatrix(multiplyMatrix(p1, p2), b1)[0][0] / 6;
		double y = multiplyMatrix(multiplyMatrix(p1, p2), b2)[0][0] / 6;
		return new Distance(x, y);
	}

	/**
	 * Plain row-by-column product; the column count of a must equal the row count of b, and this
	 * is not checked.
	 */
	private static double[][] multiplyMatrix(double a[][], double b[][]) {
		double product[][] = new double[a.length][b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b[0].length; j++) {
				product[i][j] = 0;
				for (int k = 0; k < a[0].length; k++)
					product[i][j] += a[i][k] * b[k][j];
			}
		return product;
	}

	/**
	 * Drops the later point of any neighbouring pair closer than threshold and restarts the scan
	 * after each removal, so spacing is checked again against the surviving point. The list is
	 * changed in place.
	 */
	private static ArrayList removeNearPoints(ArrayList points, double threshold) {
		boolean done = false;
		while (!done) {
			boolean performedRemove = false;
			for (int i = 0; i < points.size() - 1 && !performedRemove; i++) {
				Distance p1 = (Distance) points.get(i);
				Distance p2 = (Distance) points.get(i + 1);
				if (p1.distanceTo(p2) < threshold) {
					points.remove(i + 1);
					performedRemove = true;
				}
			}
			if (!performedRemove)
				done = true;
		}
		return points;
	}

	// Removes the points lying closer than the threshold to the first and to the last point.
	private static void trimEnds(ArrayList points, double threshold) {
		// Lists under three points are left as they are. The front loop stops at the first point
		// at least threshold from the first point, and a point at exactly threshold is kept. The
		// second size check stops the tail pass on a list already cut below three.
		if (points.size() < 3)
			return;
		int comp = -1;
		Iterator iterator = points.iterator();
		Distance first = (Distance) iterator.next();
		while (iterator.hasNext() && comp < 0) {
			Distance p2 = (Distance) iterator.next();
			double distance = first.distanceTo(p2);
			comp = (distance < threshold) ? -1 : (distance == threshold) ? 0 : 1;
			if (comp < 0)
				iterator.remove();
		}
		if (points.size() < 3)
			return;
		ListIterator listIterator = points.listIterator(points.size());
		Distance last = (Distance) listIterator.previous();
		// The previous() inside the condition consumes each point; the loop ends on the first
		// point at least threshold from the last, and that point is not removed.
		while (listIterator.hasPrevious() && last.distanceTo((Distance) listIterator.previous()) < threshold) {
			listIterator.remove();
		}
	}

	// Splits recursively at the point with the largest angle until no angle exceeds the threshold.
	private static ArrayList subdivide(ArrayList points, int startIndex, int endIndex, float threshold) {
		// The split point appears twice in the result, as the end of the first half and the start
		// of the second. Example: if the largest angle over indices 0..10 is at 5 and both halves
		// then stay below threshold, the result is [p0, p5, p5, p10].
		int splitpoint = startIndex;
		float splitpointAngle = 0f;
		int comp;
		ArrayList subdivided = new ArrayList();
		for (int i = startIndex + 1; i < endIndex; i++) {
			Distance currentPoint = (Distance) points.get(i);
			Distance startPoint = (Distance) points.get(startIndex);
			Distance endPoint = (Distance) points.get(endIndex);
			float currentAngle = (float) Geometry.angleAt(currentPoint.x, currentPoint.y, startPoint.x, startPoint.y, endPoint.x, endPoint.y);
			comp = (currentAngle > splitpointAngle) ? 1 : (currentAngle == splitpointAngle) ? 0 : -1;
			if (comp > 0) {
				splitpointAngle = currentAngle;
				splitpoint = i;
			}
		}
		comp = (splitpointAngle > threshold) ? 1 : (splitpointAngle == threshold) ? 0 : -1;
		if (comp > 0) {
			ArrayList firstHalfSub = subdivide(points, startIndex, splitpoint, threshold);
			ArrayList secondHalfSub = subdivide(points, splitpoint, endIndex, threshold);
			subdivided.addAll(firstHalfSub);
			subdivided.addAll(secondHalfSub);
		} else {
			subdivided.add(points.get(startIndex));
			subdivided.add(points.get(endIndex));
		}
		return subdivided;
	}

	/**
	 * Starts from start when the angle from start to end is at most π, otherwise from end (always
	 * from end under Flags.ABORT), and rotates by half that angle plus ratioAngle(offset).
	 * Example: an angle of π/2 rotates start by π/4 + ratioAngle(offset).
	 */
	static Interval arcMidpoint(Interval start, Interval end, double offset) {
		Interval arc;
		double arcAngle;
		if (Interval.angleBetween(start, end) <= Math.PI) {
			arcAngle = Interval.angleBetween(start, end);
			arc = start;
			if (Flags.ABORT) {
				arc = end;
				arcAngle = Interval.angleBetween(end, start);
			}
		} else {
			arc = end;
			arcAngle = Interval.angleBetween(end, start);
		}
		arc = arc.rotate(arcAngle / 2 + Geometry.ratioAngle(offset));
		arc.normalize();
		return arc;
	}

	/**
	 * Advances the given iterator. Two nodes give the midpoint of their centers. With three or
	 * more, only the first three centers are used, passing the midpoints and unit directions of AB
	 * and BC to Geometry.intersection.
	 */
	static Distance makeCurve(NodeIterator nodes, LayoutGraph layoutGraph) {
		if (nodes.size() < 2)
			return null;

		if (nodes.size() == 2) {
			Distance nodeA = layoutGraph.getCenter(nodes.node());
			nodes.next();
			return Distance.midpoint(nodeA, layoutGraph.getCenter(nodes.node()));
		}
		Distance nodeA = layoutGraph.getCenter(nodes.node());
		nodes.next();
		Distance nodeB = layoutGraph.getCenter(nodes.node());
		nodes.next();
		Distance nodeC = layoutGraph.getCenter(nodes.node());
		Distance midAB = Distance.midpoint(nodeA, nodeB);
		Interval midAB_B = Interval.unit(new Interval(nodeA, nodeB));
		Distance midBC = Distance.midpoint(nodeB, nodeC);
		Interval midBC_B = Interval.unit(new Interval(nodeB, nodeC));
		return Geometry.intersection(midAB, midAB_B, midBC, midBC_B);

	}

	/**
	 * Blends each interior point with its evenly spaced place on the straight line between the two
	 * end points; smoothness 1 keeps the points and 0 flattens them. Example: ends (0,0) and
	 * (10,0) with middle (5,8) at 0.5 give (5,4). An empty list throws.
	 */
	static Distance[] smoothPoints(ArrayList points, double smoothness) {
		Distance[] smoothPoints = new Distance[points.size()];
		int idx_end = points.size() - 1;
		smoothPoints[0] = (Distance) points.get(0);
		smoothPoints[idx_end] = (Distance) points.get(idx_end);
		for (int i = 1; i < idx_end; i++) {
			Distance p = (Distance) points.get(i);
			double dx = smoothness * p.x + (1 - smoothness) * (smoothPoints[0].x + ((double) i / idx_end) * (smoothPoints[idx_end].x - smoothPoints[0].x));
			double dy = smoothness * p.y + (1 - smoothness) * (smoothPoints[0].y + ((double) i / idx_end) * (smoothPoints[idx_end].y - smoothPoints[0].y));
			smoothPoints[i] = new Distance(dx, dy);
		}
		return smoothPoints;
	}

	static ArrayList buildSmoothCurve(Distance[] controlPoints) {
		ArrayList curve = new ArrayList();
		int numControlPoints = controlPoints.length;
		if (controlPoints.length < 3)
			return curve;
		if (controlPoints.length == 3) {
			// Samples t from 0 in steps of 0.01 while t ≤ 1.
			for (double t = 0; t <= 1; t += 0.01) {
				curve.add(quadraticPoint(controlPoints, t));
			}
			trimEnds(curve, 5);
			return subdivide(curve, 0, curve.size() - 1, 1);
		}

		// The first three window slots all hold the first control point, so the first segment
		// starts exactly there: (P0+4P0+P0)/6 = P0.
		Distance[] con = new Distance[4];
		for (int a = 0; a < con.length - 1; a++) {
			con[a] = controlPoints[0];
		}
		Distance p1 = con[0];
		Distance result = null;
		// The index runs two past the last control point and repeats it, so the last segment ends
		// on it. Each segment appends its start and ten samples at t = 0.1…1.0, so segment joins
		// are duplicated; four control points give 5 segments and 55 points.
		for (int i = 1; i < controlPoints.length + 2; i++) {
			if (i < numControlPoints)
				con[con.length - 1] = controlPoints[i];
			else
				con[con.length - 1] = controlPoints[numControlPoints - 1];
			curve.add(p1);
			for (double t = 1.0; t <= 10; t++) {
				result = cubicPoint(con, t / 10);
				curve.add(result);
			}
			p1 = result;
			// Slides the four-point window one control point forward.
			con[0] = con[1];
			con[1] = con[2];
			con[2] = con[3];
		}
		trimEnds(curve, 5.0);
		return subdivide(curve, 0, curve.size() - 1, 1.0f);
	}

	static Distance computeEntryPoint(LayoutGraph graph, Node u, Node v, double width, double height, double length) {
		Distance o = graph.getCenter(u);
		Distance p2 = graph.getCenter(v);
		// Half the smaller of width and height sets the length of the horizontal reference vector,
		// before normalize and setLength replace that length.
		double max = Math.min(width, height) / 2;
		Distance p3 = new Distance(o.x + max, o.y);
		Interval vec1 = new Interval(p3, o);
		Interval vec2 = new Interval(p2, o);
		// Turns the reference vector by its angle to the vector from v's center to o; the entry
		// point lies length away from u's center along the result.
		vec1 = vec1.rotate(Interval.angleBetween(vec1, vec2));
		vec1.normalize();
		vec1.setLength(length);
		return new Distance(o.x + vec1.getDx(), o.y + vec1.getDy());
	}

}
