/*
 * Animates a graph from its current drawing to a computed layout. start snapshots node positions
 * and sizes and edge endpoints and bends. For each edge it matches the current bends against the
 * layout's points, inserting bends or projecting surplus ones, so that each bend has a fixed
 * offset to travel. Labels whose parameter changes get an AngleInterpolator between their old and
 * target boxes, and each edge-end port gets a temporary geometry while its old one is kept in
 * activeTweens. setProgress blends everything by the fraction; at 1 it installs the layout's label
 * models, calls LayoutUtil.update and rebuilds the ports' geometry from the kept values. The calls
 * must run in the order start, then setProgress, then reset.
 */
package app.overlay;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;

import app.anim.Animation;
import app.config.Logger;
import app.config.PointUtil;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DrawableSource;
import app.layout2.GraphSource;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * The per-node and per-arc arrays are filled in iteration order in start and read back by position
 * in setProgress, so the graph's nodes and arcs must keep the same order and count in between.
 */
final class LayoutAnimator implements Animation {

	/**
	 * All layout lookups go through this wrapper, which is built from the view's graph and the
	 * given layout.
	 */
	final BoundsAwareDelegate layout;

	final EditableValue graph;

	/**
	 * Node x before the animation, indexed by node iteration position; it is blended toward the
	 * layout box's x.
	 */
	double[] startX;

	double[] startY;

	/**
	 * Holds the values that are compared with, and blended toward, the layout box's width; targetY
	 * does the same for the height.
	 */
	double[] targetX;

	double[] targetY;

	boolean[] moved;

	/**
	 * Per arc and per bend, the total displacement the bend travels; setProgress applies it in
	 * steps of the change in fraction.
	 */
	double[][] offsetX;

	double[][] offsetY;

	/**
	 * Used only while start matches points: for one path's point index it holds the matched index
	 * on the other path, or -1.
	 */
	int[][] indexMap;

	/**
	 * Connector start points taken in start; setProgress blends them toward the layout's start
	 * points.
	 */
	Distance[] startPoints;

	Distance[] endPoints;

	Point2D startCenter;

	/**
	 * Target view center, set only when a focus node is given or when fitting to the view.
	 */
	Point2D center;

	long duration;

	/**
	 * Last fraction seen, so setProgress can derive the step that bends move by.
	 */
	double progress;

	/**
	 * Maps each edge-end port to the geometry it had before start, in insertion order; reset sets
	 * it to null.
	 */
	Map activeTweens;

	Coordinate view;

	private final EdgeConfig router;

	boolean animateNodes;

	boolean animateEdges;

	/**
	 * Zoom animation, created only in the fit-to-view branch of start and driven by setProgress.
	 */
	private Animation animation;

	private boolean enabled;

	boolean fitToView;

	Node focusNode;

	boolean centered;

	/**
	 * Scrollbar policies saved by start and put back by reset.
	 */
	int verticalPolicy;

	int horizontalPolicy;

