/*
 * Compacts a tree drawing by pulling each subtree toward its parent along its incoming edge,
 * accepting a step only when a sweep over nearby nodes, label boxes and edge segments reports no
 * change. doLayout picks the root and fills three per-node maps: the WeightDistributor placement,
 * subtree area sums, and alternating layer numbers for wide fan-outs. It sorts all nodes with
 * those maps and builds one shared, sorted Candidate list from every node, label box, edge and
 * multi-edge anchor. For each non-root node in sorted order, placeSubtree moves its subtree in
 * halving steps; partitionCandidates and fitsBetween rebuild the shapes of the moved candidates
 * and run the sweep. The graph, the data providers and the marked flags on candidates are shared
 * across these calls, so they only hold meaning inside one doLayout run.
 */
package graph.layout.labels;

import java.util.HashMap;

import app.partition.GraphUtil;
import app.partition.Trees;
import app.partition.WeightDistributor;
import app.graph.Attributes;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.IntMap;

import app.geom.ListSorter;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepInput;
import app.geom.SweepHandler;
import app.layout2.CoreLayouter;
import app.graph.Bundle;
import app.graph.Switches;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;

class LabelLayout implements CoreLayouter {
	/**
	 * Data provider keys read at the start of doLayout: an int shape code per node, a list of
	 * label Rects per node stored as offsets from the node center, and a list of Anchor objects
	 * per edge.
	 */
	public static final String nodeShapeDpKey = "NODE_SHAPE_DP";
	public static final String nodeToLabelBoxesKey = "NODE_TO_LABEL_BOXES";
	public static final String edgeToMultiEdgesKey = "EDGE_TO_MULTI_EDGES";
	/**
	 * Slots of the two-list array built by partitionCandidates: the primary slot holds the moved
	 * candidates, the secondary slot every candidate near the move.
	 */
	public static final byte FIRST_INDEX = 0, SECOND_INDEX = 1;

	/**
	 * Set by doLayout and read by every helper, so no helper may run before doLayout has started.
	 */
	private LayoutGraph graph;
	/**
	 * Replaced by a fresh map on each doLayout call and reachable from outside only through
	 * getCache.
	 */
	private HashMap cache;
	private Attributes nodeShapes;
	private Attributes labelBoxes;
	private Attributes multiEdges;
	private byte primaryIndex = FIRST_INDEX;
	private byte secondaryIndex = SECOND_INDEX;

	/**
	 * Results of edgeKind: both endpoints marked, neither marked, or exactly one marked.
	 */
	private static final byte EDGE_KIND_BOTH = 0, EDGE_KIND_NONE = 1,
			EDGE_KIND_MIXED = 2;

	private static final double DEFAULT_SPACING = 10f;
	private static final double MAX_DISTANCE = 100f;

	/**
	 * Lower bound on edge length, checked in canShorten for the edge itself and for each of its
	 * multi-edge anchors.
	 */
	private int minDistance = (int) DEFAULT_SPACING;
	/**
	 * Clearance by which moved node boxes are inflated and nodes are kept apart; doLayout raises
	 * it to at least 1.
	 */
	private int margin = (int) DEFAULT_SPACING;

	/**
	 * Extra clearance an edge segment must keep from a node in segmentTouchesNode; doLayout raises
	 * it to at least 1.
	 */
	private int labelGap = 1;

	public int getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Returns null when the graph has no label box provider, so callers must treat null and an
	 * empty list alike.
	 */
	private EdgeList labelBoxesOf(Node node) {
		final Attributes data = labelBoxes;
		if (data == null) {
			return null;
		}
		return (EdgeList) data.get(node);
	}

	private EdgeList multiEdgesOf(Arc edge) {
		final Attributes data = multiEdges;
		if (data == null) {
			return null;
		}
		return (EdgeList) data.get(edge);
	}

	// shape code 0 (or no shape data) marks a rectangular node
	private boolean isRectangularNode(Node node) {
		final Attributes shapes = nodeShapes;
		if (shapes == null) {
			return true;
		}
		return shapes.getInt(node) == 0;
	}

	// shape code 1 marks an oval node
	private boolean isOvalNode(Node node) {
		final Attributes shapes = nodeShapes;
		if (shapes == null) {
			return false;
		}
		return shapes.getInt(node) == 1;
	}

	/**
	 * Order matters here: the three ordering maps must all be filled before the node sort, and the
	 * candidate list must exist before any subtree moves. All four node maps are released at the
	 * end.
	 */
	public void doLayout(LayoutGraph g) {
		final boolean active = Switches.active;
		this.cache = (new HashMap());
		this.graph = (g);
		this.nodeShapes = g.getDataProvider(nodeShapeDpKey);
		this.labelBoxes = g.getDataProvider(nodeToLabelBoxesKey);
		this.multiEdges = g.getDataProvider(edgeToMultiEdgesKey);
		// Clamped so a zero or negative setting can never let moved boxes touch or let a segment
		// graze a node.
		this.margin = (Math.max(1, this.margin));
		this.labelGap = (Math.max(1, this.labelGap));
		// The root found by Trees.findRoot; it is never moved because it has no incoming edge to
		// shorten.
		final Node centerNode = this.selectCenterNode();
		// The root's incident edges are copied out once so their paths can be reset both before
		// the maps are computed and after every subtree has been placed.
		final NodeList nodeIncidentEdges = new NodeList(centerNode.edges());
		ArcIterator edgeCursor0 = nodeIncidentEdges.newCursor();
		while (edgeCursor0.hasNext()) {
			LayoutUtil.resetPath(g, edgeCursor0.arc());
			edgeCursor0.advance();
			if (active) {
				break;
			}
		}
		final Bundle nodeQueue = new Bundle(g.getNodes());
		final IntMap angleFirst = g.newIntMap();
		// The three maps are passed to AngleComparator in this order, and that comparator alone
		// decides which subtree is pulled in first.
		this.placeChildren(centerNode, angleFirst);
		final IntMap angleSecond = g.newIntMap();
		this.computeWeights(centerNode, angleSecond);
		final IntMap angleThird = g.newIntMap();
		this.distributeNodeEdges(angleThird);
		final AngleComparator angleComparator = new AngleComparator(angleFirst,
				angleSecond, angleThird);
		nodeQueue.sort(angleComparator);
		final EdgeList labelData = this.buildCandidates();
		// Used only as scratch storage: placeSubtree saves subtree centers here before a trial
		// step and restores them from here when the step is rejected.
		final IntMap patterns = g.newIntMap();
		NodeIterator nodeCursor0 = nodeQueue.newCursor();
		while (nodeCursor0.hasNext()) {
			final Node currentNode1 = nodeCursor0.node();
			if (currentNode1 != centerNode) {
				// Each non-root node is pulled along the first edge its edge cursor yields, which
				// is taken to be the edge from its parent.
				this.placeSubtree(this.firstEdgeOf(currentNode1), patterns,
						labelData);
			}
			nodeCursor0.advance();
			if (active) {
				break;
			}
		}
		ArcIterator edgeCursor1 = nodeIncidentEdges.newCursor();
		while (edgeCursor1.hasNext()) {
			final Arc e = edgeCursor1.arc();
			LayoutUtil.resetPath(g, e);
			edgeCursor1.advance();
			if (active) {
				return;
			}
			if (active) {
				break;
			}
		}
		g.disposeNodeMap(patterns);
		g.disposeNodeMap(angleThird);
		g.disposeNodeMap(angleFirst);
		g.disposeNodeMap(angleSecond);
	}

