/*
 * Lays out the entries of a LayoutPlan on a CellGrid of cells and columns, and later writes the
 * resulting slot extents back into the entries' nested nodes. The expected order is applyLayout,
 * which expands groups, measures every entry, builds the grid, gives each node and leaf a slot and
 * installs the grid and edge routes as graph attributes, then resetLayout, which converts slot
 * extents into sizes, restores the replaced attributes and collapses the expanded groups again.
 * One axis is shared by all entries, so placeSiblings only raises its slot values. The other axis
 * gives each entry its own run of slots separated by spacers, which placeChildren sets outright,
 * and the flipped flag swaps the two axes.
 */
package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.config.ArraySorter;
import app.config.ConstraintWrapper;
import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.EdgeList;
import app.graph.Slot;
import app.graph.group.GraphContext;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;

public class TreeLayout {
	private boolean sortSiblings = false;
	private double nodeSpacing = 30;
	private boolean flipped;
	/**
	 * ClusterShapes that collapseGroups expanded; restoreCollapsed collapses them again and then
	 * resets this to null.
	 */
	private HashSet collapsedNodes;
	/**
	 * Node map from entry nodes, leaves and graph edges to their grid spans, created in
	 * computeCoordinates, installed under LAYOUT_KEY and disposed in applyCoordinates.
	 */
	private IntMap edgeRoutes;
	/**
	 * Attribute values that were under GRID_KEY and LAYOUT_KEY before computeCoordinates replaced
	 * them; applyCoordinates puts them back when they are non-null.
	 */
	private Attributes previousXData;
	private Attributes previousYData;
	/**
	 * Maps each placed node to a NodePosition holding its slot and its insets before and after;
	 * filled during placement and read when sizes are written back.
	 */
	private Map nodeMetrics;
	private boolean horizontal = true;
	private CellGrid grid;
	/**
	 * Per-entry Context from measuring the entry's items (first) and lines (second); null before
	 * any layout and again after applyCoordinates.
	 */
	private Map firstBounds;
	private Map secondBounds;
	/**
	 * Non-null only from a successful layoutNodes until finishLayout, which uses it as the sign
	 * that computed coordinates still have to be applied.
	 */
	private LayoutPlan layoutPlan;

	public boolean isSortSiblings() {
		return sortSiblings;
	}

	public void setSortSiblings(boolean sortSiblings) {
		this.sortSiblings = sortSiblings;
	}

	public double getNodeSpacing() {
		return nodeSpacing;
	}

