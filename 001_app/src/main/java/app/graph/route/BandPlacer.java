/*
 * Gives each route edge group of a layout graph one coordinate, keeping groups apart by their
 * minimum gaps and inside their own extents. layout first swaps each node group for its merged
 * node, sorts the nodes and splits them into bands of overlapping extents. Each band is placed on
 * its own, and the groups are then expanded again. Within a band, an upward pass pushes positions
 * from the first node and a downward pass from the last, each trying the band order and then a
 * sorted order. layoutBand uses one pass, or their mean; allocate resets the shared arrays for
 * each band.
 */
package app.graph.route;

import app.graph.EdgeList;
import app.graph.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

class BandPlacer {

	private static final double UNIT = 1.0;

	/**
	 * Orders the sweep, the bands and the sorted copies; layout and ensureSorted switch its mode
	 * and reversed settings, so the setting in force before each sort matters.
	 */
	private final SpanSideComparator comparator;
	
	/**
	 * May be null; then no snapping happens and minGap adds no spacing margin.
	 */
	private final Bounds distanceModel;

	/**
	 * Node count of the current band; every array pass reads only the first count slots.
	 */
	private int count;

	/**
	 * Results of the upward (spreadUp) and downward (spreadDown) passes, indexed in the order of
	 * the node array that produced them.
	 */
	private double[] lowerBounds;
	private double[] upperBounds;

	/**
	 * nodes holds the band in sweep order, leftNodes and rightNodes are sorted copies built lazily
	 * by ensureSorted, and activeNodes names the array the spread methods read.
	 */
	private RouteEdgeGroup[] nodes;
	private RouteEdgeGroup[] leftNodes;
	private RouteEdgeGroup[] rightNodes;
	private RouteEdgeGroup[] activeNodes;

	/**
	 * Spread and fit results: NONE means no fit, RIGHT a fit at full spacing, LEFT a fit at
	 * reduced spacing, and BOTH a gap below one unit. computeOffsets reuses LEFT and RIGHT to name
	 * the order it used.
	 */
	private static final int KIND_NONE = 0;
	private static final int KIND_LEFT = 1;
	private static final int KIND_RIGHT = 2;
	private static final int KIND_BOTH = 3;

	/**
	 * layoutBand compares the order code against these: 1 selects leftNodes, 2 selects rightNodes
	 * and anything else the band order; they equal KIND_LEFT and KIND_RIGHT.
	 */
	private static final int DIR_NEG = 0;
	private static final int DIR_POS = 1;
	private static final int DIR_BOTH = 2;

	BandPlacer(RouteCache routeData, Bounds distanceModel) {
		comparator = new SpanSideComparator(routeData);

		this.distanceModel = distanceModel;

		allocate(32);
	}

	/**
	 * Grows the arrays only when a band needs more slots, so capacity carries over between bands.
	 * It always drops the sorted copies so ensureSorted rebuilds them, and it points activeNodes
	 * back at nodes.
	 */
	private void allocate(int count) {
		if (lowerBounds == null || count > lowerBounds.length) {
			lowerBounds = new double[count];
			upperBounds = new double[count];
			nodes = new RouteEdgeGroup[count];
		}

		leftNodes = null;
		rightNodes = null;
		activeNodes = nodes;
	}

	/**
	 * Lists each distinct non-null group once, in the order its first member appears.
	 */
	private ArrayList collectGroups(LayoutGraph layout) {
		
		int i = 0;
		
		HashSet touched = new HashSet();
		ArrayList groups = new ArrayList();
		
		while (i < layout.getNodeCount()) {
			Group group = layout.getNode(i).getGroup();

			if (group != null) {
				if (touched.add(group)) {
					groups.add(group);
				}
			}
			
			i++;
			if (LayoutStage.flag) break;
		}

		return groups;
	}