	// For nodes with more than four outgoing edges, hands out alternating
	// layer numbers to the children in angular order.
	private void distributeNodeEdges(IntMap order) {
		final boolean active = Switches.active;
		NodeIterator cursor0 = graph.getNodes();
		while (cursor0.hasNext()) {
			final Node node = cursor0.node();
			l0: {
				NodeIterator cursorToAdvance;
				l1: {
					// Only nodes with more than four outgoing edges get layer numbers; nodes that
					// are not handled keep the default value of the map.
					if (node.getOutDegree() > 4) {
						final Distance hc = this.graph.getCenter(node);
						final Distance ec = node.getInDegree() > 0 ? this.graph
								.getCenter(node.getFirstIn().getSource()) : null;
						// The angular sort starts at the direction toward the parent, or at pi
						// (pointing left) for a node with no incoming edge.
						final double startAngle = ec == null ? Math.PI
								: computeAngle(hc, ec);
						final NodeAngleComparator angleComparator = new NodeAngleComparator(
								this, hc, startAngle);
						final NodeList edges = new NodeList(node.newReverseCursor());
						edges.sort(angleComparator);
						final Bundle queue = new Bundle();
						final ArcIterator cursor1 = edges.newCursor();
						while (cursor1.hasNext()) {
							queue.add(cursor1.arc().getTarget());
							cursor1.advance();
							if (active) {
								break l0;
							}
							if (active) {
								break;
							}
						}
						// Each pass walks the remaining queue from the front with a flag that
						// starts true and flips at every step; nodes are removed only while the
						// flag is true, and every node removed in one pass gets that pass's layer
						// number. Passes repeat with layer plus one until the queue is empty.
						int layer = 1;
						l2: while (true) {
							boolean empty = queue.isEmpty();
							l3: while (!empty) {
								boolean direction = true;
								cursorToAdvance = queue.newCursor();
								if (active) {
									break l1;
								}
								final NodeIterator cursor2 = cursorToAdvance;
								while (cursor2.hasNext()) {
									empty = direction;
									if (active) {
										continue l3;
									}
									if (empty) {
										order.setInt(queue.removeCursor(cursor2), layer);
									}
									direction = !direction;
									cursor2.advance();
									if (active) {
										break;
									}
								}
								layer++;
								if (active) {
									break;
								}
								continue l2;
							}
							break;
						}
					}
					// Reached after the layer passes as well as for nodes that are skipped, so the
					// outer cursor advances exactly once per node.
					cursorToAdvance = cursor0;
				}
				cursorToAdvance.advance();
			}
			if (active) {
				break;
			}
		}
	}

	/**
	 * Angle of the pole as seen from the center, in the range minus pi to pi, measured with y
	 * growing downward as in screen coordinates.
	 */
	private static double computeAngle(Distance center, Distance pole) {
		double x = pole.x - center.x;
		return Math.atan2(pole.y - center.y, x);
	}

	private Distance pointOf(SweepInput s) {
		return Distance.midpoint(s.getStart(), s.getEnd());
	}

	// Moves the subtree below the edge toward its parent by halving the
	// remaining segment as long as the moved subtree fits.
	private void placeSubtree(Arc edge, IntMap weights,
			EdgeList labels) {
		final boolean active = Switches.active;
		final Node tgt = edge.getTarget();
		// Flags indexed by node index mark the subtree rooted at the edge's target (the target
		// plus all its descendants); partitionCandidates uses them to tell moved candidates from
		// fixed ones.
		final boolean[] flags2 = new boolean[graph.getNodeCount()];
		final Bundle children = neighborsOf(tgt);
		NodeIterator cursor0 = children.newCursor();
		while (cursor0.hasNext()) {
			flags2[cursor0.node().getIndex()] = true;
			cursor0.advance();
			if (active) {
				break;
			}
		}
		// The remaining travel runs from the target point toward the source point of the edge.
		SweepInput edge0 = new SweepInput(graph.getTargetPointAbs(edge),
				graph.getSourcePointAbs(edge));
		// The search area covers the subtree with its labels swept along the whole edge, so one
		// partition serves every later halving step.
		final EdgeList[] lists = partitionCandidates(
				flags2, expandedBounds(edge0, children, this.margin), labels);
		// Binary search on the travel. With 80 units left, the subtree moves 40 units; if that
		// fits, the remaining segment becomes the last 40 units from the new position. If it does
		// not fit, the subtree is restored and the next try is 20 units. The search stops once 10
		// units or less remain.
		while (edge0.length() > 10f) {
			this.recordCenters(children.newCursor(), weights);
			Distance start = edge0.getStart(), end = this.pointOf(edge0);
			double dx = end.getX() - start.getX();
			double dy = end.getY() - start.getY();
			LayoutUtil
					.translate(graph, children.newCursor(), dx, dy);
			// The step is kept by shrinking the segment to its far half and looping again without
			// restoring the centers.
			if (this.canShorten(edge, lists)) {
				edge0 = new SweepInput(this.pointOf(edge0), edge0.getEnd());
				if (!active) {
					continue;
				}
			}
			// The step was rejected: only the near half stays as the new target range, and the
			// subtree returns to the centers saved before the trial.
			edge0 = new SweepInput(edge0.getStart(), this.pointOf(edge0));
			this.applyCenters(children.newCursor(), weights);
			if (active) {
				break;
			}
		}
	}