	public void setNodeSpacing(double nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/**
	 * Only computes the grid; node sizes change when finishLayout or resetLayout is called
	 * afterwards.
	 */
	public void applyLayout(EditableValue graph) {
		collapseGroups(graph);
		layoutNodes(graph);
	}

	/**
	 * Each collapsible ClusterShape among the direct children of findRootNode's result is set to
	 * not collapsed and remembered, so restoreCollapsed can collapse it again; deeper groups are
	 * not visited, and each call replaces the set from an earlier call.
	 */
	public void collapseGroups(EditableValue graph) {
		collapsedNodes = new HashSet();
		GraphContext graphContext = graph.getGraphContext();
		NodeIterator iterator = createRootTraversal(graph, graphContext);
		while (iterator.hasNext()) {
			Node node = iterator.node();
			if (graphContext.isGroupNode(node)) {
				ConnectionEnd element = lookupElement(graph, node);
				if (element instanceof ClusterShape) {
					ClusterShape routeElement = (ClusterShape) element;
					if (routeElement.isCollapsible()) {
						routeElement.setCollapsed(false);
						collapsedNodes.add(routeElement);
					}
				}
			}
			iterator.advance();
		}
	}

	/**
	 * Returns null here; being protected, it can be overridden to choose whose children
	 * collapseGroups scans.
	 */
	protected Node findRootNode(EditableValue graph, GraphContext graphContext) {
		return null;
	}

	NodeIterator createRootTraversal(EditableValue graph, GraphContext graphContext) {
		return graphContext.childrenOf(findRootNode(graph, graphContext));
	}

	/**
	 * When LayoutPlan.create returns null nothing is computed, and finishLayout later does nothing
	 * either.
	 */
	public void layoutNodes(EditableValue graph) {
		layoutPlan = LayoutPlan.create(this, graph);
		if (layoutPlan != null) {
			computeCoordinates(graph);
		}
	}

	/**
	 * Measures both sides of every entry, sizes the grid and gives each entry a start index on its
	 * own axis; then, in NodeSorter order, places nodes and leaves into slots and records their
	 * spans; then positions the spacer slots and installs the results as graph attributes.
	 */
	private void computeCoordinates(EditableValue graph) {
		edgeRoutes = graph.createNodeMap();
		nodeMetrics = new HashMap();
		firstBounds = new HashMap();
		secondBounds = new HashMap();
		HashMap startIndices = new HashMap();
		boolean unflipped = !isFlipped();
		int entryCount = 0;
		int columnCount = 0;
		int cellCount = 0;
		int nextIndex = 0;
		double leadingExtent = 0.0D;
		double trailingExtent = 0.0D;
		ArrayList entries = new ArrayList(layoutPlan.getEntries());
		if (sortSiblings) {
			Collections.sort(entries, new SiblingComparator(unflipped, layoutPlan, graph));
		}
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			HierarchyModel entry = (HierarchyModel) iterator.next();
			Context first = new Context();
			LayoutMetrics firstMetrics = new LeftLayoutMetrics(null, first);
			measureSiblings(entry.getItems(), firstMetrics, first);
			firstBounds.put(entry, first);
			Context second = new Context();
			LayoutMetrics secondMetrics = new RightLayoutMetrics(null, second);
			measureSiblings(entry.getLines(), secondMetrics, second);
			secondBounds.put(entry, second);
			entryCount++;
			// the side whose leaves are stacked one entry after another
			Context stacked;
			LayoutMetrics stackedMetrics;
			// Unflipped, cells are shared, so cellCount is the largest first-side leaf count,
			// while columns are stacked, so columnCount sums the second-side counts; flipped swaps
			// both roles.
			if (unflipped) {
				if (cellCount < first.leaves.size())
					cellCount = first.leaves.size();
				columnCount += second.leaves.size();
				stacked = second;
				stackedMetrics = firstMetrics;
			} else {
				if (columnCount < second.leaves.size())
					columnCount = second.leaves.size();
				cellCount += first.leaves.size();
				stacked = first;
				stackedMetrics = secondMetrics;
			}
			// Each entry takes its stacked leaf count plus three slots: an opening slot, one per
			// leaf, a closing slot and a spacer before the next entry. Entries with 2 and 3 leaves
			// start at 0 and 5.
			startIndices.put(entry, new Integer(nextIndex));
			nextIndex += stacked.leaves.size() + 3;
			DoubleInsets insets = entry.getInsets();
			// Both outer fixed slots must fit the widest entry, so each extent keeps the maximum
			// over all entries.
			if (leadingExtent < stacked.leading + stackedMetrics.getLeading(insets))
				leadingExtent = stacked.leading + stackedMetrics.getLeading(insets);
			if (trailingExtent < stacked.trailing + stackedMetrics.getTrailing(insets))
				trailingExtent = stacked.trailing + stackedMetrics.getTrailing(insets);
		}

		if (unflipped) {
			// With the example above, 5 stacked leaves and 2 entries give 5 + 6 - 1 = 10 slots,
			// indices 0 to 9, as the last entry needs no spacer; the shared axis gets one slot per
			// leaf plus a fixed first and last slot.
			grid = new CellGrid(cellCount + 2, columnCount + 3 * entryCount - 1);
			GridCell firstCell = grid.getCell(0);
			firstCell.setMinimum(leadingExtent);
			firstCell.setFixed(true);
			GridCell lastCell = grid.getCell(cellCount + 1);
			lastCell.setMinimum(trailingExtent);
			lastCell.setFixed(true);
		} else {
			grid = new CellGrid(cellCount + 3 * entryCount - 1, columnCount + 2);
			GridColumn firstColumn = grid.getColumn(0);
			firstColumn.setMinimum(leadingExtent);
			firstColumn.setFixed(true);
			GridColumn lastColumn = grid.getColumn(columnCount + 1);
			lastColumn.setMinimum(trailingExtent);
			lastColumn.setFixed(true);
		}
		// Placement order can differ from measuring order, so start indices are read from the map
		// instead of recomputed.
		ArrayList sortedEntries = new ArrayList(layoutPlan.getEntries());
		ArraySorter.sort(sortedEntries, new NodeSorter(this, unflipped));
		for (Iterator iterator = sortedEntries.iterator(); iterator.hasNext();) {
			HierarchyModel entry = (HierarchyModel) iterator.next();
			int start = ((Integer) startIndices.get(entry)).intValue();
			// Every entry after the first keeps its spacer slot at least nodeSpacing wide.
			if (start > 0)
				if (unflipped) {
					grid.getColumn(start - 1).setMinimum(getNodeSpacing());
				} else {
					grid.getCell(start - 1).setMinimum(getNodeSpacing());
				}
			Node node = layoutPlan.getNode(entry);
			ArrayList leaves = new ArrayList();
			// Leaves are sorted before each placement because placeSiblings and placeChildren walk
			// them in order against rising slot boundaries.
			collectLeaves(GraphContext.of(graph), node, leaves);
			ConnectionEnd element = graph.getConnectionEnd(node);
			Rectangle2D.Double bounds = new Rectangle2D.Double(element.getX(), element.getY(),
					element.getWidth(), element.getHeight());
			Context first = (Context) firstBounds.get(entry);
			Context second = (Context) secondBounds.get(entry);
			ArraySorter.sort(leaves, new SweepLine(this, graph));
			HashMap childPlacements = new HashMap();
			LeftLayoutMetrics firstMetrics = new LeftLayoutMetrics(bounds, first);
			// The shared side goes through placeSiblings and the entry's own run through
			// placeChildren; the flag decides which side is which.
			if (unflipped)
				placeSiblings(firstMetrics, new ColumnPlacer(grid),
						entry.getInsets().top + second.leading, leaves, childPlacements, graph);
			else
				placeChildren(firstMetrics, new ColumnPlacer(grid), entry, start, leaves, second,
						childPlacements, graph);
			ArraySorter.sort(leaves, new ChildFilter(this, graph));
			HashMap rowPlacements = new HashMap();
			RightLayoutMetrics secondMetrics = new RightLayoutMetrics(bounds, second);
			if (unflipped)
				placeChildren(secondMetrics, new RowPlacer(grid), entry, start, leaves, first,
						rowPlacements, graph);
			else
				placeSiblings(secondMetrics, new RowPlacer(grid),
						entry.getInsets().left + first.leading, leaves, rowPlacements, graph);
			// The entry node spans the whole shared axis including both fixed outer slots, and its
			// own axis from the opening slot at start to the closing slot at start + leafCount +
			// 1.
			if (unflipped) {
				edgeRoutes.put(node, grid.span(0, start, cellCount + 1, start + second.leaves.size() + 1));
			} else {
				edgeRoutes.put(node, grid.span(start, 0, start + first.leaves.size() + 1, columnCount + 1));
			}
			for (Iterator leafIterator = leaves.iterator(); leafIterator.hasNext();) {
				Node leaf = (Node) leafIterator.next();
				// A leaf's span pairs the cell from the first placement with the column from the
				// second.
				edgeRoutes.put(leaf, grid.span((GridCell) childPlacements.get(leaf), (GridColumn) rowPlacements.get(leaf)));
			}
		}

		// the spacer between two entries fills the gap left between their neighbours
		for (Iterator iterator = sortedEntries.iterator(); iterator.hasNext();) {
			HierarchyModel entry = (HierarchyModel) iterator.next();
			int start = ((Integer) startIndices.get(entry)).intValue();
			// The spacer is moved to begin where the previous entry's closing slot ends and to end
			// where this entry's opening slot begins, clamped at zero; a closing slot at 100 of
			// size 20 and an opening slot at 150 give a spacer at 120 of size 30.
			if (start > 1)
				if (unflipped) {
					GridColumn before = grid.getColumn(start - 2);
					double gapStart = before.getPosition() + before.getSize();
					double gapEnd = grid.getColumn(start).getPosition();
					GridColumn gap = grid.getColumn(start - 1);
					gap.setPosition(gapStart);
					gap.setSize(Math.max(0.0D, gapEnd - gapStart));
				} else {
					GridCell before = grid.getCell(start - 2);
					double gapStart = before.getSize() + before.getPosition();
					// As in the column branch, the gap end is read from the next cell's position.
					double gapEnd = grid.getCell(start).getPosition();
					GridCell gap = grid.getCell(start - 1);
					gap.setPosition(gapStart);
					gap.setSize(Math.max(0.0D, gapEnd - gapStart));
				}
		}
		// All graph-level edges share one span from the last shared slot to slot 1 on the other
		// axis, and that last slot gets at least nodeSpacing.
		if (!layoutPlan.getGraphEdges().isEmpty()) {
			if (unflipped) {
				grid.getLastCell().setMinimum(getNodeSpacing());
				NodeEdgeMatching graphedgelayout = grid.span(grid.getLastCell(), grid.getColumn(1));
				for (Iterator edges = layoutPlan.getGraphEdges().iterator(); edges.hasNext();)
					edgeRoutes.put(edges.next(), graphedgelayout);
			} else {
				grid.getLastColumn().setMinimum(getNodeSpacing());
				NodeEdgeMatching graphedgelayout1 = grid.span(grid.getCell(1), grid.getLastColumn());
				for (Iterator edges = layoutPlan.getGraphEdges().iterator(); edges.hasNext();)
					edgeRoutes.put(edges.next(), graphedgelayout1);
			}
		}
		// Old values are kept so applyCoordinates can restore them; the grid is stored wrapped by
		// ConstraintWrapper, the route map as is.
		previousXData = graph.getAttribute(CellGrid.GRID_KEY);
		graph.setAttribute(CellGrid.GRID_KEY, ConstraintWrapper.wrap(grid));
		previousYData = graph.getAttribute(CellGrid.LAYOUT_KEY);
		graph.setAttribute(CellGrid.LAYOUT_KEY, edgeRoutes);
	}

