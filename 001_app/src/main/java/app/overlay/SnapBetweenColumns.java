/*
 * Adds x-positioned snap guides for a pair of nodes that lie side by side, so a dragged node can
 * line up with their gap or centers. Each guide spans the pair's combined vertical extent widened
 * by the context gap and carries a Pair naming its node or nodes with the selected flag. When
 * Index.autoRouteOf holds, a guide midway between the facing edges goes into both collections and
 * two gap-repeating guides go into the node collection; when Index.expandedOf holds, three
 * center-derived guides are added to the node collection.
 */
package app.overlay;

import java.util.Collection;

import app.config.Pair;
import app.graph.Node;
import app.geom.Distance;

/**
 * Snaps between columns
 */
class SnapBetweenColumns extends SnapRule {

	private final EditableValue graph;

	private final Index context;

	private final Collection fixedNodeSnapLines, fixedSegmentSnapLines;

	SnapBetweenColumns(Index context, EditableValue graph,
			Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
		this.context = context;
		this.graph = graph;
		this.fixedNodeSnapLines = fixedNodeSnapLines;
		this.fixedSegmentSnapLines = fixedSegmentSnapLines;
	}

	protected void addBetween(Node n1, Node n2, boolean selected, double dist,
			double scalingFactor) {
		// ConnectionEnd.alternateOrder is read once per call; it reorders data3 and lets the first
		// branch fall through to the second.
		boolean optionalSnapLines = ConnectionEnd.alternateOrder;

		// Quits if not enough space between nodes
		if (scalingFactor - dist < 10) {
			return;
		}
		// Only pairs with scalingFactor - dist of at least 10 reach this point: scalingFactor 50
		// with dist 45 has already returned.
		ConnectionEnd b1 = graph.endOf(n1);
		double x1 = b1.getX();
		double x2 = x1 + b1.getWidth();
		double xLine1 = (x1 + x2) * 0.5;
		ConnectionEnd b2 = graph.endOf(n2);
		double x3 = b2.getX();
		double x4 = x3 + b2.getWidth();

		// The reference range covers both nodes vertically plus the gap on each side: tops 100 and
		// 120, bottoms 150 and 200, gap 10 give 90 to 210.
		double offset = Math.min(b1.getY(), b2.getY());
		double referenceMin = offset - Index.gapOf(context);

		offset = Math.max(b1.getY() + b1.getHeight(), b2.getY()
				+ b2.getHeight());
		double referenceMax = offset + Index.gapOf(context);

		// segmentStart to segmentEnd is the vertical overlap of the boxes, 120 to 150 with the
		// numbers above; its midpoint mid, 135, is the other coordinate of every guide.
		double segmentStart = Math.max(b1.getY(), b2.getY());
		double segmentEnd = Math.min(b1.getY() + b1.getHeight(), b2.getY()
				+ b2.getHeight());

		// Guides tied to one node carry that node's data; guides between the nodes carry data3.
		Object data = Pair.of(n1, (selected) ? Boolean.TRUE : Boolean.FALSE);
		Object data2 = Pair.of(n2, (selected) ? Boolean.TRUE : Boolean.FALSE);

		Object data3;
		// Without alternateOrder, data3 lists the lower-index node first; with it set, data3 is
		// always (n2, n1).
		if (n1.getIndex() < n2.getIndex()) {
			data3 = Pair.of(n1, n2, (selected) ? Boolean.TRUE : Boolean.FALSE);
			if (optionalSnapLines) {
				data3 = Pair.of(n2, n1, (selected) ? Boolean.TRUE : Boolean.FALSE);
			}
		} else {
			data3 = Pair.of(n2, n1, (selected) ? Boolean.TRUE : Boolean.FALSE);
		}

		double mid = (segmentStart + segmentEnd) * 0.5;
		// Boxes that touch or overlap horizontally match neither branch and add nothing.
		if (x2 < x3) {
			if (Index.autoRouteOf(context)) {
				// With n1 at x 60..100 and n2 at 140..200, this guide sits at 120, halfway across
				// the 40-wide gap, and goes into both collections.
				ChildSorter cs = new ChildSorter(
						(byte) 0,
						(byte) 16,
						new Distance(mid, (x2 + x3) * 0.5),
						referenceMin,
						referenceMax,
						data3, 1.0, x2, x3);

				fixedNodeSnapLines.add(cs);
				fixedSegmentSnapLines.add(cs);

				// Repeating the gap beyond each node gives 200 + 40 = 240 right of n2 here and 60
				// - 40 = 20 left of n1 in the next guide.
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 0,
						(byte) 1,
						new Distance(mid, x4 + (x3 - x2)),
						referenceMin,
						referenceMax,
						data2, .5, x3, x2, x4));
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 0,
						(byte) 2,
						new Distance(mid, x1 - (x3 - x2)),
						referenceMin,
						referenceMax,
						data, .5, x3, x2, x1));
			}
			// Returning here also skips the mirrored check below.
			if (!Index.expandedOf(context)) {
				return;
			}
			// Adds guides derived from the node centers
			double centerX = (x3 + x4) * 0.5;

			// Centers 80 and 170 give three guides: n2's center reflected across n1's center at
			// 260, n1's center reflected across n2's at -10, and their midpoint 125.
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 0,
					(byte) 16,
					new Distance(mid, centerX + centerX - xLine1),
					referenceMin,
					referenceMax,
					data2, .1));
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 0,
					(byte) 16,
					new Distance(mid, xLine1 - (centerX - xLine1)),
					referenceMin,
					referenceMax, data, .1));
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 0,
					(byte) 16,
					new Distance(mid, (xLine1 + centerX) * 0.5),
					referenceMin,
					referenceMax,
					data3, .25));
			// Only with alternateOrder set does control go on to the mirrored check after this
			// branch matched.
			if (!optionalSnapLines)
				return;
		}
		// Mirror case with n2 wholly left of n1: the gap runs from x4 to x1 and the nodes swap
		// roles in the side guides.
		if (x4 < x1) {
			if (Index.autoRouteOf(context)) {
				ChildSorter cs = new ChildSorter(
						(byte) 0,
						(byte) 16,
						new Distance(mid, (x4 + x1) * 0.5),
						referenceMin,
						referenceMax,
						data3, 1.0, x4, x1);

				fixedNodeSnapLines.add(cs);
				fixedSegmentSnapLines.add(cs);

				fixedNodeSnapLines.add(new SideSorter(
						(byte) 0,
						(byte) 1,
						new Distance(mid, x2 + (x1 - x4)),
						referenceMin,
						referenceMax,
						data, .5, x1, x4, x2));
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 0,
						(byte) 2,
						new Distance(mid, x3 - (x1 - x4)),
						referenceMin,
						referenceMax,
						data2, .5, x1, x4, x3));
			}
			if (Index.expandedOf(context)) {
				// centerX is still n2's center, so the first guide reflects it across n1's center,
				// landing beyond n1, and the second reflects n1's center beyond n2.
				double centerX = (x3 + x4) * 0.5;

				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 0,
						(byte) 16,
						new Distance(mid, xLine1 + xLine1 - centerX),
						referenceMin,
						referenceMax, data, .1));
				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 0,
						(byte) 16,
						new Distance(mid, centerX - (xLine1 - centerX)),
						referenceMin,
						referenceMax,
						data2, .1));
				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 0,
						(byte) 16,
						new Distance(mid, (xLine1 + centerX) * 0.5),
						referenceMin,
						referenceMax,
						data3, .25));
			}
		}
	}

}