	// Splits the candidates into those moved with the subtree and all that
	// lie in the given area; refreshes the shapes of the affected ones.
	private EdgeList[] partitionCandidates(boolean[] moved, Rect area,
			EdgeList candidates) {
		final boolean active = Switches.active;
		final EdgeList[] lists = new EdgeList[2];
		lists[primaryIndex] = new EdgeList();
		lists[secondaryIndex] = new EdgeList();
		final PathIterator cursor0 = candidates.cursor();
		while (cursor0.hasNext()) {
			final Candidate candidate = (Candidate) cursor0.getCurrent();
			l0: {
				// Node box candidates are refreshed from the current bounds. A moved node is
				// inflated by the margin and marked. A node marked by an earlier subtree but not
				// moved now gets its plain bounds back and loses the mark. Either way the plain
				// bounds are stored as the key.
				if (candidate.isRootType()) {
					final Node node = (Node) candidate.getData();
					final boolean isMoved = moved[node.getIndex()];
					if (isMoved) {
						final Rect bounds = graph.getBounds(node);
						final Rect inflated = inflate(bounds, margin);
						candidate.setEdge((SweepHandler) inflated);
						candidate.setNodeKey(bounds);
						candidate.setMarked(isMoved);
						// A moved candidate outside the area is left out of both lists even though
						// its shape and mark are updated.
						if (!Rect.intersects(inflated, area)) {
							break l0;
						}
						lists[primaryIndex].add(candidate);
						lists[secondaryIndex].add(candidate);
						if (!active) {
							break l0;
						}
					}
					if (candidate.isMarked()) {
						final Rect bounds = graph.getBounds(node);
						candidate.setEdge((SweepHandler) bounds);
						candidate.setNodeKey(bounds);
						candidate.setMarked(false);
						if (!Rect.intersects(bounds, area)) {
							break l0;
						}
						lists[secondaryIndex].add(candidate);
						if (!active) {
							break l0;
						}
					}
					if (!Rect.intersects(candidate.getBounds(), area)) {
						break l0;
					}
					lists[secondaryIndex].add(candidate);
					if (!active) {
						break l0;
					}
				}
				// For label candidates the key holds the box offset from the node center, so the
				// absolute box is rebuilt from the current center whenever the node moved now or
				// was moved before.
				if (candidate.isLeafType()) {
					final boolean isMoved = moved[((Node) candidate.getData()).getIndex()];
					if (isMoved || candidate.isMarked()) {
						final Node node = (Node) candidate.getData();
						final Rect box = candidate.getNodeKey();
						final Rect r = new Rect(graph.getCenterX(node) + box.getX(),
								graph.getCenterY(node) + box.getY(), box.getWidth(),
								box.getHeight());
						candidate.setEdge((SweepHandler) r);
						candidate.setMarked(isMoved);
						if (!Rect.intersects(r, area)) {
							break l0;
						}
						if (isMoved) {
							lists[primaryIndex].add(candidate);
						}
						lists[secondaryIndex].add(candidate);
						if (!active) {
							break l0;
						}
					}
					if (!Rect.intersects(candidate.getBounds(), area)) {
						break l0;
					}
					lists[secondaryIndex].add(candidate);
					if (!active) {
						break l0;
					}
				}
				// Anything that is neither a node box nor a label is an edge; it counts as moved
				// when either endpoint is in the subtree, and its segment is rebuilt from its
				// anchor if it has one, otherwise from the edge endpoints.
				final Arc edge = (Arc) candidate.getData();
				final boolean isMoved = moved[edge.getSource().getIndex()]
						|| moved[edge.getTarget().getIndex()];
				if (isMoved || candidate.isMarked()) {
					final SweepInput s = candidate.hasSegment() ? candidate.getSegment()
							.buildSegment(graph) : edgeSegment(edge);
					candidate.setEdge(s);
					candidate.setMarked(isMoved);
					if (!Rect.intersects(s.getBounds(), area)) {
						break l0;
					}
					if (isMoved) {
						lists[primaryIndex].add(candidate);
					}
					lists[secondaryIndex].add(candidate);
					if (!active) {
						break l0;
					}
				}
				// Unchanged candidates keep their stored bounds and join only the secondary list
				// when they touch the area.
				if (Rect.intersects(candidate.getBounds(), area)) {
					lists[secondaryIndex].add(candidate);
				}
			}
			cursor0.advance();
			if (active) {
				break;
			}
		}
		return lists;
	}

