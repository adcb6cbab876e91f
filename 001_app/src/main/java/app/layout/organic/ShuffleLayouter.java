/*
 * Removes overlaps between node boxes after an optional core layout has placed the nodes. layout
 * widens each node into an integer box with a margin, then compact sweeps a skyline over the boxes
 * in the order set by the node comparator and pushes each box below the ones already placed.
 * Compacting along x reuses the same sweep by transposing the boxes, and flipY lets a sweep run
 * from the opposite side. The node, box, saved-position and fixed-node fields live only for the
 * length of one layout call and are read by the package's helper classes through the static
 * accessors.
 */
package app.layout.organic;

import java.awt.Rectangle;
import java.util.Comparator;

import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;
import app.config.ArraySorter;
import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.geom.ListSorter;

public class ShuffleLayouter implements CoreLayouterHolder {
public static final Object MINIMAL_DISTANCE_KEY;
public static final Object FIXED_NODE_KEY;
private CoreLayouter coreLayouter;
private double minimumNodeDistance;
private boolean keepOrder;
/**
 * Accepts 0, 1 or 2 only; this class stores it and hands it out through overlapCriterionOf without
 * using it itself.
 */
private byte overlapCriterion;
/**
 * Work boxes indexed by node index, including the distance margin; compaction changes only their
 * y, while transposing and averaging change x as well.
 */
private Rectangle[] boxes;
private int[] savedWidths;
private int[] savedX;
private Node[] nodes;
private Comparator nodeOrder;
public static final byte OVERLAP_0 = 0;
public static final byte OVERLAP_1 = 1;
public static final byte OVERLAP_2 = 2;
private boolean mirrored;
/**
 * Set per box index by markLeft; allocated only by saveSortedOrder, so it stays null until a run
 * that calls it.
 */
private boolean[] left;
private Attributes fixedNodes;
/**
 * Set to true by the constructor; together with fixed nodes being present, it makes the
 * non-mirrored path compact from both sides.
 */
private boolean fallbackToFixed;

/**
 * Defaults are a distance of 5, the third overlap criterion, no kept order and no mirroring.
 */
public ShuffleLayouter()
{

	this.fallbackToFixed = true;


	this.minimumNodeDistance = 5.0;
	this.keepOrder = false;
	this.overlapCriterion = 2;
}

/** The overlap removal as a stage that keeps nodes the given distance apart. */
public ShuffleLayouter(final double minimumNodeDistance)
{
	this();
	setMinimumNodeDistance(minimumNodeDistance);
}

/**
 * The core layouter runs first, so the overlap removal works on its result; an empty graph is left
 * as the core layouter left it.
 */
public void doLayout(final LayoutGraph graph) {
	if(this.coreLayouter != null) {
		this.coreLayouter.doLayout(graph);
	}

	if(graph.getNodeCount() > 0) {
		this.layout(graph);
	}

}

/**
 * The boxes of the nodes, by node index, as the compaction has them now.
 */
static Rectangle[] getBounds(final ShuffleLayouter layouter) {
	return layouter.boxes;
}

/**
 * True when the node's box overlapped another box and lay left of it when the order was saved.
 */
static boolean isLeft(final ShuffleLayouter layouter, final Node node) {
	// Returns false while no order has been saved, because left is only allocated by
	// saveSortedOrder.
	return layouter.left != null && layouter.left[node.getIndex()];
}

/**
 * Marks the node whose box this is as lying left of a box it overlaps.
 */
static void markLeft(final ShuffleLayouter layouter, final Rectangle box) {
	// Matches by identity, not by equal coordinates, so only the exact Rectangle instance from
	// boxes is marked.
	for(int i = 0; i < layouter.boxes.length; ++i) {
		if(layouter.boxes[i] == box) {
			layouter.left[i] = true;
		}
	}
}

public boolean canLayout(final LayoutGraph graph) {
	// With no core layouter, any non-null graph is accepted.
	return this.coreLayouter != null?this.coreLayouter.canLayout(graph):graph != null;
}

public void setCoreLayouter(final CoreLayouter coreLayouter) {
	this.coreLayouter = coreLayouter;
}

public CoreLayouter getCoreLayouter() {
	return this.coreLayouter;
}

public void setOverlapCriterion(final byte b) {
	switch(b) {
		case 0:
		case 1:
		case 2:
			this.overlapCriterion = b;
			return;
		default:
			throw new IllegalArgumentException("Unknown overlap criterion: " + b);
	}
}

public byte getOverlapCriterion() {
	return this.overlapCriterion;
}

public void setMinimumNodeDistance(final double d) {
	if(d < 0.0D) {
		throw new IllegalArgumentException("Minimum node distance must be non-negative");
	} else {
		this.minimumNodeDistance = d;
	}
}

public double getMinimumNodeDistance() {
	return this.minimumNodeDistance;
}

public void setKeepOrder(final boolean b) {
	this.keepOrder = b;
}

public boolean isKeepOrder() {
	return this.keepOrder;
}

private void layout(final LayoutGraph graph) {
	this.nodes = graph.getNodeArray();
	this.boxes = new Rectangle[graph.getNodeCount()];
	final double[] sizes = new double[graph.getNodeCount() * 2];
	final double[] locations = new double[graph.getNodeCount() * 2];
	this.fixedNodes = graph.getAttribute(FIXED_NODE_KEY);
	final Attributes attributes = graph.getAttribute(MINIMAL_DISTANCE_KEY);
	final double d = this.getMinimumNodeDistance();
	// Each side gets half the distance, so two boxes that only touch keep their nodes a full
	// distance apart. For example, x=10, width 20, d=5 gives margin 2.5, box x=floor(7.5)=7,
	// right=ceil(32.5)=33 and width 26.
	if(d != 0.0D || attributes != null) {
		final double halfDistance = d * 0.5D;
		for(int i = this.nodes.length - 1; i >= 0; --i) {
			double margin = halfDistance;
			if(attributes != null) {
				final double nodeDistance = attributes.getDouble(this.nodes[i]);
				// A per-node distance overrides the global one only when it is positive; zero or
				// negative values keep the global half distance.
				if(nodeDistance > 0.0D) {
					margin = nodeDistance * 0.5D;
				}
			}

			final NodeLayout nodeLayout = graph.getNodeLayout(this.nodes[i]);
			sizes[i << 1] = nodeLayout.getWidth();
			sizes[(i << 1) + 1] = nodeLayout.getHeight();
			locations[i << 1] = nodeLayout.getX();
			locations[(i << 1) + 1] = nodeLayout.getY();
			final int x = (int)Math.floor(nodeLayout.getX() - margin);
			final int y = (int)Math.floor(nodeLayout.getY() - margin);
			final int right = (int)Math.ceil(nodeLayout.getX() + nodeLayout.getWidth() + margin);
			final int bottom = (int)Math.ceil(nodeLayout.getY() + nodeLayout.getHeight() + margin);
			this.boxes[i] = new Rectangle(x, y, right - x, bottom - y);
		}
	} else {
		for(int i = this.nodes.length - 1; i >= 0; --i) {
			final NodeLayout nodeLayout = graph.getNodeLayout(this.nodes[i]);
			sizes[i << 1] = nodeLayout.getWidth();
			sizes[(i << 1) + 1] = nodeLayout.getHeight();
			locations[i << 1] = nodeLayout.getX();
			locations[(i << 1) + 1] = nodeLayout.getY();
			final int x = (int)Math.floor(nodeLayout.getX());
			final int y = (int)Math.floor(nodeLayout.getY());
			final int right = (int)Math.ceil(nodeLayout.getX() + nodeLayout.getWidth());
			final int bottom = (int)Math.ceil(nodeLayout.getY() + nodeLayout.getHeight());
			this.boxes[i] = new Rectangle(x, y, right - x, bottom - y);
		}
	}

	this.nodeOrder = new NodeOrderComparator(this);
	// With kept order, saveSortedOrder is skipped, and the layout compacts vertically only.
	if(this.isKeepOrder()) {
		if(this.mirrored) {
			final int[] originalX = new int[this.boxes.length];
			final int[] originalY = new int[this.boxes.length];
			final int[] compactedX = new int[this.boxes.length];
			final int[] compactedY = new int[this.boxes.length];
			// The mirrored pass compacts once from the top and once from the bottom, with the node
			// order reversed, then places each box halfway between the two results.
			this.copyPositions(this.boxes, originalX, originalY);
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
			this.copyPositions(this.boxes, compactedX, compactedY);
			this.restorePositions(originalX, originalY, this.boxes);
			this.flipY();
			this.reverse(this.nodes);
			this.compact();
			this.flipY();
			this.averageWith(compactedX, compactedY, this.boxes);
		} else {
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
		}
	} else if(this.mirrored) {
		final int[] originalX = new int[this.boxes.length];
		final int[] originalY = new int[this.boxes.length];
		final int[] compactedX = new int[this.boxes.length];
		final int[] compactedY = new int[this.boxes.length];
		// Doubling the coordinates before averaging means the halving in averageWith drops an odd
		// unit at double scale rather than at the original scale; the two scaleUp calls in this
		// branch are undone by the two scaleDown calls at the end.
		this.scaleUp(this.boxes);
		this.saveSortedOrder();
		this.copyPositions(this.boxes, originalX, originalY);
		ArraySorter.sort(this.nodes, this.nodeOrder);
		this.compact();
		this.copyPositions(this.boxes, compactedX, compactedY);
		this.restorePositions(originalX, originalY, this.boxes);
		this.flipY();
		this.reverse(this.nodes);
		this.compact();
		this.flipY();
		this.averageWith(compactedX, compactedY, this.boxes);
		// The saved x and width were taken after the first doubling, so they match the current
		// scale here.
		this.restoreBoxes();
		this.scaleUp(this.boxes);
		this.transpose();
		this.copyPositions(this.boxes, originalX, originalY);
		ArraySorter.sort(this.nodes, this.nodeOrder);
		this.compact();
		this.copyPositions(this.boxes, compactedX, compactedY);
		this.restorePositions(originalX, originalY, this.boxes);
		this.flipY();
		this.reverse(this.nodes);
		this.compact();
		this.flipY();
		this.averageWith(compactedX, compactedY, this.boxes);
		this.transpose();
		this.scaleDown(this.boxes);
		this.scaleDown(this.boxes);
	} else {
		this.saveSortedOrder();
		ArraySorter.sort(this.nodes, this.nodeOrder);
		this.compact();

		// with fixed nodes, compaction is also run from the opposite side
		final boolean compactBothWays = this.fallbackToFixed && this.fixedNodes != null;
		if(compactBothWays) {
			this.flipY();
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
			this.flipY();
		}

		this.restoreBoxes();
		// Transposing swaps x and y, so the following compact, which only moves y, now compacts
		// horizontally; the second transpose swaps them back.
		this.transpose();
		ArraySorter.sort(this.nodes, this.nodeOrder);
		this.compact();
		if(compactBothWays) {
			this.flipY();
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
			this.flipY();
		}

		this.transpose();
		if(compactBothWays) {
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
			this.flipY();
			ArraySorter.sort(this.nodes, this.nodeOrder);
			this.compact();
			this.flipY();
		}
	}

	for(int i = this.nodes.length - 1; i >= 0; --i) {
		final Node node = this.nodes[i];
		final int index = node.getIndex();
		// Boxes are looked up by node index because the nodes array has been reordered by the
		// sorts.
		graph.setNodeLocation(node, sizes[index << 1], sizes[(index << 1) + 1]);
		if(this.isFixed(node)) {
			graph.setNodeSizeXY(node, locations[index << 1], locations[(index << 1) + 1]);
		} else {
			// Non-fixed nodes are centred on their box; the margin was added equally on both
			// sides, so the centre is unaffected by it.
			graph.setNodeCenterXY(node, this.boxes[index].x + this.boxes[index].width * 0.5D, this.boxes[index].y + this.boxes[index].height * 0.5D);
		}
	}

	// The per-run state is dropped so that nothing is held between calls.
	this.nodes = null;
	this.boxes = null;
	this.fixedNodes = null;
}

private void reverse(final Object[] arr) {
	// Swaps element i with its mirror for i from (n-1)/2 down to 0. For n=4 it swaps 1↔2 and then
	// 0↔3; for n=5 it also swaps the middle element with itself.
	for(int i = (arr.length - 1) / 2; i >= 0; --i) {
		final Object o = arr[i];
		arr[i] = arr[arr.length - 1 - i];
		arr[arr.length - 1 - i] = o;
	}

}

private void restoreBoxes() {
	for(int i = this.nodes.length - 1; i >= 0; --i) {
		// Indexed by box position, matching the way saveSortedOrder filled these arrays; both
		// arrays are released afterwards, so each save allows one restore.
		this.boxes[i].width = this.savedWidths[i];
		this.boxes[i].x = this.savedX[i];
	}

	this.savedWidths = null;
	this.savedX = null;
}

private void scaleUp(final Rectangle[] arr) {
	for(int i = arr.length - 1; i >= 0; --i) {
		arr[i].x <<= 1;
		arr[i].y <<= 1;
		arr[i].width <<= 1;
		arr[i].height <<= 1;
	}

}

private void scaleDown(final Rectangle[] arr) {
	for(int i = arr.length - 1; i >= 0; --i) {
		arr[i].x >>= 1;
		arr[i].y >>= 1;
		arr[i].width >>= 1;
		arr[i].height >>= 1;
	}

}

/**
 * The nodes are sorted here, but savedWidths and savedX are indexed by box, so the sort does not
 * change which values go with which box.
 */
private void saveSortedOrder() {
	this.savedWidths = new int[this.boxes.length];
	this.savedX = new int[this.boxes.length];
	this.left = new boolean[this.boxes.length];
	ArraySorter.sort(this.nodes, this.nodeOrder);
	final EdgeList edgeList = new EdgeList();
	for(int i = this.nodes.length - 1; i >= 0; --i) {
		this.savedWidths[i] = this.boxes[i].width;
		this.savedX[i] = this.boxes[i].x;
		edgeList.add(new Context(this.boxes[i]));
	}

	// Sorts the per-box wrappers with the Layer comparator, which has access to this layouter.
	ListSorter.sort(edgeList, new Layer(this));
}

private void transpose() {
	for(int i = this.boxes.length - 1; i >= 0; --i) {
		final Rectangle rectangle = this.boxes[i];
		final int x = rectangle.x;
		final int y = rectangle.y;
		final int width = rectangle.width;
		final int height = rectangle.height;
		rectangle.x = y;
		rectangle.y = x;
		rectangle.width = height;
		rectangle.height = width;
	}

}

private void averageWith(final int[] xs, final int[] ys, final Rectangle[] rectangles) {
	for(int i = rectangles.length - 1; i >= 0; --i) {
		// Addition binds tighter than the shift, so this is (a+b)>>1. For example, 4 and 9 give 6,
		// and -3 and 0 give -2, because the arithmetic shift rounds towards negative infinity.
		rectangles[i].x = rectangles[i].x + xs[i] >> 1;
		rectangles[i].y = rectangles[i].y + ys[i] >> 1;
	}

}

private void copyPositions(final Rectangle[] rectangles, final int[] xs, final int[] ys) {
	for(int i = rectangles.length - 1; i >= 0; --i) {
		xs[i] = rectangles[i].x;
		ys[i] = rectangles[i].y;
	}

}

private void restorePositions(final int[] xs, final int[] ys, final Rectangle[] rectangles) {
	for(int i = rectangles.length - 1; i >= 0; --i) {
		rectangles[i].x = xs[i];
		rectangles[i].y = ys[i];
	}

}

private void flipY() {
	for(int i = this.boxes.length - 1; i >= 0; --i) {
		final Rectangle rectangle = this.boxes[i];
		// Maps y to -(y+height), which mirrors the box vertically and keeps its height. Applying
		// it twice gives the original back: y=2, h=3 gives -5, and then -(-5+3)=2.
		rectangle.y = -(rectangle.y + rectangle.height);
	}

}

// Moves the boxes towards the top in node order, keeping a skyline of placed boxes.
private void compact() {
	int minY = Integer.MAX_VALUE;
	int minX = Integer.MAX_VALUE;
	int maxY = Integer.MIN_VALUE;
	int maxX = Integer.MIN_VALUE;
	// The bounding box of all boxes gives the floor of the skyline.
	for(int n = this.boxes.length - 1; n >= 0; --n) {
		final Rectangle rectangle = this.boxes[n];
		if(rectangle.x < minX) {
			minX = rectangle.x;
		}

		if(rectangle.y < minY) {
			minY = rectangle.y;
		}

		if(rectangle.x + rectangle.width > maxX) {
			maxX = rectangle.x + rectangle.width;
		}

		if(rectangle.y + rectangle.height > maxY) {
			maxY = rectangle.y + rectangle.height;
		}
	}

	final Rectangle bounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
	final EdgeList edgeList = new EdgeList();
	// The initial segment is 10 units wider than the bounds on each side, so every box's x range
	// starts inside some segment.
	edgeList.add(new ScanlineSegment(bounds.y, bounds.x - 10, bounds.x + bounds.width + 10));
	for(int i = 0; i < this.nodes.length; ++i) {
		final Rectangle box = this.boxes[this.nodes[i].getIndex()];
		final int y = box.y;
		final int x = box.x;
		final int right = box.x + box.width;
		Slot firstSlot = null;
		Slot lastSlot = null;
		int max = bounds.y;
		Slot cursor = edgeList.lastSlot();
		// Finds the first segment whose right end lies past the box's left edge.
		while(cursor != null) {
			final ScanlineSegment scanlineSegment = (ScanlineSegment)cursor.getValue();
			if(x < scanlineSegment.x2) {
				firstSlot = cursor;
				max = Math.max(max, scanlineSegment.y);
				break;
			}

			cursor = cursor.getNext();
		}

		// Continues to the segment that covers the box's right edge and keeps the highest skyline
		// level seen, which is the lowest y the box can take without overlapping.
		while(cursor != null) {
			final ScanlineSegment scanlineSegment = (ScanlineSegment)cursor.getValue();
			max = Math.max(max, scanlineSegment.y);
			if(right <= scanlineSegment.x2) {
				lastSlot = cursor;
				break;
			}

			cursor = cursor.getNext();
		}

		// Movable boxes, and fixed boxes that already clear the skyline, go to max(y, skyline), so
		// a box is only ever pushed towards larger y. For example, y=3, height 10 and skyline 8
		// give top 8 and a new segment at 18.
		if(!isFixed(this.nodes[i]) || max <= y) {
			final int top = Math.max(y, max);
			final int bottom = top + box.height;
			box.y = top;
			final ScanlineSegment scanlineSegment = new ScanlineSegment(bottom, x, right);
			final ScanlineSegment firstSegment = (ScanlineSegment)firstSlot.getValue();
			ScanlineSegment lastSegment = (ScanlineSegment)lastSlot.getValue();
			// When the box spans several segments, the outer two are trimmed to the box edges, the
			// inner ones are dropped, and the box's bottom becomes a new segment; trimmed pieces
			// of zero width are removed.
			if(firstSlot != lastSlot) {
				firstSegment.x2 = x;
				lastSegment.x1 = right;
				Slot between = firstSlot.getNext();
				while(between != lastSlot) {
					edgeList.remove(between);
					between = between.getNext();
				}

				edgeList.insertBefore(scanlineSegment, firstSlot);
				if(firstSegment.x2 == firstSegment.x1) {
					edgeList.remove(firstSlot);
				}

				if(lastSegment.x2 == lastSegment.x1) {
					edgeList.remove(lastSlot);
				}
			} else if(firstSegment.x1 == x && firstSegment.x2 == right) {
				firstSlot.setValue(scanlineSegment);
			} else {
				// If the box lies strictly inside one segment, the segment is split into left,
				// middle and right parts, and only the middle is raised.
				lastSegment = new ScanlineSegment(firstSegment.y, right, firstSegment.x2);
				firstSegment.x2 = x;
				lastSlot = edgeList.insertBefore(lastSegment, firstSlot);
				edgeList.insertBefore(scanlineSegment, firstSlot);
				if(firstSegment.x2 == firstSegment.x1) {
					edgeList.remove(firstSlot);
				}

				if(lastSegment.x2 != lastSegment.x1) {
					// A right part of non-zero width is kept, so nothing is left to do for this
					// box.
					continue;
				}

				edgeList.remove(lastSlot);
			}
		} else {
			// a fixed node keeps its position; only the skyline beneath it is raised
			final int bottom = y + box.height;
			final ScanlineSegment scanlineSegment = new ScanlineSegment(bottom, x, right);
			final ScanlineSegment firstSegment = (ScanlineSegment)firstSlot.getValue();
			ScanlineSegment lastSegment = (ScanlineSegment)lastSlot.getValue();
			// Within one segment, the skyline is raised only if the fixed box's bottom is lower
			// than the current level.
			if(firstSlot == lastSlot) {
				if(firstSegment.y < scanlineSegment.y) {
					if(firstSegment.x1 == x && firstSegment.x2 == right) {
						firstSlot.setValue(scanlineSegment);
					} else {
						lastSegment = new ScanlineSegment(firstSegment.y, right, firstSegment.x2);
						firstSegment.x2 = x;
						lastSlot = edgeList.insertBefore(lastSegment, firstSlot);
						edgeList.insertBefore(scanlineSegment, firstSlot);
						if(firstSegment.x2 == firstSegment.x1) {
							edgeList.remove(firstSlot);
						}

						if(lastSegment.x2 == lastSegment.x1) {
							edgeList.remove(lastSlot);
						}
					}
				}
			} else {
				ScanlineSegment previous = firstSegment;
				final Slot next = firstSlot.getNext();
				// The outer segments are split only where they lie above the fixed box's bottom,
				// so a part that is already lower stays untouched.
				if(firstSegment.y < scanlineSegment.y) {
					previous = new ScanlineSegment(bottom, x, firstSegment.x2);
					edgeList.insertBefore(previous, firstSlot);
					firstSegment.x2 = x;
				}

				if(lastSegment.y < scanlineSegment.y) {
					edgeList.insertAfter(new ScanlineSegment(bottom, lastSegment.x1, right), lastSlot);
					lastSegment.x1 = right;
				}

				// Inner segments already lower than the bottom are kept, others are set to the
				// bottom, and a segment is merged into the previous one when both end at the
				// bottom level.
				for(Slot current = next; current != lastSlot; current = current.getNext()) {
					final ScanlineSegment currentSegment = (ScanlineSegment)current.getValue();
					if(currentSegment.y > bottom) {
						previous = currentSegment;
					} else {
						currentSegment.y = bottom;
						if(previous.y == bottom) {
							edgeList.remove(current);
							previous.x2 = currentSegment.x2;
						} else {
							previous = currentSegment;
						}
					}
				}

				if(firstSegment.x2 == firstSegment.x1) {
					edgeList.remove(firstSlot);
				}

				if(lastSegment.x2 == lastSegment.x1) {
					edgeList.remove(lastSlot);
				}
			}
		}
	}

}

private boolean isFixed(final Node node) {
	// Without a fixed-node attribute in the graph, no node counts as fixed.
	return this.fixedNodes != null ? this.fixedNodes.getBool(node) : false;
}

public boolean isMirrored() {
	return this.mirrored;
}

public void setMirrored(final boolean b) {
	this.mirrored = b;
}

static final boolean contains(final Rectangle rectangle, final Rectangle rectangle2) {
	// Edges may touch: a box at (0,0,10,10) contains one at (5,5,5,5). Any box with a zero or
	// negative width or height is never contained and never contains another.
	return rectangle.width > 0 && rectangle.height > 0 && rectangle2.width > 0 && rectangle2.height > 0 && rectangle2.x >= rectangle.x && rectangle2.x + rectangle2.width <= rectangle.x + rectangle.width && rectangle2.y >= rectangle.y && rectangle2.y + rectangle2.height <= rectangle.y + rectangle.height;
}

static Rectangle[] boxesOf(final ShuffleLayouter layouter) {
	return layouter.boxes;
}

static boolean isFixed(final ShuffleLayouter layouter, final Node node) {
	return layouter.isFixed(node);
}

static byte overlapCriterionOf(final ShuffleLayouter layouter) {
	return layouter.overlapCriterion;
}

static {
	// The keys are plain string constants, used by layout to look up the per-node distance and
	// fixed-node attributes in the graph.
	MINIMAL_DISTANCE_KEY = "y.layout.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY";
	FIXED_NODE_KEY = "y.layout.organic.ShuffleLayouter.FIXED_NODE_DPKEY";
}
}