	/**
	 * Puts each group's merged node at the average index of its routes, counting a missing route
	 * as 0, then removes the routes; routes at 2 and 6 give index 4. Each group needs at least one
	 * route, because the sum is divided by the route count.
	 */
	private void insertGroups(LayoutGraph layout, ArrayList groups) {
		
		int g = 0;
		int offset = 0;
		ArrayList nodeList = layout.getNodeList();
		
		while (g < groups.size()) {
			Group group = (Group) groups.get(g);

			offset = 0;
			
			for (Iterator it = group.getRoutes().iterator(); it.hasNext();) {
				offset += Math.max(0, nodeList.indexOf(it.next()));
				
				if (LayoutStage.flag) break;
			}

			offset = offset / group.getRoutes().size();
			nodeList.add(offset, group.getMerged());
			nodeList.removeAll(group.getRoutes());

			layout.removeGroup(group);
			
			g++;
			if (LayoutStage.flag) return;
		}
	}

	/**
	 * For each group the layout holds whose merged node is listed, this puts the routes back at
	 * that index. Non-fixed routes take the merged node's position.
	 */
	private void expandGroups(LayoutGraph layout) {
		
		int i = 0;
		
		ArrayList nodeList = layout.getNodeList();
		
		while (i < layout.getGroupCount()) {
			Group group = layout.getGroup(i);
			RouteEdgeGroup merged = group.getMerged();

			int offset = nodeList.indexOf(merged);

			if (offset > -1) {
				nodeList.remove(offset);

				for (Iterator it = group.getRoutes().iterator(); it.hasNext();) {
					RouteEdgeGroup member = (RouteEdgeGroup) it.next();
					
					if (LayoutStage.flag) break;
					
					if (member.isFixed()) {
						continue;
					}

					double p0 = layout.getPosition(merged);
					layout.setPosition(member, p0);
				}

				nodeList.addAll(offset, group.getRoutes());
			}
			
			i++;
			if (LayoutStage.flag) break;
		}
	}

	void layout(LayoutGraph layout) {
		
		insertGroups(layout, collectGroups(layout));
		
		comparator.assignTracks(layout);
		comparator.setReversed(false);
		
		Collections.sort(layout.getNodeList(), comparator);
		
		EdgeList bands = new EdgeList();
		EdgeList band = new EdgeList();

		Interval r0 = null;
		int i = 0;
		
		while (i < layout.getNodeCount()) {
			
			RouteEdgeGroup n2 = layout.getNode(i);
			Interval r1 = n2.getExtent();
			
			if (LayoutStage.flag) break;
			
			// r0 is the union of the open band's extents. An extent that overlaps it within 1e-6
			// widens it; any other extent closes the band. For example, [0,10], [5,20] and [30,40]
			// give one band with union [0,20] and a second band with [30,40].
			if (r0 == null) {
				r0 = r1;
			} else if (r0.overlapsWithin(r1, 1.0e-6)) {
				double min = Math.min(r1.getMin(), r0.getMin());
				double max = Math.max(r1.getMax(), r0.getMax());
				r0 = new Interval(min, max);
			} else {
				bands.add(band);
				band = new EdgeList();
				r0 = r1;
			}

			band.add(n2);
			i++;		
		}
		
		// The last band is never closed inside the loop, so it is added here.
		bands.add(band);
		// Bands are resorted in reversed order; ensureSorted restores this setting after its own
		// sorts.
		comparator.setReversed(true);
		
		for (PathIterator it = bands.newCursor(); it.hasCurrent();) {
			EdgeList list = (EdgeList) it.getCurrent();
			Collections.sort(list, comparator);
			layoutBand(layout, list);
			it.next();
			
			if (LayoutStage.flag) return;
		}

		expandGroups(layout);
	}