	// Bounds of the nodes with their labels, stretched along the move
	// direction and grown by the spacing on every side.
	private Rect expandedBounds(SweepInput s, Bundle nodes, double spacing) {
		final boolean active = Switches.active;
		final Distance start = s.getStart();
		final Distance end = s.getEnd();
		final double dx = end.getX() - start.getX();
		final double dy = end.getY() - start.getY();
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		final NodeIterator cursor0 = nodes.newCursor();
		Rect bounds;
		while (cursor0.hasNext()) {
			bounds = nodeBoundsWithLabels(cursor0.node());
			if (active) {
				return bounds;
			}
			final Rect r = bounds;
			// The box is stretched only on the side the move goes. For a node spanning x 0 to 20
			// with dx = 30 the range is 0 to 50, and with dx = -30 it is -30 to 20.
			if (dx > 0.0) {
				minX = Math.min(minX, r.getX());
				maxX = Math.max(maxX, r.getX() + r.getWidth() + dx);
				if (active) {
					minX = Math.min(minX, r.getX() + dx);
					maxX = Math.max(maxX, r.getX() + r.getWidth());
				}
			} else {
				minX = Math.min(minX, r.getX() + dx);
				maxX = Math.max(maxX, r.getX() + r.getWidth());
			}
			if (dy > 0.0) {
				minY = Math.min(minY, r.getY());
				maxY = Math.max(maxY, r.getY() + r.getHeight() + dy);
				if (active) {
					minY = Math.min(minY, r.getY() + dy);
					maxY = Math.max(maxY, r.getY() + r.getHeight());
				}
			} else {
				minY = Math.min(minY, r.getY() + dy);
				maxY = Math.max(maxY, r.getY() + r.getHeight());
			}
			cursor0.advance();
			if (active) {
				break;
			}
		}
		// The spacing is added on every side, so width and height each grow by twice the spacing.
		bounds = new Rect(minX - spacing, minY - spacing, maxX - minX + 2.0
				* spacing, maxY - minY + 2.0 * spacing);
		return bounds;
	}

	/**
	 * Union of the node's layout rectangle and all its label boxes, each label box shifted from
	 * center-relative offsets to absolute coordinates.
	 */
	private Rect nodeBoundsWithLabels(Node node) {
		final boolean active = Switches.active;
		final NodeLayout layout = graph.getNodeLayout(node);
		double minX = Math.min(Double.MAX_VALUE, layout.getX());
		double minY = Math.min(Double.MAX_VALUE, layout.getY());
		double maxX = Math.max(-Double.MAX_VALUE, layout.getX() + layout.getWidth());
		double maxY = Math.max(-Double.MAX_VALUE, layout.getY() + layout.getHeight());
		final EdgeList labels = labelBoxesOf(node);
		Rect box;
		if (labels != null && !labels.isEmpty()) {
			final Distance center = graph.getCenter(node);
			final PathIterator cursor0 = labels.cursor();
			do {
				if (!cursor0.hasNext()) {
					break;
				}
				box = (Rect) cursor0.getCurrent();
				if (active) {
					return box;
				}
				minX = Math.min(minX, center.getX() + box.getX());
				minY = Math.min(minY, center.getY() + box.getY());
				maxX = Math.max(maxX, center.getX() + box.getX() + box.getWidth());
				maxY = Math.max(maxY, center.getY() + box.getY() + box.getHeight());
				cursor0.advance();
			} while (!active);
		}
		box = new Rect(minX, minY, maxX - minX, maxY - minY);
		return box;
	}

	/**
	 * Saves the current center of each node so that applyCenters can undo a rejected trial move
	 * exactly.
	 */
	private void recordCenters(NodeIterator cursor, IntMap centers) {
		final boolean active = Switches.active;
		while (cursor.hasNext()) {
			final Node node = cursor.node();
			centers.set(node, graph.getCenter(node));
			cursor.advance();
			if (active) {
				break;
			}
		}
	}

	private void applyCenters(NodeIterator cursor, IntMap centers) {
		final boolean active = Switches.active;
		while (cursor.hasNext()) {
			final Node node = cursor.node();
			graph.setNodeCenter(node, (Distance) centers.get(node));
			cursor.advance();
			if (active) {
				break;
			}
		}
	}

	/**
	 * Half of the larger side, used as the radius whenever a node is treated as a circle.
	 */
	private double halfExtent(Node node) {
		return Math.max(graph.getNodeWidth(node), graph.getNodeHeight(node)) * 0.5;
	}

	/**
	 * Classifies an edge by whether the boolean marks of its two endpoints are both set, both
	 * unset, or mixed.
	 */
	private byte edgeKind(Arc edge, IntMap marks) {
		if (marks.getBool(edge.getSource()) && marks.getBool(edge.getTarget())) {
			return EDGE_KIND_BOTH;
		}
		if (!marks.getBool(edge.getSource()) && !marks.getBool(edge.getTarget())) {
			return EDGE_KIND_NONE;
		}
		return EDGE_KIND_MIXED;
	}