	/**
	 * Slot 0 opens, slot i holds the i-th node of metrics and the slot after the last node closes.
	 * Because several entries use these slots, the PositionArray's position, size and minimum are
	 * only raised here. Leaves, sorted by coordinate, go to the slot whose range contains their
	 * edge coordinate.
	 */
	private void placeSiblings(LayoutMetrics metrics, PositionArray positions, double firstOffset, List leaves,
			Map placements, EditableValue graph) {
		double position = metrics.getStart();
		Object slot = positions.get(0);
		if (slot instanceof GridColumn) {
			GridColumn column = (GridColumn) slot;
			column.setSize(column.getMinimum());
			column.setPosition(position);
		} else {
			GridCell cell = (GridCell) slot;
			cell.setSize(cell.getMinimum());
			cell.setPosition(position);
		}
		int leafIndex = 0;
		int index = 1;
		double pending = firstOffset;
		for (Iterator iterator = metrics.getNodes().iterator(); iterator.hasNext(); index++) {
			Object node = iterator.next();
			slot = positions.get(index);
			positions.setFixed(slot, true);
			DoubleInsets margins = metrics.getMarginsFor(node);
			double leading = Math.max(metrics.getLeading(margins), 0.0D);
			double trailing = Math.max(metrics.getTrailing(margins), 0.0D);
			// The node's span or offset, depending on horizontal, but never less than both margins
			// together.
			double minimum = Math.max(isHorizontal() ? metrics.getSpan(node) : metrics.getOffset(node), leading + trailing);
			if (!iterator.hasNext()) {
				// the last node leaves out the slots between it and the closing slot
				for (int i = index + 1; i < positions.size() - 1; i++)
					minimum -= positions.getMinimum(positions.get(i));
			}
			// The first node shares room with the opening slot: opening minimum 20 and firstOffset
			// 8 take 12 off its minimum.
			if (index == 1) {
				minimum -= positions.getMinimum(positions.get(0)) - firstOffset;
			}
			double before = leading;
			double after = trailing;
			// Insets widen the room needed on both sides and are stored per node so the final size
			// can be reduced by them again.
			DoubleInsets insets = metrics.getInsetsOf(node);
			if (insets != null) {
				double insetBefore = metrics.getLeading(insets);
				double insetAfter = metrics.getTrailing(insets);
				before += insetBefore;
				after += insetAfter;
				minimum += insetBefore + insetAfter;
				nodeMetrics.put(node, new NodePosition(slot, insetBefore, insetAfter));
			} else {
				nodeMetrics.put(node, new NodePosition(slot, 0.0D, 0.0D));
			}
			if (positions.getPosition(slot) < before)
				positions.setPosition(slot, before);
			if (positions.getSize(slot) < after)
				positions.setSize(slot, after);
			if (positions.getMinimum(slot) < minimum)
				positions.setMinimum(slot, minimum);
			double previous = position;
			if (iterator.hasNext()) {
				// pending adds firstOffset to the first step only, and before - leading and after
				// - trailing are just the insets, so pending 10, insets 3 and 4 and offset 40 move
				// position from 0 to 57.
				position += pending + before - leading + metrics.getOffset(node) + after - trailing;
				pending = 0.0D;
			} else {
				position = metrics.getEnd();
			}
			if (slot instanceof GridColumn) {
				GridColumn column = (GridColumn) slot;
				double offset = metrics.getOffset(node);
				column.setSize(offset);
				// The slot gets the node's offset and ends at the new position less the trailing
				// inset; in the example it starts at 13 with size 40.
				column.setPosition(position - offset - after + trailing);
			} else {
				GridCell cell = (GridCell) slot;
				double offset = metrics.getOffset(node);
				cell.setSize(offset);
				cell.setPosition(position - offset - after + trailing);
			}
			int leafCount = leaves.size();
			for (; leafIndex < leafCount; leafIndex++) {
				Node leaf = (Node) leaves.get(leafIndex);
				double coordinate = metrics.getEdgeCoordinate(graph, leaf);
				// Leaves continue from where the previous node stopped. One goes into this slot
				// when its coordinate lies from the previous position up to below the new one,
				// except that the first node is open below and the last open above; the first leaf
				// outside ends the loop.
				if (index != 1 && previous > coordinate || iterator.hasNext() && coordinate >= position)
					break;
				placements.put(leaf, slot);
			}
		}

		// index now points past the last node, at the closing slot, which starts at the final
		// position.
		slot = positions.get(index);
		if (slot instanceof GridColumn) {
			GridColumn column = (GridColumn) slot;
			column.setSize(column.getMinimum());
			column.setPosition(position);
		} else {
			GridCell cell = (GridCell) slot;
			cell.setSize(cell.getMinimum());
			cell.setPosition(position);
		}
	}