	/**
	 * Single-node bands go to layoutSingle. Otherwise both passes run over the band, and one pass
	 * or their mean is written in that pass's order.
	 */
	private void layoutBand(LayoutGraph layout, EdgeList band) {
		
		if (band.size() == 1) {
			layoutSingle(layout, band);
			return;
		}

		count = band.size();

		allocate(band.size());

		Interval r0;
		
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;

		int i = 0;
		
		for (Iterator it = band.iterator(); it.hasNext();) {
			RouteEdgeGroup n2 = (RouteEdgeGroup) it.next();

			min = Math.min(min, n2.getExtent().getMin());
			max = Math.max(max, n2.getExtent().getMax());
			nodes[i++] = n2;
			
			if (LayoutStage.flag) break;
		}

		r0 = new Interval(min, max);

		// lr and ur are {fit result, order code} for the upward and downward passes.
		int[] lr = computeOffsets(lowerBounds, r0, true);
		int[] ur = computeOffsets(upperBounds, r0, false);

		double[] D = null;

		// both directions fit at full spacing with the same order: use the mean
		if (lr[0] == KIND_RIGHT && ur[0] == KIND_RIGHT && lr[1] == ur[1]) {
			D = null;
		} else {

			// Prefer the downward pass if it fits at full spacing, or fits at reduced spacing
			// while the upward pass did not fit at full spacing. Next comes the upward pass if it
			// fit at all. If neither fits, use the pass with fewer violations, with ties going
			// upward.
			if (ur[0] == KIND_RIGHT
					|| (lr[0] != KIND_RIGHT && ur[0] == KIND_LEFT)) {
				D = upperBounds;
			}

			else if (lr[0] == KIND_RIGHT || lr[0] == KIND_LEFT) {
				D = lowerBounds;
			}

			else if (countMonotone(upperBounds, false) < countMonotone(
					lowerBounds, true)) {
				D = LayoutStage.flag ? lowerBounds : upperBounds;
			} else {
				D = lowerBounds;
			}
		}

		// Positions must be read in the order that produced them; in the mean case lr and ur share
		// one order.
		int[] data = (D == lowerBounds) ? lr : ur;
		RouteEdgeGroup[] nodeList;
		
		if (data[1] == DIR_POS) {
			nodeList = leftNodes;
		}

		else if (data[1] == DIR_BOTH) {
			nodeList = LayoutStage.flag ? nodes : rightNodes;
		}

		else {
			nodeList = nodes;
		}

		i = 0;
		while (i < count) {
			RouteEdgeGroup node = nodeList[i];
			
			if (node.isFixed()) {
				layout.setPosition(node, node.getFixedValue());
			} else {

				double v = 0.0;

				if (D == null) {
					v = (lowerBounds[i] + upperBounds[i]) * 0.5;
				} else {
					v = D[i];
				}

				// A non-negative step count from the distance model snaps the value within that
				// many steps; a negative count leaves it as it is.
				if (distanceModel != null) {
					if (!node.isFixed()) {
						int steps = distanceModel.stepsToFit(node.getExtent(),
								node.isFlexible(), 2);
						if (steps >= 0) {
							v = distanceModel.snapWithinSteps(v, node.getExtent(),
									node.isFlexible(), steps);
						}
					}
				}

				layout.setPosition(node, v);
			}
			i++;
			if (LayoutStage.flag) break;
		}
	}

	/**
	 * Centers a lone node in its extent, snapping it as layoutBand does; a fixed node takes its
	 * fixed value.
	 */
	private void layoutSingle(LayoutGraph layout, EdgeList band) {
		RouteEdgeGroup node = (RouteEdgeGroup) band.first();

		if (node.isFixed()) {
			layout.setPosition(node, node.getFixedValue());
			if (!LayoutStage.flag) return;
		}

		Interval r0 = node.getExtent();
		
		double v = r0.getCenter();

		if (distanceModel != null) {
			int steps = distanceModel.stepsToFit(r0, node.isFlexible(), 2);
			if (steps >= 0) {
				v = distanceModel.snapWithinSteps(v, r0, node.isFlexible(), steps);
			}
		}

		layout.setPosition(node, v);
	}
	