	/**
	 * Duration defaults to 300, and node and edge animation both start enabled.
	 */
	public LayoutAnimator(Coordinate view, DrawableSource layout,
			EdgeConfig router) {
		this.router = router;
		this.graph = view.getGraph();
		this.view = view;
		this.layout = new BoundsAwareDelegate(graph, layout);
		duration = 300;
		enabled = true;
		animateEdges = true;
		animateNodes = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFocusNode(Node focusNode) {
		this.focusNode = focusNode;
	}

	public boolean isFitToView() {
		return fitToView;
	}

	public void setFitToView(boolean fitToDiagram) {
		fitToView = fitToDiagram;
	}

	boolean isAnimateEdges() {
		return animateEdges;
	}

	void setAnimateEdges(boolean animateEdges) {
		this.animateEdges = animateEdges;
	}

	boolean isAnimateNodes() {
		return animateNodes;
	}

	void setAnimateNodes(boolean animateNodes) {
		this.animateNodes = animateNodes;
	}

	/**
	 * Must run before setProgress, because it allocates every array and the port map that
	 * setProgress reads.
	 */
	public void start() {
		startCenter = view.getCenter();
		progress = 0;
		verticalPolicy = view.getVerticalScrollBarPolicy();
		horizontalPolicy = view.getHorizontalScrollBarPolicy();
		BoundsFactory modelFactory;
		{
			int n = 0;
			int nodeCount = graph.nodeCount();
			startX = new double[nodeCount];
			startY = new double[nodeCount];
			targetX = new double[nodeCount];
			targetY = new double[nodeCount];
			moved = new boolean[nodeCount];
			app.layout2.Bounds bounds = new app.layout2.Bounds();
			modelFactory = new BoundsFactory();
			// With node animation off, changed node labels take their new parameter at once and
			// are never interpolated.
			boolean lockNodeLabels = !isAnimateNodes();
			for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it
					.next(), n++) {
				Node node = it.getFirst();
				NodeLayout nl = layout.nodeBoxOf(it.getFirst());
				startX[n] = graph.xOf(node);
				startY[n] = graph.yOf(node);
				targetX[n] = graph.targetXOf(node);
				targetY[n] = graph.targetYOf(node);
				// A node counts as moved when either layout dimension differs from the stored
				// target value; only moved nodes get setTarget calls in setProgress.
				moved[n] = nl.getWidth() != targetX[n]
						|| nl.getHeight() != targetY[n];
				GraphSource[] ls = layout.childNodesOf(node);
				if (ls != null) {
					ConnectionEnd nodeEnd = graph.getNodeEnd(node);
					bounds.setSize(nodeEnd.getWidth(), nodeEnd
							.getHeight());
					bounds.setLocation(nodeEnd.getX(),
							nodeEnd.getY());
					// Labels are paired by slot up to the shorter of the two lists, so extra
					// labels on either side are left alone.
					for (int i = 0, ln = Math.min(nodeEnd.slotCount(), ls.length); i < ln; i++) {
						CanvasLabel label = nodeEnd.labelAt(i);
						if (!equalsNullSafe(label.getParameter(),
								parameterOf(ls[i],node))) {
							if (lockNodeLabels) {
								label.setValue(parameterOf(ls[i],node));
							} else {
								DoubleRect old = label.getBounds();
								Bounds labelSource = new Bounds(old
										.getWidth(), old.getHeight());
								// The interpolator is used only if the label's current model,
								// applied to the node's current box and parameter, reproduces the
								// label's box. Otherwise the animation would start from a place
								// the label is not drawn at.
								if (label.getModel()
										.createLabelBounds(labelSource, bounds,
												label.getParameter())
										.equals(old)) {
									DoubleRect target = ls[i]
											.getOutline()
											.createLabelBounds(labelSource, nl,
													parameterOf(ls[i],node));
									label.setModelAndValue(modelFactory,
											new AngleInterpolator(old,
													target));
								} else {
									label.setValue(parameterOf(ls[i],node));
								}
							}
						}
					}
				}
			}
		}
		{
			int arcCount = graph.arcCount();
			offsetX = new double[arcCount][];
			offsetY = new double[arcCount][];
			indexMap = new int[arcCount][];
			startPoints = new Distance[arcCount];
			endPoints = new Distance[arcCount];
			// The null entry is removed again after the arc loop, so setProgress sees only ports.
			OffsetCalc oc = new OffsetCalc();
			activeTweens = new LinkedHashMap();
			activeTweens.put(null, null);
			boolean lockEdgeLabels = !isAnimateEdges();
			int n = 0;
			java.awt.geom.Rectangle2D.Double edgeBounds = new java.awt.geom.Rectangle2D.Double();
			for (ArcIterator it = graph.arcIterator(); it.hasNext(); it.next(), n++) {
				Arc arc = it.getNode();
				ConnectorBase connector = graph.edgeOf(arc);
				connector.fillBounds(edgeBounds);
				Polyline layoutedEdge = layout.edgePointsOf(arc);
				// This arc's slots stay null; setProgress skips the same arc by the same test.
				if (layoutedEdge == null) {
					Logger.warn("EdgeLayout is null! " + arc);
					continue;
				}
				int segment = connector.segmentCount();
				int vertex = layoutedEdge.pointCount();
				startPoints[n] = connector.startPoint();
				endPoints[n] = connector.endPoint();
				NodePort startSpot = NodePort.forSource(connector);
				// A port shared by several arcs is recorded and replaced only once, using the
				// offset computed for the first such arc.
				if (!activeTweens.containsKey(startSpot)) {
					activeTweens.put(startSpot, startSpot
							.getGeometry());
					startSpot.setGeometry(oc.offsetOf(startPoints[n],
							layoutedEdge.getStart()));
				}
				NodePort endSpot = NodePort.forTarget(connector);
				if (!activeTweens.containsKey(endSpot)) {
					activeTweens.put(endSpot, endSpot
							.getGeometry());
					endSpot.setGeometry(oc.offsetOf(endPoints[n],
							layoutedEdge.getEnd()));
				}
				// The layout has more points than the connector has segments: current points are
				// matched to layout points, and bends are added for layout points left unmatched.
				if (vertex > segment) {

					offsetX[n] = new double[vertex];
					offsetY[n] = new double[vertex];
					indexMap[n] = new int[vertex];
					Arrays.fill(indexMap[n], -1);
					// Map each current point to the nearest point of the target path
					int prev = 0, p = 0;
					for (int ln = connector.pointCount(); p < ln; p++) {
						// The last argument keeps enough layout points after the match for the
						// remaining current points, and prev++ keeps matches strictly increasing.
						// Example: with 5 layout points and 2 current points still to match after
						// this one, the search from index 1 tries only indices 1 and 2.
						prev = findNearestPointIndex(connector.pointAt(p),
								layoutedEdge, prev, ln - p - 1);
						indexMap[n][prev] = p;
						prev++;
					}
					int last = -1;
					// Each gap between matched layout indices is filled with new bends; the call
					// after the loop covers the gap up to the path's end.
					for (int i = 0; i < indexMap[n].length; i++) {
						if (indexMap[n][i] > -1) {
							insertBendPoints(connector, layoutedEdge, n,
									last, i);
							last = i;
						}
					}
					insertBendPoints(connector, layoutedEdge, n, last,
							vertex);

					// Once bends have been inserted, the bend count should equal the layout's
					// point count, so bends and layout points are paired by position.
					int i = 0;
					for (BendCursor it2 = connector.bendCursor(); it2
							.hasNext(); i++) {
						Distance p2 = layoutedEdge.getPoint(i);
						offsetX[n][i] = p2.x
								- it2.bend().getX();
						offsetY[n][i] = p2.y
								- it2.bend().getY();
						it2.next();
					}

					indexMap[n] = null;
				} else {
					// The connector has more bends than the layout has points: each layout point
					// claims its nearest bend, and the bends left over are later slid onto the
					// line between their matched neighbours.
					if (vertex < segment) {

						offsetX[n] = new double[segment];
						offsetY[n] = new double[segment];
						indexMap[n] = new int[segment];
						Arrays.fill(indexMap[n], -1);

						// Map each target point to the nearest current point
						int prev = 0, p = 0;
						for (int ln = vertex; p < ln; p++) {
							Distance point = layoutedEdge
									.getPoint(p);
							prev = findNearestPointIndex(point, connector.asPolyline(),
									prev, ln - p - 1);
							indexMap[n][prev] = p;
							Bend it2 = connector
									.bendAt(prev);
							offsetX[n][prev] = point.getX()
									- it2.getX();
							offsetY[n][prev] = point.getY()
									- it2.getY();
							prev++;
						}
						// Unmatched bends between two matched ones get offsets that project them
						// onto the segment between the matched layout points; the final call
						// covers the bends after the last match.
						int last = -1;
						for (int i = 0; i < indexMap[n].length; i++) {
							if (indexMap[n][i] > -1) {
								insertBendPointsReversed(layoutedEdge,
										connector, n, last, i);
								last = i;
							}
						}
						insertBendPointsReversed(layoutedEdge,
								connector, n, last, connector.pointCount());
					} else {
						// Same counts: bends and layout points pair up one to one.
						offsetX[n] = new double[segment];
						offsetY[n] = new double[segment];

						int i = 0;
						for (BendCursor it2 = connector.bendCursor(); it2
								.hasNext(); i++) {
							Distance p2 = layoutedEdge.getPoint(i);
							offsetX[n][i] = p2.getX()
									- it2.bend().getX();
							offsetY[n][i] = p2.getY()
									- it2.bend().getY();
							it2.next();
						}
					}

				}
				{
					// Unlike node labels, edge labels get an interpolator whenever their parameter
					// changes and animation is on, with no check of the current box.
					Vertex[] vs = layout.edgeArrayOf(arc);
					if (vs != null) {
						for (int i = 0, label = connector.labelCount(), ln = Math
								.min(label, vs.length); i < ln; i++) {
							EdgeLabel edgeLabel = connector
									.edgeLabelAt(i);
							if (!equalsNullSafe(edgeLabel
									.getParameter(), parameterOf(vs[i],arc))) {
								if (lockEdgeLabels) {
									edgeLabel.setModelParameter(parameterOf(vs[i],
											arc));
								} else {
									DoubleRect old = edgeLabel.getBounds();
									Bounds labelSource = new Bounds(old
											.getWidth(), old.getHeight());
									DoubleRect target = vs[i].getLabelStrategy()
											.placeLabel(
													labelSource,
													layoutedEdge,
													layout.nodeBoxOf(arc
															.source()),
													layout.nodeBoxOf(arc
															.target()),
													parameterOf(vs[i],arc));
									edgeLabel.setModelAndValue(
											modelFactory,
											new AngleInterpolator(old,
													target));
								}
							}
						}
					}
				}
			}
			activeTweens.remove(null);
		}
		// Only one view behaviour applies: pan to the focus node, animated zoom to fit, hide
		// scrollbars only, or jump straight to the layout's bounds.
		if (focusNode != null) {
			NodeLayout nl = layout.nodeBoxOf(focusNode);
			center = new Point2D.Double(nl.getX()
					+ nl.getWidth() * 0.5, nl.getY()
					+ nl.getHeight() * 0.5);
		} else if (fitToView) {
			view.setScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			view.refresh();
			Rectangle contentRect = layout.computeBounds();
			// The value returned by route is not used here.
			route(graph, layout, contentRect);
			center = new Point2D.Double(contentRect.getX()
					+ contentRect.getWidth() * 0.5, contentRect
					.getY()
					+ contentRect.getHeight() * 0.5);
			Rectangle2D visibleRect = view.getViewBounds();
			double scale = view.getScale();
			// Measure the scale that shows the whole layout
			view.setViewRect(contentRect);
			double targetScale = view.getScale();

			// Restore original position and size
			view.setViewRect(visibleRect);
			view.setScale(scale);

			// The zoom runs as its own animation and is driven by this animator's setProgress
			// rather than by a timer.
			EdgeEditController controller = new EdgeEditController(view);
			animation = controller.animateTo(targetScale, PointUtil
					.copy(center), duration);
			animation.start();
		} else if (centered) {
			view.setScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			view.refresh();
		} else {
			// In this branch the view is set to the layout bounds at once; nothing about the view
			// is animated.
			Rectangle contentRect = layout.computeBounds();
			if (contentRect != null) {
				route(graph, layout, contentRect);

				// Hide the scrollbars and then show the whole layout
				view.setScrollBarPolicy(
						JScrollPane.VERTICAL_SCROLLBAR_NEVER,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				view.refresh();
				view.setViewRect(contentRect);
			}
		}
	}

	/**
	 * Two nulls count as equal; a null and a non-null value do not.
	 */
	private static boolean equalsNullSafe(Object o1, Object o2) {
		return (o1 == null) ? o1 == o2 : o1.equals(o2);
	}

	/**
	 * Adds bends for layout points prevIndex+1 to pIdx-1, placing each at its projection onto the
	 * segment between the neighbouring matched connector points. -1 and the path's point count
	 * stand for the connector's start and end, shifted by their end offsets.
	 */
	private void insertBendPoints(ConnectorBase ce,
			Polyline layoutedEdge, int n, int prevIndex, int pIdx) {
		if (prevIndex >= pIdx - 1) {
			return;
		}

		Distance p1 = null;
		if (-1 == prevIndex) {
			ConnectionEnd nodeEnd = ce.startEnd();
			p1 = ce.startPoint();
			p1 = new Distance(p1.getX()
					+ nodeEnd.getOffsetX(), p1.getY()
					+ nodeEnd.getOffsetY());
		} else {
			p1 = ce.pointAt(indexMap[n][prevIndex]);
		}
		Distance p2 = null;
		if (layoutedEdge.pointCount() == pIdx) {
			ConnectionEnd nodeEnd = ce.endEnd();
			p2 = ce.endPoint();
			p2 = new Distance(p2.getX()
					+ nodeEnd.getOffsetX(), p2.getY()
					+ nodeEnd.getOffsetY());
		} else {
			p2 = ce.pointAt(indexMap[n][pIdx]);
		}
		// With existing segments and a real right-hand match, new bends go before that matched
		// bend; otherwise, when there are no segments or the gap reaches the path's end, they are
		// appended.
		if (ce.segmentCount() != 0
				&& layoutedEdge.pointCount() != pIdx) {
			Bend it = ce.bendAt(indexMap[n][pIdx]);
			int insertionCount = 0;
			for (int i = prevIndex + 1; i < pIdx; i++) {
				Distance p = interpolatePoint(layoutedEdge
						.getPoint(i), p1, p2);
				Bend it3 = ce.addBend(p.getX(), p
						.getY(), it, 1);
				if (it3 != null) {
					insertionCount++;
				} else {
					// A failed insertion stops the run, so fewer bends than layout points may
					// exist.
					break;
				}
			}
			if (insertionCount > 0) {
				// Shift the indices behind the inserted bends
				int oldIdx = indexMap[n][pIdx];
				for (int i = 0; i < indexMap[n].length; i++) {
					if (indexMap[n][i] >= oldIdx) {
						indexMap[n][i] += insertionCount;
					}
				}
			}
		} else {
			for (int i = prevIndex + 1; i < pIdx; i++) {
				Distance p = interpolatePoint(layoutedEdge
						.getPoint(i), p1, p2);
				if (ce.appendBend(p.getX(), p.getY()) == null) {
					break;
				}
			}
		}
	}

	/**
	 * Here indexMap runs from connector index to layout index. The bends strictly between two
	 * matched bends are not added; their offsets are set so they end on the segment between the
	 * two matched layout points.
	 */
	private void insertBendPointsReversed(Polyline layoutedEdge,
			ConnectorBase ce, int n, int prevIndex, int pIdx) {
		if (prevIndex >= pIdx - 1) {
			return;
		}
		Distance p1 = null;
		if (-1 == prevIndex) {
			// The layout's end points are turned into absolute positions by adding the center of
			// the node's layout box.
			NodeLayout startNl = layout.nodeBoxOf(ce.arc()
					.source());
			p1 = layoutedEdge.getStart();
			p1 = new Distance(p1.getX()
					+ startNl.getX()
					+ startNl.getWidth() * 0.5, p1.getY()
					+ startNl.getY()
					+ startNl.getHeight() * 0.5);
		} else {
			p1 = layoutedEdge.getPoint(indexMap[n][prevIndex]);
		}
		Distance p2 = null;
		if (ce.pointCount() == pIdx) {
			NodeLayout endNl = layout
					.nodeBoxOf(ce.arc().target());
			p2 = layoutedEdge.getEnd();
			p2 = new Distance(p2.getX()
					+ endNl.getX()
					+ endNl.getWidth() * 0.5, p2.getY()
					+ endNl.getY()
					+ endNl.getHeight() * 0.5);
		} else {
			p2 = layoutedEdge.getPoint(indexMap[n][pIdx]);
		}
		for (int i = prevIndex + 1; i < pIdx; i++) {
			Bend it = ce.bendAt(i);
			Distance p = interpolatePoint(it.getX(), it
					.getY(), p1, p2);
			offsetX[n][i] = p.getX() - it.getX();
			offsetY[n][i] = p.getY() - it.getY();
		}
	}

	/**
	 * Returns the index at or after start with the smallest squared distance to startPt, leaving
	 * idx points unscanned at the end. Ties keep the earlier index, and if nothing can be scanned
	 * the result is start.
	 */
	private int findNearestPointIndex(Distance startPt,
			Polyline layoutedEdge, int start, int idx) {
		int minIndex = start, Index = start;
		double minDist = Double.MAX_VALUE;
		int end = layoutedEdge.pointCount();
		while ((Index + idx) < end && Index < end) {
			Distance p = layoutedEdge.getPoint(Index);
			double dx = startPt.getX() - p.getX();
			double dy = startPt.getY() - p.getY();
			double dist = dx * dx + dy * dy;
			if (minDist > dist) {
				minDist = dist;
				minIndex = Index;
			}
			Index++;
		}
		return minIndex;
	}

	/**
	 * Hands the bounds to the router's extendBounds and returns its result.
	 */
	Rectangle2D route(Graph graph, DrawableSource layout, Rectangle2D layoutBounds) {
		return router.extendBounds(graph, layout, layoutBounds);
	}

	/**
	 * Fractions below 1 blend positions; any fraction of 1 or more installs the final state. Bends
	 * move by the change since the last call, so their total shift equals fraction times offset.
	 * Example: offset 10 and fractions 0.3 then 0.8 move a bend by 3 and then by 5, which totals
	 * 8.
	 */
	public void setProgress(double fraction) {
		double oldFraction = progress;
		double deltaFraction = fraction - oldFraction;
		double oldInverse = 1.0 - fraction;
		progress = fraction;
		if (fraction < 1) {
			boolean lockNodeLabels = !isAnimateNodes();
			int n = 0;
			double od, nf;
			for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it
					.next(), ++n) {
				Node node = it.getFirst();
				NodeLayout nl = layout.nodeBoxOf(node);
				ConnectionEnd end = graph.getNodeEnd(node);
				od = oldInverse;
				nf = fraction;
				if (moved[n]) {
					end.setTarget(od
							* targetX[n] + nf * nl.getWidth(),
							od * targetY[n]
									+ nf * nl.getHeight());
				}
				// The origin blends from the start x and y toward the layout box's x and y; at
				// fraction 0 it equals the snapshot.
				end.setOrigin(od * startX[n] + nf
						* nl.getX(), od * startY[n] + nf
						* nl.getY());
				if (!lockNodeLabels) {
					for (int i = 0, slotCount = end.slotCount(); i < slotCount; i++) {
						CanvasLabel label = end.labelAt(i);
						Object parameter = label.getParameter();
						if (parameter instanceof AngleInterpolator) {
							AngleInterpolator interpolator = (AngleInterpolator) parameter;
							interpolator.interpolate(od, nf);
							label.refresh();
						}
					}
				}
			}
			{
				int n2 = 0;
				boolean lockEdgeLabels = !isAnimateEdges();
				for (ArcIterator it = graph.arcIterator(); it.hasNext(); it
						.next(), ++n2) {
					Arc arc = it.getNode();
					Polyline layoutedEdge = layout.edgePointsOf(arc);
					if (layoutedEdge == null) {
						continue;
					}
					ConnectorBase connector = graph
							.edgeOf(arc);
					Distance p1 = layoutedEdge.getStart();
					Distance p = startPoints[n2];
					od = oldInverse;
					nf = fraction;
					// Endpoints are set absolutely from the snapshot, not in steps, so skipped
					// frames do not drift.
					connector.setStart(new Distance(
							od * p.getX() + nf
									* p1.getX(),
							od * p.getY() + nf
									* p1.getY()));
					Distance p2 = layoutedEdge.getEnd();
					Distance p3 = endPoints[n2];
					nf = fraction;
					od = oldInverse;
					connector.setEnd(new Distance(od
							* p3.getX() + nf * p2.getX(),
							od * p3.getY()
									+ nf * p2.getY()));
					int i2 = 0;
					// Relies on the bend count still matching the offset array built in start.
					for (BendCursor it3 = connector
							.bendCursor(); it3.hasNext(); i2++) {
						it3.bend().translate(
								deltaFraction * offsetX[n2][i2],
								deltaFraction * offsetY[n2][i2]);
						it3.next();
					}
					if (!lockEdgeLabels) {
						for (int i = 0, labelCount = connector
								.labelCount(); i < labelCount; i++) {
							EdgeLabel edgeLabel = connector
									.edgeLabelAt(i);
							Object parameter = edgeLabel.getParameter();
							if (parameter instanceof AngleInterpolator) {
								AngleInterpolator interpolator = (AngleInterpolator) parameter;
								interpolator.interpolate(
										oldInverse, fraction);
								edgeLabel.refresh();
							}
						}
					}
				}
			}
			// Each port's temporary geometry is blended with the same weights as the nodes.
			if (!activeTweens.isEmpty()) {
				for (Iterator it = activeTweens.keySet()
						.iterator(); it.hasNext();) {
					NodePort spot = (NodePort) it.next();
					((MatrixTransform) spot.getGeometry())
							.transform(oldInverse,
									fraction);
				}
			}
		} else {
			// Interpolator models are replaced by the layout's real label models and parameters;
			// this happens only when the matching animation flag is on.
			if (isAnimateNodes()) {
				GraphSource[] ls;
				for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it
						.next()) {
					Node node = it.getFirst();
					ls = layout.childNodesOf(node);
					if (ls != null) {
						ConnectionEnd nodeEnd = graph.getNodeEnd(node);
						for (int i = 0, slotCount = Math.min(
								nodeEnd.slotCount(), ls.length); i < slotCount; i++) {
							CanvasLabel label = nodeEnd.labelAt(i);
							label.setModelAndValue(ls[i].getOutline(), parameterOf(ls[i],
									node));
						}
					}
				}
			}
			if (isAnimateEdges()) {
				for (ArcIterator it = graph.arcIterator(); it.hasNext(); it
						.next()) {
					Arc arc = it.getNode();
					Vertex[] vs = layout.edgeArrayOf(arc);
					if (vs != null) {
						ConnectorBase connector = graph
								.edgeOf(arc);
						for (int i = 0, label = connector
								.labelCount(), ln = Math.min(label,
								vs.length); i < ln; i++) {
							EdgeLabel edgeLabel = connector
									.edgeLabelAt(i);
							edgeLabel.setModelAndValue(vs[i].getLabelStrategy(), parameterOf(vs[i],
									arc));
						}
					}
				}
			}

			// LayoutUtil.update is called after labels have their final models and before the
			// ports are rebuilt.
			LayoutUtil.update(graph, layout);

			if (!activeTweens.isEmpty()) {
				Map.Entry entry;
				for (Iterator it = activeTweens.entrySet()
						.iterator(); it.hasNext();) {
					entry = (Map.Entry) it.next();
					NodePort spot = (NodePort) entry.getKey();
					((MatrixTransform) spot.getGeometry())
							.transform(0, 1);
					spot.setGeometry(((NodeProvider) entry.getValue())
							.getWrapper().map(spot.getOwner(),
									spot.getLocation()));
				}
			}
		}
		// Panning follows the fraction directly; for fit-to-view the zoom animation gets the same
		// fraction, and the other modes do nothing per frame.
		if (focusNode != null) {
			view.moveTo(oldInverse * startCenter.getX()
					+ fraction * center.getX(), oldInverse
					* startCenter.getY()
					+ fraction * center.getY());
		} else if (fitToView && animation != null) {
			animation.setProgress(fraction);
		}
	}

	/**
	 * Dropping the port map means setProgress must not be called again until start runs.
	 */
	public void reset() {
		activeTweens = null;
		if (animation != null) {
			animation.reset();
		}
		view.setScrollBarPolicy(verticalPolicy, horizontalPolicy);
		view.updateView();
		view.refresh();
	}

	/**
	 * Projects p1 onto the segment from p2 to p3.
	 */
	private static Distance interpolatePoint(Distance p1,
			Distance p2, Distance p3) {
		return project(p1.getX(), p1
				.getY(), p2.getX(),
				p2.getY(), p3.getX(), p3
						.getY());
	}

	private static Distance interpolatePoint(double x,
			double y, Distance p2, Distance p3) {
		return project(x, y, p2.getX(), p2
				.getY(),
				p3.getX(), p3.getY());
	}

	public boolean isCentered() {
		return centered;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}
	/**
	 * The point of the segment from (x1, y1) to (x2, y2) that is nearest to (x, y).
	 */
	private static Distance project(double x, double y, double x1, double y1,
			double x2, double y2) {
		// t is the clamped position along the segment, and a zero-length segment gives its first
		// point. Example: (4,3) on (0,0)-(10,0) gives t 0.4 and returns (4,0); (15,2) gives 1.5,
		// which is clamped to 1 and returns (10,0).
		double dx = x2 - x1, dy = y2 - y1, l = dx * dx + dy * dy;
		double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / l));
		return new Distance(x1 + t * dx, y1 + t * dy);
	}
	/**
	 * The model parameter of a node label of the layout: its model's value for the label's box
	 * and the node's box in the layout, or null for a label without model.
	 */
	private Object parameterOf(GraphSource label, Node node) {
		return label.getOutline() == null ? null : label.getOutline().toLabelValue(label.getLabelModel(), layout.nodeBoxOf(node));
	}

	/**
	 * The model parameter of an edge label of the layout, for the edge's path and its nodes' boxes
	 * in the layout, or null for a label without model.
	 */
	private Object parameterOf(Vertex label, Arc arc) {
		return label.getLabelStrategy() == null ? null : label.getLabelStrategy().computePolarData(label.getLabelModel(), layout.edgePointsOf(arc),
				layout.nodeBoxOf(arc.source()), layout.nodeBoxOf(arc.target()));
	}
}