	/**
	 * Walks like placeSiblings over the entry's own run of slots from start, but these slots
	 * belong to this entry alone, so their position, size and minimum are set outright. The
	 * opening and closing slots are sized from the entry's insets plus the other side's measured
	 * leading and trailing.
	 */
	private void placeChildren(LayoutMetrics metrics, PositionArray positions, HierarchyModel entry, int start, List nodes,
			Context context, Map map, EditableValue graph) {
		// The opening width also serves as pending, so the first node begins after the opening
		// slot.
		double pending = metrics.getLeading(entry.getInsets()) + context.leading;
		double position = metrics.getStart();
		Object slot = positions.get(start);
		positions.setMinimum(slot, pending);
		positions.setFixed(slot, true);
		if (slot instanceof GridColumn) {
			GridColumn column = (GridColumn) slot;
			column.setSize(pending);
			column.setPosition(position);
		} else {
			GridCell cell = (GridCell) slot;
			cell.setSize(pending);
			cell.setPosition(position);
		}
		int leafIndex = 0;
		int index = start + 1;
		for (Iterator iterator = metrics.getNodes().iterator(); iterator.hasNext(); index++) {
			Object node = iterator.next();
			slot = positions.get(index);
			positions.setFixed(slot, true);
			DoubleInsets margins = metrics.getMarginsFor(node);
			double leading = Math.max(metrics.getLeading(margins), 0.0D);
			double trailing = Math.max(metrics.getTrailing(margins), 0.0D);
			double minimum = Math.max(isHorizontal() ? metrics.getSpan(node) : metrics.getOffset(node), leading + trailing);
			double before = leading;
			double after = trailing;
			DoubleInsets insets = metrics.getInsetsOf(node);
			if (insets != null) {
				double insetBefore = metrics.getLeading(insets);
				double insetAfter = metrics.getTrailing(insets);
				before += insetBefore;
				after += insetAfter;
				minimum += insetBefore + insetAfter;
				nodeMetrics.put(node, new NodePosition(slot, insetBefore, insetAfter));
			} else {
				nodeMetrics.put(node, new NodePosition(slot, 0.0D, 0.0D));
			}
			positions.setPosition(slot, before);
			positions.setSize(slot, after);
			positions.setMinimum(slot, minimum);
			double previous = position;
			if (iterator.hasNext()) {
				position += pending + before - leading + metrics.getOffset(node) + after - trailing;
				pending = 0.0D;
			} else {
				position = metrics.getEnd();
			}
			if (slot instanceof GridColumn) {
				GridColumn column = (GridColumn) slot;
				double offset = metrics.getOffset(node);
				column.setSize(offset);
				column.setPosition(position - offset - after + trailing);
			} else {
				GridCell cell = (GridCell) slot;
				double offset = metrics.getOffset(node);
				cell.setSize(offset);
				cell.setPosition(position - offset - after + trailing);
			}
			int leafCount = nodes.size();
			for (; leafIndex < leafCount; leafIndex++) {
				Node leaf = (Node) nodes.get(leafIndex);
				double coordinate = metrics.getEdgeCoordinate(graph, leaf);
				// The same range test as in placeSiblings, written as a negation.
				if (!((index == start + 1 || previous <= coordinate) && (!iterator.hasNext() || coordinate < position)))
					break;
				map.put(leaf, slot);
			}
		}

		slot = positions.get(index);
		// index is now start + nodeCount + 1, the closing slot that computeCoordinates counted per
		// entry.
		double closing = metrics.getTrailing(entry.getInsets()) + context.trailing;
		positions.setMinimum(slot, closing);
		positions.setFixed(slot, true);
		if (slot instanceof GridColumn) {
			GridColumn column = (GridColumn) slot;
			column.setSize(closing);
			column.setPosition(position);
		} else {
			GridCell cell = (GridCell) slot;
			cell.setSize(closing);
			cell.setPosition(position);
		}
	}