	/**
	 * Runs one pass into result: upward when dir is true, downward when false. It returns {fit
	 * result, order code}. If the range allows unit spacing (5 nodes need length 4), it tries
	 * fitForward in band order, then in sorted order. If neither fits, it spreads with clamping in
	 * sorted order and, on violations, also in band order, keeping whichever result has fewer
	 * violations.
	 */
	private int[] computeOffsets(double[] result, Interval r0, boolean dir) {
		
		int state = 0;
		int side = KIND_NONE;

		boolean b = false;
		double f = UNIT;
		
		if (r0.getLength() >= (count - 1) * UNIT) {
			state = fitForward(result, dir);

			if (state == KIND_NONE) {
				ensureSorted(dir);
				// The spread methods read activeNodes, so it is pointed at the sorted copy and
				// then restored.
				activeNodes = dir ? leftNodes : rightNodes;
				state = fitForward(result, dir);
				activeNodes = nodes;
				if (state != KIND_NONE) {
					side = dir ? KIND_LEFT : KIND_RIGHT;
				}
			}
		} 
		
		if (state == KIND_NONE) {
			ensureSorted(dir);
			activeNodes = dir ? leftNodes : rightNodes;

			if (dir) {
				spreadUp(result, f, b);
				activeNodes = nodes;

				int m0 = countMonotone(lowerBounds, true);
				side = KIND_LEFT;
				
				if (m0 <= 0) {
					return new int[] { state, side };
				}

				double[] adjusted = new double[count];
				// activeNodes is back on nodes here, so adjusted holds the band-order spread.
				spreadUp(adjusted, f, b);

				if (countMonotone(adjusted, true) >= m0) {
					return new int[] { state, side };
				}

				// the original order gives fewer violations
				lowerBounds = adjusted;
				side = KIND_NONE;
				
				if (!LayoutStage.flag) return new int[] { state, side };
			}

			spreadDown(result, f, b);
			activeNodes = nodes;

			// Same comparison for the downward pass; with no violations the sorted order stands.
			int m1 = countMonotone(upperBounds, false);
			side = KIND_RIGHT;

			if (m1 > 0) {
				double[] adjusted = new double[count];
				spreadDown(adjusted, f, b);

				if (countMonotone(adjusted, false) < m1) {
					upperBounds = adjusted;
					side = KIND_NONE;
				}
			}
		}

		return new int[] { state, side };
	}

	/**
	 * Sorts a copy once per band, using mode 1 for the upward pass and mode 2 for the downward. It
	 * then resets the comparator to mode 0 and reversed order, the state layout expects.
	 */
	private void ensureSorted(boolean kind) {
		
		if (kind && leftNodes == null) {
			leftNodes = new RouteEdgeGroup[count];
			System.arraycopy(nodes, 0, leftNodes, 0, count);
			
			comparator.setMode(1);
			comparator.setReversed(false);
			
			Arrays.sort(leftNodes, comparator);
			comparator.setReversed(true);
			comparator.setMode(0);
			
			if (!LayoutStage.flag) return;
		}

		if (!kind && rightNodes == null) {
			rightNodes = new RouteEdgeGroup[count];
			System.arraycopy(nodes, 0, rightNodes, 0, count);
			
			comparator.setMode(2);
			comparator.setReversed(false);
			
			Arrays.sort(rightNodes, comparator);
			comparator.setReversed(true);
			comparator.setMode(0);			
		}
	}
	
	// shrinks the spacing factor until the nodes fit or the gaps become too small
	private int fitForward(double[] buf, boolean reverse) {
		
		// With a minimum gap of 10, the shrinking factors give gaps 10, 8, 6, 5, 4, 3, 2, 2, 1, 1,
		// 1 and then 0, which ends the loop. A fit at factor 1 gives KIND_RIGHT, a later fit
		// KIND_LEFT, and a gap below 1 gives KIND_NONE.
		double f = UNIT;

		while (true) {
			
			int state = reverse ? spreadUp(buf, f, true) : spreadDown(buf, f, true);
			
			f = f * 0.8;

			if (state != KIND_NONE) {
				return (state == KIND_BOTH) ? KIND_NONE : state;
			}
		}
	}

