/*
 * Adds y-positioned snap guides for a pair of nodes stacked one above the other, so a dragged node
 * can line up with their gap or centers. Each guide spans the pair's combined horizontal extent
 * widened by the context gap and carries a Pair naming its node or nodes with the selected flag.
 * With Index.autoRouteOf, a guide midway between the facing edges goes into both the node and
 * segment collections, and two gap-repeating guides go into the node collection only. With
 * Index.expandedOf, three guides derived from the node centers follow.
 */
package app.overlay;

import java.util.Collection;

import app.config.Pair;
import app.graph.Node;
import app.geom.Distance;

/**
 * Snaps between Rows. Adds the snap lines for the given node pair.
 */
class SnapBetweenRows extends SnapRule {
	private final EditableValue graph;

	private final Collection fixedNodeSnapLines, fixedSegmentSnapLines;

	private final Index context;

	SnapBetweenRows(Index context, EditableValue graph,
			Collection fixedNodeSnapLines, Collection fixedSegmentSnapLines) {
		this.context = context;
		this.graph = graph;
		this.fixedNodeSnapLines = fixedNodeSnapLines;
		this.fixedSegmentSnapLines = fixedSegmentSnapLines;

	}

	/**
	 * Computes the Rows/Lines between the nodes within the given range and adds
	 * them to the snapping logic as guide lines.
	 */
	protected void addBetween(Node n1, Node n2, boolean selected, double dist,
			double scalingFactor) {
		// ConnectionEnd.alternateOrder, read once per call, reorders data3 and lets the first
		// branch fall through to the second check.
		boolean optionalSnapLines = ConnectionEnd.alternateOrder;

		// Quits if not enough space between nodes
		if (scalingFactor - dist < 10) {
			return;
		}
		// Only pairs with scalingFactor - dist of at least 10 get here: 50 and 38 pass, 50 and 45
		// do not.
		ConnectionEnd b1 = graph.endOf(n1);
		double y1 = b1.getY();
		double y2 = y1 + b1.getHeight();
		double yLine1 = (y1 + y2) * 0.5;

		ConnectionEnd b2 = graph.endOf(n2);
		double y3 = b2.getY();
		double y4 = y3 + b2.getHeight();

		// referenceMin to referenceMax spans both nodes horizontally plus the gap each side: lefts
		// 0 and 30, rights 80 and 120, gap 5 give -5 to 125.
		double offset = Math.min(b1.getX(), b2.getX());
		double referenceMin = offset - Index.gapOf(context);

		offset = Math.max(b1.getX() + b1.getWidth(), b2.getX() + b2.getWidth());
		double referenceMax = offset + Index.gapOf(context);

		// Horizontal overlap of the two boxes; with the same numbers it runs from 30 to 80, so mid
		// is 55, the x every guide uses.
		double segmentStart = Math.max(b1.getX(), b2.getX());
		double segmentEnd = Math.min(b1.getX() + b1.getWidth(), b2.getX()
				+ b2.getWidth());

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

		// mid is computed before the position tests; when the boxes touch or overlap vertically,
		// neither branch runs and nothing is added.
		double mid = (segmentStart + segmentEnd) * 0.5;

		// n1 lies before n2
		if (y2 < y3) {
			if (Index.autoRouteOf(context)) {
				// With n1 at y 40..100 and n2 at 160..220, a 60-high gap, this guide sits at 130
				// and goes into both collections.
				ChildSorter rs = new ChildSorter(
						(byte) 1,
						(byte) 16,
						new Distance((y2 + y3) * 0.5, mid),
						referenceMin,
						referenceMax,
						data3, 1.0, y2, y3);

				fixedNodeSnapLines.add(rs);
				fixedSegmentSnapLines.add(rs);

				// Adds lines at the same gap beyond n2 and before n1
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 1,
						(byte) 4,
						new Distance(y4 + (y3 - y2), mid),
						referenceMin,
						referenceMax,
						data2, .5, y3, y2, y4));
				// With the numbers above, the previous guide lands at 220 + 60 = 280 and this one
				// at 40 - 60 = -20.
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 1,
						(byte) 8,
						new Distance(y1 - (y3 - y2), mid),
						referenceMin,
						referenceMax,
						data, .5, y3, y2, y1));
			}

			// Returning here also skips the n2-before-n1 check below.
			if (!Index.expandedOf(context)) {
				return;
			}
			// Adds guides derived from the node centers
			double centerY = (y3 + y4) * 0.5;

			// Centers 70 and 190 give three guides: n2's center reflected across n1's at 310, n1's
			// center reflected across n2's at -50, and their midpoint 130.
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 1,
					(byte) 16,
					new Distance(centerY + centerY - yLine1, mid),
					referenceMin,
					referenceMax,
					data2, .1));
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 1,
					(byte) 16,
					new Distance(yLine1 - (centerY - yLine1), mid),
					referenceMin,
					referenceMax, data, .1));
			fixedNodeSnapLines.add(new RangeGuide(
					(byte) 1,
					(byte) 16,
					new Distance((yLine1 + centerY) * 0.5, mid),
					referenceMin,
					referenceMax,
					data3, .25));

			// Only with alternateOrder set does control go on to the second check after this
			// branch matched.
			if (!optionalSnapLines)
				return;
		}
		// n2 lies before n1
		if (y4 < y1) {
			if (Index.autoRouteOf(context)) {
				// Here the gap lies between n2's bottom y4 and n1's top y1, so this guide sits at
				// their midpoint.
				ChildSorter rs = new ChildSorter(
						(byte) 1,
						(byte) 16,
						new Distance((y4 + y1) * 0.5, mid),
						referenceMin,
						referenceMax,
						data3, 1.0, y4, y1);

				fixedNodeSnapLines.add(rs);
				fixedSegmentSnapLines.add(rs);

				// Adds lines at the same gap beyond n1 and before n2
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 1,
						(byte) 4,
						new Distance(y2 + (y1 - y4), mid),
						referenceMin,
						referenceMax,
						data, .5, y1, y4, y2));
				// n2 at 40..100 and n1 at 160..220 give 280 for the previous guide and -20 for
				// this one.
				fixedNodeSnapLines.add(new SideSorter(
						(byte) 1,
						(byte) 8,
						new Distance(y3 - (y1 - y4), mid),
						referenceMin,
						referenceMax,
						data2, .5, y1, y4, y3));
			}
			// Adds guides derived from the node centers
			if (Index.expandedOf(context)) {
				// centerY is n2's center here too, so the first guide reflects it across n1's
				// center, landing beyond n1, and the second reflects n1's center beyond n2.
				double centerY = (y3 + y4) * 0.5;

				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 1,
						(byte) 16,
						new Distance(yLine1 + yLine1 - centerY, mid),
						referenceMin,
						referenceMax, data, .1));
				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 1,
						(byte) 16,
						new Distance(centerY - (yLine1 - centerY), mid),
						referenceMin,
						referenceMax,
						data2, .1));
				fixedNodeSnapLines.add(new RangeGuide(
						(byte) 1,
						(byte) 16,
						new Distance((yLine1 + centerY) * 0.5, mid),
						referenceMin,
						referenceMax,
						data3, .25));
				
			}
		}
	}

}