	/**
	 * Depth-first in childrenOf order; a group with at least one child is replaced by its own
	 * leaves, while an empty group or a plain node is added itself.
	 */
	private static void collectLeaves(GraphContext graphContext, Node node, Collection collection) {
		for (NodeIterator iterator = graphContext.childrenOf(node); iterator.hasNext();) {
			Node child = iterator.node();
			if (graphContext.isGroupNode(child) && graphContext.childrenOf(child).hasNext())
				collectLeaves(graphContext, child, collection);
			else
				collection.add(child);
			iterator.advance();
		}

	}

	/**
	 * Every top-level node is measured into the same context, so leaves and their positions
	 * accumulate in order, and context ends up with the largest leading and trailing any of them
	 * needed.
	 */
	private void measureSiblings(Collection collection, LayoutMetrics metrics, Context context) {
		double leading = 0.0D;
		double trailing = 0.0D;
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			Object node = iterator.next();
			measureNode(node, metrics, context);
			if (leading < context.leading)
				leading = context.leading;
			if (trailing < context.trailing)
				trailing = context.trailing;
		}

		context.leading = leading;
		context.trailing = trailing;
	}

	/**
	 * A node without children is a leaf needing only its own margins; an inner node needs the
	 * largest of its children's needs plus its margins, so children needing 6 and 9 and a margin
	 * width of 4 give 13.
	 */
	private void measureNode(Object node, LayoutMetrics metrics, Context context) {
		DoubleInsets margins = metrics.getMarginsFor(node);
		if (metrics.childCount(node) == 0) {
			context.leaves.add(node);
			context.positions.put(node, metrics.createPosition(context.leadingOffset, context.trailingOffset));
			context.leading = metrics.getWidth(margins);
			context.trailing = metrics.getHeight(margins);
			return;
		}
		double leading = 0.0D;
		double trailing = 0.0D;
		double leadingOffset = context.leadingOffset;
		double trailingOffset = context.trailingOffset;
		// only the first child gets the leading margin, only the last one the trailing margin
		boolean first = true;
		Iterator iterator = metrics.getChildren(node).iterator();
		while (iterator.hasNext()) {
			Object child = iterator.next();
			// Offsets reach only the edge children: the first adds this node's leading margin to
			// the inherited offset, the last adds the trailing margin, middle children get zero
			// and a single child gets both. A first leaf under two first children with leading
			// margins 5 and 3 gets 8 more than the outer offset.
			if (first) {
				first = false;
				context.leadingOffset = leadingOffset + metrics.getLeading(margins);
			} else {
				context.leadingOffset = 0.0D;
			}
			if (iterator.hasNext())
				context.trailingOffset = 0.0D;
			else
				context.trailingOffset = trailingOffset + metrics.getTrailing(margins);
			measureNode(child, metrics, context);
			if (leading < context.leading)
				leading = context.leading;
			if (trailing < context.trailing)
				trailing = context.trailing;
		}
		// Restored so siblings measured after this node see the offsets passed to it.
		context.leadingOffset = leadingOffset;
		context.trailingOffset = trailingOffset;
		context.leading = leading + metrics.getWidth(margins);
		context.trailing = trailing + metrics.getHeight(margins);
	}

	/**
	 * Applies the computed layout first, then collapses the groups that collapseGroups expanded.
	 */
	public void resetLayout(EditableValue graph) {
		finishLayout(graph);
		restoreCollapsed(graph);
	}

	public void restoreCollapsed(EditableValue graph) {
		if (collapsedNodes != null) {
			for (Iterator iterator = collapsedNodes.iterator(); iterator.hasNext();)
				((ClusterShape) iterator.next()).setCollapsed(true);

		}
		collapsedNodes = null;
	}

	/**
	 * Without a pending plan this does nothing, so a repeated call or one after a failed
	 * layoutNodes changes nothing.
	 */
	public void finishLayout(EditableValue graph) {
		if (layoutPlan != null) {
			applyCoordinates(graph);
			layoutPlan = null;
		}
	}

	/**
	 * When the element's room before is less than the first fixed slot's extent, the first leaf's
	 * leading inset drops by the difference; the last leaf's trailing inset drops likewise against
	 * the trailing slots. Item and line trees are then sized bottom-up and the graph attributes
	 * restored.
	 */
	private void applyCoordinates(EditableValue graph) {
		boolean unflipped = !isFlipped();
		double firstExtent = unflipped ? grid.getCell(0).getExtent() : grid.getColumn(0).getExtent();
		EdgeList slots = unflipped ? grid.getRows() : grid.getColumns();
		// With graph edges, the last two shared slots are left out of the trailing sum.
		if (!layoutPlan.getGraphEdges().isEmpty()) {
			slots.remove(slots.size() - 1);
			slots.remove(slots.size() - 1);
		}
		for (Iterator iterator = layoutPlan.getEntries().iterator(); iterator.hasNext();) {
			HierarchyModel entry = (HierarchyModel) iterator.next();
			Node node = layoutPlan.getNode(entry);
			if (unflipped) {
				List leaves = ((Context) firstBounds.get(entry)).leaves;
				int count = leaves.size();
				ClusterShape element = findNode(graph, node);
				double before = element.getWidthBefore();
				// firstExtent 20 and widthBefore 12 lower the first leaf's leading inset by 8, say
				// from 5 to -3, which arrangeVerticalNode turns into 8 more height.
				if (before < firstExtent) {
					GroupNode firstPath = (GroupNode) leaves.get(0);
					NodePosition position = (NodePosition) nodeMetrics.get(firstPath);
					nodeMetrics.put(firstPath, new NodePosition(position.node, position.first - firstExtent + before, position.second));
				}
				// sum the extents of the slots behind this entry's leaves
				Slot slot = slots.head();
				// head is slot 0, so count + 1 steps land just past the last leaf slot.
				for (int i = 0; i < count + 1; i++)
					slot = slot.succ();
				double remaining = 0.0D;
				while (slot != null) {
					remaining += ((GridCell) slot.getValue()).getExtent();
					slot = slot.succ();
				}
				double after = element.getWidthAfter();
				// The last leaf's trailing inset drops by remaining minus widthAfter, mirroring
				// the leading side.
				if (after < remaining) {
					GroupNode lastPath = (GroupNode) leaves.get(count - 1);
					NodePosition position = (NodePosition) nodeMetrics.get(lastPath);
					nodeMetrics.put(lastPath,
							new NodePosition(position.node, position.first, position.second - remaining + after));
				}
			} else {
				List leaves = ((Context) secondBounds.get(entry)).leaves;
				int count = leaves.size();
				ClusterShape element = findNode(graph, node);
				double before = element.getHeightBefore();
				// Same adjustment with heights and columns in place of widths and cells.
				if (before < firstExtent) {
					NodeGeometryModel firstTree = (NodeGeometryModel) leaves.get(0);
					NodePosition position = (NodePosition) nodeMetrics.get(firstTree);
					nodeMetrics.put(firstTree,
							new NodePosition(position.node, position.first - firstExtent + before, position.second));
				}
				Slot slot = slots.head();
				for (int i = 0; i < count + 1; i++)
					slot = slot.succ();
				double remaining = 0.0D;
				while (slot != null) {
					remaining += ((GridColumn) slot.getValue()).getExtent();
					slot = slot.succ();
				}
				double after = element.getHeightAfter();
				if (after < remaining) {
					NodeGeometryModel lastTree = (NodeGeometryModel) leaves.get(count - 1);
					NodePosition position = (NodePosition) nodeMetrics.get(lastTree);
					nodeMetrics.put(lastTree,
							new NodePosition(position.node, position.first, position.second - remaining + after));
				}
			}
			// Trees are sized only after the edge insets above are final.
			for (Iterator paths = entry.getItems().iterator(); paths.hasNext();)
				arrangeVerticalNode((GroupNode) paths.next());

			for (Iterator trees = entry.getLines().iterator(); trees.hasNext();)
				arrangeHorizontalNode((NodeGeometryModel) trees.next());

		}

		// Both attributes end up as they were before computeCoordinates, removed when there was no
		// earlier value, and the route map is freed.
		secondBounds = null;
		firstBounds = null;
		graph.removeAttribute(CellGrid.GRID_KEY);
		if (previousXData != null) {
			graph.setAttribute(CellGrid.GRID_KEY, previousXData);
			previousXData = null;
		}
		graph.removeAttribute(CellGrid.LAYOUT_KEY);
		graph.disposeNodeMap(edgeRoutes);
		edgeRoutes = null;
		if (previousYData != null) {
			graph.setAttribute(CellGrid.LAYOUT_KEY, previousYData);
			previousYData = null;
		}
	}

	/**
	 * A leaf's height is its cell's extent less both recorded insets, so extent 50 with insets 5
	 * and 3 gives 42; a parent's height is its top and bottom insets plus the sum of its
	 * children's heights.
	 */
	private void arrangeVerticalNode(GroupNode path) {
		if (path.size() == 0) {
			NodePosition position = (NodePosition) nodeMetrics.get(path);
			path.setHeight(((GridCell) position.node).getExtent() - position.first - position.second);
			return;
		}
		double total = 0.0D;
		for (Iterator iterator = path.getItems().iterator(); iterator.hasNext();) {
			GroupNode child = (GroupNode) iterator.next();
			arrangeVerticalNode(child);
			total += child.getHeight();
		}

		path.setHeight((path.getInsets()).top + total + (path.getInsets()).bottom);
	}

	/**
	 * Mirrors arrangeVerticalNode on the other axis, using column extents and left and right
	 * insets and writing through TableSegment.setSize.
	 */
	private void arrangeHorizontalNode(NodeGeometryModel tree) {
		if (tree.getLineCount() == 0) {
			NodePosition position = (NodePosition) nodeMetrics.get(tree);
			((TableSegment) tree).setSize(((GridColumn) position.node).getExtent() - position.first - position.second);
			return;
		}
		double total = 0.0D;
		for (Iterator iterator = tree.getLines().iterator(); iterator.hasNext();) {
			NodeGeometryModel child = (NodeGeometryModel) iterator.next();
			arrangeHorizontalNode(child);
			total += child.getWidth();
		}

		((TableSegment) tree).setSize((tree.getInsets()).left + total + (tree.getInsets()).right);
	}

	private static ClusterShape findNode(EditableValue graph, Node node) {
		return (ClusterShape) lookupElement(graph, node);
	}

	private static ConnectionEnd lookupElement(EditableValue graph, Node node) {
		return LayoutEngine.findRealizer(graph, node);
	}

	/**
	 * Package-level access to the per-entry contexts; null before a layout and after
	 * applyCoordinates.
	 */
	static Map getFirstBounds(TreeLayout layout) {
		return layout.firstBounds;
	}

	static Map getSecondBounds(TreeLayout layout) {
		return layout.secondBounds;
	}

	static ConnectionEnd getElement(EditableValue graph, Node node) {
		return lookupElement(graph, node);
	}

}