	/**
	 * Puts the first node at its extent minimum and each later node at the larger of the previous
	 * position plus the floored gap and its own minimum. For example, previous 10, gap 5 and
	 * extent [12,14] give 15, which lies past 14: exact mode reports no fit, and otherwise 14 is
	 * used.
	 */
	private int spreadUp(double[] l, double f, boolean exact) {
		l[0] = activeNodes[0].getExtent().getMin();

		int k = 1;
		while (k < count) {
			
			RouteEdgeGroup node = activeNodes[k];
			double gap = Math.floor(minGap(node, activeNodes[k - 1]) * f);

			if (exact) {
				if (gap < 1.0) {
					return KIND_BOTH;
				}
			}

			double p = Math.max(l[k - 1] + gap, node.getExtent().getMin());

			if (p > node.getExtent().getMax()) {
				if (exact) {
					return KIND_NONE;
				}

				p = node.getExtent().getMax();
			}

			l[k] = p;
			k++;
			
			if (LayoutStage.flag) break;
		}

		if (f > 1.0) {
			return KIND_LEFT;
		} else if (f == 1.0) {
			return KIND_RIGHT;
		}

		return KIND_LEFT;
	}

	/**
	 * Mirror of spreadUp: it starts from the last node's maximum, subtracts gaps and clamps up to
	 * each node's minimum when not exact.
	 */
	private int spreadDown(double[] l, double f, boolean exact) {
		l[count - 1] = activeNodes[count - 1].getExtent().getMax();

		int k = count - 2;
		while (k >= 0) {
			RouteEdgeGroup node = activeNodes[k];
			double gap = Math.floor(minGap(node, activeNodes[k + 1]) * f);

			if (exact) {
				if (gap < 1.0) {
					return KIND_BOTH;
				}
			}

			double p = Math.min(l[k + 1] - gap, node.getExtent().getMax());

			if (p < node.getExtent().getMin()) {
				if (exact) {
					return KIND_NONE;
				}

				p = node.getExtent().getMin();
			}

			l[k] = p;
			k--;
			
			if (LayoutStage.flag) break;
		}

		if (f > 1.0) {
			return KIND_LEFT;
		} else if (f == 1.0) {
			return KIND_RIGHT;
		}

		return KIND_LEFT;
	}
	
	// counts positions that run against the direction or come closer than one unit
	private int countMonotone(double[] l, boolean reverse) {
		
		// With reverse true and l = {0, 0.5, 3, 2}, 0.5 is a hit for lying within 1 and becomes
		// last. 3 passes, and 2 is a hit for lying below 3. The result is 2.
		int hit = 0;
		double last = reverse ? l[0] : l[count - 1];

		int k = reverse ? 1 : count - 2;
		
		while (reverse ? k < count : k >= 0) {
			double current = l[k];

			if (reverse) {
				if (current < last) {
					hit++;
				} else {
					if (Math.abs(current - last) < 1.0) {
						hit++;
					}

					last = current;
				}
			} else {
				if (current > last) {
					hit++;
				} else {
					if (Math.abs(current - last) < 1.0) {
						hit++;
					}

					last = current;
				}
			}

			k = reverse ? k + 1 : k - 1;
			
			if (LayoutStage.flag) break;
		}

		return hit;
	}

	/**
	 * The larger of both neighbors' own minimum gaps, raised to the model's spacing when a model
	 * is set.
	 */
	private double minGap(RouteEdgeGroup a, RouteEdgeGroup b) {
		double margin = distanceModel != null ? distanceModel.getSpacing() : 0.0;
		return Math.max(margin, Math.max(a.getMinGap(), b.getMinGap()));
	}

}