	/**
	 * Returns false if the edge is already shorter than minDistance or any of its multi-edge
	 * anchor segments is shorter than minDistance. Otherwise it returns true only when fitsBetween
	 * reports that the sweep changed nothing.
	 */
	private boolean canShorten(Arc edge, EdgeList[] lists) {
		final boolean active = Switches.active;
		if (Distance.distance(graph.getSourcePointAbs(edge), graph.getTargetPointAbs(edge)) < minDistance) {
			return false;
		}
		final EdgeList multies = multiEdgesOf(edge);
		int cmp;
		l0: {
			if (multies != null) {
				final PathIterator cursor0 = multies.cursor();
				do {
					if (!cursor0.hasNext()) {
						break;
					}
					final double length = ((Anchor) cursor0.getCurrent()).buildSegment(graph).length();
					final double limit = minDistance;
					cmp = length < limit ? -1 : length == limit ? 0 : 1;
					if (active) {
						break l0;
					}
					if (cmp < 0) {
						return false;
					}
					cursor0.advance();
				} while (!active);
			}
			cmp = fitsBetween(lists, edge) ? 1 : 0;
		}
		if (cmp != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Corners run p1 top left, p2 bottom left, p3 bottom right, p4 top right. Crossings with the
	 * four sides are collected first, then any corner lying on the line; null means the line
	 * misses the box entirely.
	 */
	private static Distance[] intersectionPoints(final Rect rect,
			final SweepInput line) {
		final boolean active = Switches.active;
		final Distance p1 = rect.getLocation();
		final Distance p2 = new Distance(p1.x, p1.y + rect.getHeight());
		final Distance p3 = new Distance(p2.x + rect.getWidth(), p2.y);
		final Distance p4 = new Distance(p3.x, p1.y);
		final EdgeList result = new EdgeList();
		final Distance temp0 = SweepInput.intersect(new SweepInput(p1, p2), line);
		if (temp0 != null) {
			result.add(temp0);
		}
		final Distance temp1 = SweepInput.intersect(new SweepInput(p4, p3), line);
		if (temp1 != null) {
			result.add(temp1);
		}
		final Distance temp2 = SweepInput.intersect(new SweepInput(p1, p4), line);
		if (temp2 != null) {
			result.add(temp2);
		}
		final Distance temp3 = SweepInput.intersect(new SweepInput(p2, p3), line);
		if (temp3 != null) {
			result.add(temp3);
		}
		if (line.contains(p1)) {
			result.add(p1);
		}
		if (line.contains(p4)) {
			result.add(p4);
		}
		if (line.contains(p2)) {
			result.add(p2);
		}
		if (line.contains(p3)) {
			result.add(p3);
		}
		if (result.isEmpty()) {
			return null;
		}
		final Distance[] ret = new Distance[result.size()];
		int index0 = 0;
		PathIterator cursor0 = result.cursor();
		while (cursor0.hasNext()) {
			if (active) {
				return ret;
			}
			ret[index0++] = (Distance) cursor0.getCurrent();
			cursor0.advance();
			if (active) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Gap between two disjoint boxes measured along the line between their centers. For
	 * (0,0,10,10) and (20,0,10,10) the centers are (5,5) and (25,5); the line leaves the first box
	 * at (10,5) and enters the second at (20,5), giving 10.
	 */
	private static double boxGap(final Rect r1, final Rect r2) {
		if (Rect.intersects(r1, r2)) {
			return 0;
		}
		double x1 = r1.getX() + r1.getWidth() * 0.5f, y1 = r1.getY()
				+ r1.getHeight() * 0.5f, x2 = r2.getX() + r2.getWidth() * 0.5f, y2 = r2
				.getY() + r2.getHeight() * 0.5f;
		final Distance c1 = new Distance(x1, y1);
		final Distance c2 = new Distance(x2, y2);
		final SweepInput line = new SweepInput(c1, c2);
		// The segment starts inside r1 and ends inside r2, so the first crossing found on each box
		// is where the center line passes its border.
		final Distance o1 = intersectionPoints(r1, line)[0];
		final Distance o2 = intersectionPoints(r2, line)[0];
		return Distance.distance(o1, o2);
	}

	/**
	 * Zero inside the box; otherwise the smallest distance to any of the four sides.
	 */
	private static double pointToRectDistance(final Rect rect,
			final Distance p) {
		if (rect.contains(p)) {
			return 0;
		}
		final Distance p1 = rect.getLocation();
		final Distance p2 = new Distance(p1.x, p1.y + rect.getHeight());
		final Distance p3 = new Distance(p2.x + rect.getWidth(), p2.y);
		final Distance p4 = new Distance(p3.x, p1.y);
		final double r1 = pointSegmentDistance(new SweepInput(p1, p2), p);
		final double r2 = pointSegmentDistance(new SweepInput(p4, p3), p);
		final double r3 = pointSegmentDistance(new SweepInput(p1, p4), p);
		final double r4 = pointSegmentDistance(new SweepInput(p2, p3), p);
		return Math.min(Math.min(Math.min(r1, r2), r3), r4);
	}

	/**
	 * Both rectangular means the box test decides alone. Two ovals are compared as circles with
	 * half the larger side as radius. In the mixed case the rectangle becomes a circle with half
	 * its diagonal as radius, which is 25 for a 30 by 40 box.
	 */
	private boolean nodesOverlap(final Candidate c1, final Candidate c2) {
		final Node n1 = (Node) c1.getData();
		final Node n2 = (Node) c2.getData();
		final Rect r1 = c1.getBounds();
		final Rect r2 = c2.getBounds();
		if (!Rect.intersects(r1, r2)) {
			return false;
		}
		if (isRectangularNode(n1) && isRectangularNode(n2)) {
			return true;
		}
		double e1, e2;
		if (isOvalNode(n1) && isOvalNode(n2)) {
			e1 = Math.max(r1.getWidth(), r1.getHeight()) * 0.5f;
			e2 = Math.max(r2.getWidth(), r2.getHeight()) * 0.5f;
			return Distance.distance(graph.getCenter(n1), graph.getCenter(n2))
					- e1 - e2 < 0f;
		}
		final Candidate c = isRectangularNode(n1) ? c1 : c2;
		final Candidate n = isOvalNode(n1) ? c1 : c2;
		final Rect cr = c.getBounds();
		double cw = cr.getWidth(), ch = cr.getHeight();
		final double e11 = Math.sqrt(ch * ch + cw * cw) * 0.5f;
		final Rect nr = n.getBounds();
		double ne = Math.max(nr.getWidth(), nr.getHeight()) * 0.5f;
		return Distance.distance(graph.getCenter(n1), graph.getCenter(n2)) - ne
				- e11 < 0f;
	}

	/**
	 * A segment touches a node when its clearance to the node center, less the node's radius, is
	 * under labelGap. Ovals use half the larger side as the radius; other shapes use the distance
	 * from center to node position.
	 */
	private boolean segmentTouchesNode(final Node node, final SweepInput line) {
		final Rect nb = graph.getBounds(node);
		final Rect lb = line.getBounds();
		if (!Rect.intersects(nb, lb)) {
			return false;
		}
		double distance = 0;
		if (isOvalNode(node)) {
			distance = pointSegmentDistance(line, graph.getCenter(node))
					- halfExtent(node);
			if (Switches.active) {
				distance = pointSegmentDistance(line, graph.getCenter(node))
						- Distance.distance(graph.getCenter(node),
								graph.getNodePosition(node));
			}
		} else {
			distance = pointSegmentDistance(line, graph.getCenter(node))
					- Distance.distance(graph.getCenter(node),
							graph.getNodePosition(node));
		}
		return distance - this.labelGap < 0f;
	}

	/**
	 * Grows the box by the distance on every side: (0,0,10,20) inflated by 10 becomes
	 * (-10,-10,30,40).
	 */
	private static Rect inflate(final Rect rect,
			final double distance) {
		final Distance corner = rect.getLocation();
		double x1 = corner.getX() - distance, y1 = corner.getY()
				- distance, a = rect.getWidth() + 2f * distance, b = rect
				.getHeight() + 2f * distance;
		return new Rect(x1, y1, a, b);
	}

	/**
	 * True when the two nodes are more than the margin apart. Ovals are compared as circles. For
	 * two rectangles the first is inflated by the margin and must miss the second. The mixed case
	 * subtracts the rectangle's center-to-position distance and the oval's radius.
	 */
	private boolean needsSeparation(Node n1, Node n2) {
		if (isOvalNode(n1) && isOvalNode(n2)) {
			final double distance = Distance.distance(graph.getCenter(n1),
					graph.getCenter(n2))
					- this.halfExtent(n1) - this.halfExtent(n2);
			return distance > this.margin;
		}
		if (isRectangularNode(n1) && isRectangularNode(n2)) {
			final Rect r1 = inflate(graph.getBounds(n1), this.margin);
			final Rect r2 = graph.getBounds(n2);
			return !Rect.intersects(r1, r2);
		}
		final Node r = isRectangularNode(n1) ? n1 : n2;
		final Node o = isOvalNode(n1) ? n1 : n2;
		final double r2 = Distance.distance(graph.getCenter(r),
				graph.getNodePosition(r));
		final double distance = Distance.distance(graph.getCenter(n1),
				graph.getCenter(n2))
				- r2 - this.halfExtent(o);
		return distance > this.margin;
	}

	/**
	 * Clearance between two nodes, never below zero: the circle gap for two ovals, the center-line
	 * gap for two rectangles, and otherwise the distance from the rectangle to the oval's center
	 * minus the oval's radius.
	 */
	private double separationGap(Node n1, Node n2) {
		final boolean active = Switches.active;
		double dis = 0;
		if (isOvalNode(n1) && isOvalNode(n2)) {
			dis = Distance.distance(graph.getCenter(n1), graph.getCenter(n2))
					- this.halfExtent(n1) - this.halfExtent(n2);
			if (!active) {
				return Math.max(0, dis);
			}
		}
		if (isRectangularNode(n1) && isRectangularNode(n2)) {
			final Rect r1 = graph.getBounds(n1);
			final Rect r2 = graph.getBounds(n2);
			dis = boxGap(r1, r2);
			if (active) {
				final Node r = isRectangularNode(n1) ? n1 : n2;
				final Node o = isOvalNode(n1) ? n1 : n2;
				final Rect r11 = graph.getBounds(r);
				final Distance c2 = graph.getCenter(o);
				dis = pointToRectDistance(r11, c2) - halfExtent(o);
			}
		} else {
			final Node r = isRectangularNode(n1) ? n1 : n2;
			final Node o = isOvalNode(n1) ? n1 : n2;
			final Rect r11 = graph.getBounds(r);
			final Distance c2 = graph.getCenter(o);
			dis = pointToRectDistance(r11, c2) - halfExtent(o);
		}
		return Math.max(0, dis);
	}

	/**
	 * For segments that do not cross, the closest pair always involves an endpoint, so the minimum
	 * of the four endpoint-to-segment distances is exact.
	 */
	private static double segmentDistance(final SweepInput a, final SweepInput b) {
		final Distance p = SweepInput.intersect(a, b);
		if (p != null) {
			return 0f;
		}
		final double cr1 = pointSegmentDistance(a, b.getStart());
		final double cr2 = pointSegmentDistance(a, b.getEnd());
		final double cr3 = pointSegmentDistance(b, a.getStart());
		final double cr4 = pointSegmentDistance(b, a.getEnd());
		return Math.min(Math.min(Math.min(cr1, cr2), cr3), cr4);
	}

	/**
	 * Zero if the segment touches the box; otherwise the smallest distance to any of the four
	 * sides.
	 */
	private static double segmentToRectDistance(final Rect r,
			final SweepInput s) {
		if (s.overlaps(r)) {
			return 0f;
		}
		final Distance p1 = r.getLocation();
		final Distance p2 = new Distance(p1.x, p1.y + r.getHeight());
		final Distance p3 = new Distance(p2.x + r.getWidth(), p2.y);
		final Distance p4 = new Distance(p3.x, p1.y);
		final SweepInput l1 = new SweepInput(p1, p2);
		final SweepInput l2 = new SweepInput(p4, p3);
		final SweepInput l3 = new SweepInput(p1, p4);
		final SweepInput l4 = new SweepInput(p2, p3);
		final double cr1 = segmentDistance(s, l1);
		final double cr2 = segmentDistance(s, l2);
		final double cr3 = segmentDistance(s, l3);
		final double cr4 = segmentDistance(s, l4);
		return Math.min(Math.min(Math.min(cr1, cr2), cr3), cr4);
	}

	/**
	 * Clearance between a node and the straight segment of an edge, clamped to zero when they
	 * overlap.
	 */
	private double labelEdgeDistance(final Node node,
			final Arc edge) {
		double distance = 0;
		final SweepInput line = edgeSegment(edge);
		if (isOvalNode(node)) {
			distance = pointSegmentDistance(line, graph.getCenter(node))
					- halfExtent(node);
			if (Switches.active) {
				distance = segmentToRectDistance(graph.getBounds(node), line);
			}
		} else {
			final Rect nb = graph.getBounds(node);
			distance = segmentToRectDistance(nb, line);
		}
		distance = Math.max(0, distance);
		return distance;
	}

	/**
	 * True when the label's box overlaps the node's stored key box. Rectangular nodes need nothing
	 * more; other nodes use a circle test with the label's half diagonal against half the node's
	 * larger side.
	 */
	private boolean canPlaceLabel(final Candidate node,
			final Candidate label) {
		final Node n = (Node) node.getData();
		final Rect r1 = label.getBounds();
		final Rect nb = node.getNodeKey();
		if (!Rect.intersects(nb, r1)) {
			return false;
		}
		if (isRectangularNode(n)) {
			return true;
		}
		final double ch = r1.getHeight(), cw = r1.getWidth();
		final double e1 = Math.sqrt(ch * ch + cw * cw) * 0.5f;
		final double ne = Math.max(nb.getWidth(), nb.getHeight()) * 0.5f;
		final Distance c2 = new Distance(r1.getX() + r1.getWidth() * 0.5f,
				r1.getY() + r1.getHeight() * 0.5f);
		return Distance.distance(graph.getCenter(n), c2) - ne - e1 < 0f;
	}

	/**
	 * True only when exactly one of the two candidates is marked as moved.
	 */
	private boolean exactlyOneFixed(final Candidate a, final Candidate b) {
		final int fc = (a.isMarked() ? 1 : 0) + (b.isMarked() ? 1 : 0);
		return fc == 1;
	}

	// Distance from p to the segment, via the projection onto the line.
	private static double pointSegmentDistance(final SweepInput line,
			final Distance p) {
		final double x1 = line.getStart().x;
		final double x2 = line.getEnd().x;
		final double y1 = line.getStart().y;
		final double y2 = line.getEnd().y;
		final double x = p.getX();
		final double y = p.getY();
		final double dx = x2 - x1;
		final double dy = y2 - y1;
		double px = x - x1;
		double py = y - y1;
		double t = 0f;
		// A non-positive projection means p lies before the start, so t stays zero and the result
		// is the distance to the start. Otherwise px, py become the vector from p to the end.
		if (px * dx + py * dy > 0f) {
			px = dx - px;
			py = dy - py;
			final double v = px * dx + py * dy;
			// A non-positive v means p lies past the end, so the result is the distance to the
			// end. Otherwise t is the squared projection length. For segment (0,0)-(10,0) and p =
			// (4,3): v = 60, t = 36, and 36 + 9 - 36 = 9 gives 3.
			if (v <= 0f) {
				t = 0f;
				if (Switches.active) {
					t = v * v / (dx * dx + dy * dy);
				}
			} else {
				t = v * v / (dx * dx + dy * dy);
			}
		}
		// Guards against a tiny negative value from rounding before the square root.
		final double drso = px * px + py * py - t;
		if (drso < 0f) {
			return 0f;
		}
		return Math.sqrt(drso);
	}

	// Refreshes the shapes of the moved candidates and runs the sweep over
	// every candidate near them; returns the collector's result.
	private boolean fitsBetween(final EdgeList[] lists,
			final Arc edge) {
		final boolean active = Switches.active;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double x, y, w, h;
		// First pass rebuilds the shapes of the moved candidates from their current positions and
		// unions their extents into one box. The pulled edge itself, when it has no anchor, gets
		// its new segment but is kept out of the box.
		PathIterator cursor0 = lists[primaryIndex].cursor();
		while (cursor0.hasNext()) {
			final Candidate b0 = (Candidate) cursor0.getCurrent();
			l0: {
				if (b0.isRootType()) {
					final Node node = (Node) b0.getData();
					final Rect nb = graph.getBounds(node);
					final Rect r1 = inflate(nb, margin);
					b0.setNodeKey(nb);
					b0.setEdge((SweepHandler) r1);
					x = r1.getX();
					y = r1.getY();
					w = r1.getWidth();
					h = r1.getHeight();
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x + w);
					maxY = Math.max(maxY, y + h);
					if (!active) {
						break l0;
					}
				}
				if (b0.isChildType()) {
					final Arc line = (Arc) b0.getData();
					SweepInput blocked;
					if (b0.hasSegment()) {
						blocked = b0.getSegment().buildSegment(graph);
						if (active) {
							blocked = edgeSegment(line);
						}
					} else {
						blocked = edgeSegment(line);
					}
					b0.setEdge(blocked);
					if (line == edge && !b0.hasSegment()) {
						break l0;
					}
					final Rect nb = blocked.getBounds();
					x = nb.getX();
					y = nb.getY();
					w = nb.getWidth();
					h = nb.getHeight();
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x + w);
					maxY = Math.max(maxY, y + h);
					if (!active) {
						break l0;
					}
				}
				// Remaining moved candidates are labels, whose absolute box is the node center
				// plus the stored offset.
				final Node node = (Node) b0.getData();
				final Distance c2 = graph.getCenter(node);
				final Rect r1 = b0.getNodeKey();
				final Rect r2 = new Rect(c2.getX() + r1.getX(),
						c2.getY() + r1.getY(), r1.getWidth(), r1.getHeight());
				b0.setEdge((SweepHandler) r2);
				x = r2.getX();
				y = r2.getY();
				w = r2.getWidth();
				h = r2.getHeight();
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x + w);
				maxY = Math.max(maxY, y + h);
			}
			cursor0.advance();
			if (active) {
				break;
			}
		}
		Rect r = new Rect(minX, minY, maxX - minX, maxY
				- minY);
		final EdgeList processed = new EdgeList();
		PathIterator cursor1 = lists[secondaryIndex].cursor();
		while (cursor1.hasNext()) {
			final Candidate candidate = (Candidate) cursor1.getCurrent();
			l1: {
				// Every marked candidate goes to the sweep even outside the box, together with any
				// unmarked one that touches it.
				if (candidate.isMarked()) {
					processed.add(candidate);
					if (!active) {
						break l1;
					}
				}
				if (Rect.intersects(candidate.getBounds(), r)) {
					processed.add(candidate);
				}
			}
			cursor1.advance();
			if (active) {
				break;
			}
		}
		// The collector runs in checking mode here, and its changed flag is the result, so true
		// means the step is refused by canShorten.
		final CandidateCollector collector = new CandidateCollector(this,
				false);
		ListSorter.sort(processed, collector);
		return collector.isChanged();
	}

	/**
	 * Candidates get increasing ids starting at 1. Each node yields one with its bounds as shape
	 * and key. Each label box yields one with its absolute box as shape and its offset as key.
	 * Each edge yields one for its straight segment plus one per multi-edge anchor.
	 */
	private EdgeList buildCandidates() {
		final boolean active = Switches.active;
		final EdgeList result = new EdgeList();
		int index = 1;
		final NodeIterator cursor0 = graph.getNodes();
		while (cursor0.hasNext()) {
			final Node node = cursor0.node();
			result.add(new Candidate(this, node, index++, graph.getBounds(node), graph
					.getBounds(node), (byte) 0));
			if (active) {
				break;
			}
			final EdgeList labels = this.labelBoxesOf(node);
			l0: {
				if (labels != null && !labels.isEmpty()) {
					final Distance c2 = graph.getCenter(node);
					final PathIterator cursor1 = labels.cursor();
					do {
						if (!cursor1.hasNext()) {
							break;
						}
						final Rect rectLabel = (Rect) cursor1.getCurrent();
						final Rect r = new Rect(c2.getX()
								+ rectLabel.getX(), c2.getY()
								+ rectLabel.getY(), rectLabel.getWidth(),
								rectLabel.getHeight());
						result.add(new Candidate(this, node, index++, r, rectLabel,
								(byte) 2));
						cursor1.advance();
						if (active) {
							break l0;
						}
					} while (!active);
				}
				cursor0.advance();
			}
			if (active) {
				break;
			}
		}
		final ArcIterator edges = this.graph.getArcs();
		while (edges.hasNext()) {
			final Arc edge = edges.arc();
			result.add(new Candidate(this, edge, index++, this.edgeSegment(edge),
					(byte) 1));
			final EdgeList multies = this.multiEdgesOf(edge);
			l1: {
				if (multies != null && !multies.isEmpty()) {
					final PathIterator cursor2 = multies.cursor();
					do {
						if (!cursor2.hasNext()) {
							break;
						}
						final Anchor ml = (Anchor) cursor2.getCurrent();
						final SweepInput s = ml.buildSegment(graph);
						result.add(new Candidate(this, edge, index++, s,
								(byte) 1, ml));
						cursor2.advance();
						if (active) {
							break l1;
						}
					} while (!active);
				}
				edges.advance();
			}
			if (active) {
				break;
			}
		}
		// The full list is swept once with the collector's flag set to true before any subtree
		// moves, and is then shared by every placeSubtree call.
		ListSorter.sort(result, new CandidateCollector(this, true));
		return result;
	}

	private SweepInput edgeSegment(Arc edge) {
		final Distance o1 = graph.getSourcePointAbs(edge);
		final Distance o2 = graph.getTargetPointAbs(edge);
		return new SweepInput(o1, o2);
	}

	/**
	 * The node itself plus every descendant found by Trees.collectDescendants.
	 */
	private Bundle neighborsOf(final Node node) {
		Bundle result = new Bundle(node);
		Trees.collectDescendants(node, result);
		return result;
	}

	/**
	 * Null for a node with no edges.
	 */
	private Arc firstEdgeOf(final Node node) {
		final ArcIterator cursor0 = node.newEdgeCursor();
		Arc result = null;
		if (cursor0.hasNext()) {
			result = cursor0.arc();
		}
		return result;
	}

	public void computeWeights(final Node root, final IntMap result) {
		accumulateWeight(root, result);
	}

	// Node area plus the areas of all nodes below it.
	private double accumulateWeight(final Node node, final IntMap sum) {
		final boolean active = Switches.active;
		double weight = graph.getNodeWidth(node) * graph.getNodeHeight(node);
		Arc edge = node.getFirstOut();
		while (edge != null) {
			weight += this.accumulateWeight(edge.getTarget(), sum);
			edge = edge.nextOut();
			if (active) {
				return weight;
			}
			if (active) {
				break;
			}
		}
		// Stored after all children return, so each node's value already includes its whole
		// subtree. A 10 by 10 root with two 5 by 4 leaves stores 100 + 20 + 20 = 140.
		sum.setDouble(node, weight);
		return weight;
	}

	public void placeChildren(final Node node,
			final IntMap angleBySource) {
		// Fills angleBySource starting from a bundle holding only the given node.
		WeightDistributor.distribute(graph, new Bundle(node), angleBySource);
	}

	public Node selectCenterNode() {
		return Trees.findRoot(this.graph);
	}

	/**
	 * Requires a non-empty graph and planarity.
	 */
	public boolean canLayout(LayoutGraph g) {
		return !g.isEmpty()
				&& GraphUtil.isPlanar(g);
	}

	/**
	 * Static bridges that let other classes holding a LabelLayout read its graph and cache and run
	 * its angle, overlap and touch tests.
	 */
	static LayoutGraph getGraph(LabelLayout partition) {
		return partition.graph;
	}

	static double angleBetweenPoints(Distance center,
			Distance referencePoint) {
		return computeAngle(center, referencePoint);
	}

	static HashMap getCache(LabelLayout partition) {
		return partition.cache;
	}

	static boolean canCoexist(LabelLayout partition, Candidate p1,
			Candidate p2) {
		return partition.canPlaceLabel(p1, p2);
	}

	static boolean hasOneSide(LabelLayout partition, Candidate p1,
			Candidate p2) {
		return partition.exactlyOneFixed(p1, p2);
	}

	static boolean checkClose(LabelLayout partition, Candidate p1,
			Candidate p2) {
		return partition.nodesOverlap(p1, p2);
	}

	static boolean canPlace(LabelLayout partition, Node node,
			SweepInput segment) {
		return partition.segmentTouchesNode(node, segment);
	}

}
