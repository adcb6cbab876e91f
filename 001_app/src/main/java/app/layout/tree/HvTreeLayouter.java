package app.layout.tree;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.InvalidArgumentException;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.CoreLayouter;
import app.layout2.Polyline;
import app.layout2.StagedLayouter;
import app.layout2.stage.FlaggedCoreLayouter;
import app.partition.Trees;

/**
 * An implementation of horizontal and vertical layout for trees.
 */
public class HvTreeLayouter extends StagedLayouter {

	/**
	 * Key of the data that assigns an orientation to the subtree of a node.
	 */
	public static final Object SUBTREE_ORIENTATION_KEY = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";

	/** Subtrees are drawn horizontally. */
	public static final Object HORIZONTAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";

	/** Subtrees are drawn vertically. */
	public static final Object VERTICAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";

	public static final Object defaultOrientation = BaseTreeLayouter.ROOT_KEY;

	private double siblingSpacing = 10.0;
	private double levelSpacing = 10.0;

	private Comparator comparator;

	/** The layout graph */
	protected LayoutGraph graph;

	private ContourProfile contour;
	private IntMap nodeBounds;

	/**
	 * Creates an instance of HvTreeLayouter.
	 */
	public HvTreeLayouter() {
		super();
		final CoreLayouter layouter = getCoreLayouter();
		try {
			if (layouter instanceof FlaggedCoreLayouter) {
				((FlaggedCoreLayouter) layouter).setPrimaryFlag(false);
				((FlaggedCoreLayouter) layouter).setSecondaryFlag(true);
			}
		} catch (IllegalArgumentException _ex) {
			throw _ex;
		}
	}

	/**
	 * Sets the spacing between neighbouring subtrees of a node.
	 *
	 * @param spacing
	 *            the siblingSpacing to set
	 * @throws IllegalArgumentException
	 *             if <code>spacing &lt; 0</code>
	 */
	public void setSiblingSpacing(final double spacing) {
		if (spacing < 0.0){
			throw new IllegalArgumentException();
		}
		this.siblingSpacing = spacing;
	}

	/**
	 * Gets the spacing between neighbouring subtree of a node.
	 *
	 * @return the siblingSpacing
	 */
	public double getSiblingSpacing() {
		return this.siblingSpacing;
	}

	/**
	 * Sets the spacing between neighbouring tree levels.
	 *
	 * @param spacing
	 *            the levelSpacing to set
	 * @throws IllegalArgumentException
	 *             if <code>spacing &lt; 0</code>
	 */
	public void setLevelSpacing(final double spacing) {
		if (spacing < 0.0){
			throw new IllegalArgumentException();
		}
		this.levelSpacing = spacing;
	}

	/**
	 * Gets the spacing between neighbouring tree levels.
	 *
	 * @return the levelSpacing
	 */
	public double getLevelSpacing() {
		return this.levelSpacing;
	}

	@Override
	public void setRoutingEnabled(final boolean routingEnabled) {
		super.setRoutingEnabled(routingEnabled);
	}

	@Override
	public void setLabelsEnabled(final boolean fitNodeLabels) {
		super.setLabelsEnabled(fitNodeLabels);
	}

	@Override
	public void setCompactMode(final boolean enabled) {
		super.setCompactMode(enabled);
	}

	@Override
	public void setOverlapAvoidance(final boolean overlapAvoidance) {
		super.setOverlapAvoidance(overlapAvoidance);
	}

	// Tree Layout implementation

	public void doLayout(final LayoutGraph _graph) {

		if (_graph.isEmpty())
			return;
		final int btemp = LayoutGraph.flag;
		// check if graph is a tree
		if (!Trees.isTree(_graph)){
			throw new InvalidArgumentException("Graph is not a tree");
		}

		LayoutUtil.clearBends(_graph);

		graph = _graph;

        // A root marked through the orientation key takes precedence; otherwise the tree's own
        // root is used.
        Node rootNode = TreeUtils.findMarkedNode(graph, defaultOrientation);
        if (rootNode == null) {
        	rootNode = Trees.findRoot(graph);
        }

        // edges collected while directing the tree away from the root
        NodeList plus = Trees.directTree(graph, rootNode);

        // The contour is used here only to decide which nodes are leaves; a leaf's extent is just
        // its own size.
        contour = new ContourProfile(graph, rootNode);
        nodeBounds = graph.newIntMap();

        computeExtents(rootNode);
        // Extents must be known for every subtree before placement, since placing a child advances
        // the cursor by the child's stored width or height.
        placeChildren(rootNode);

		// The bounds map is released before the edges are restored; nothing after this point reads
		// it.
		graph.disposeIntMap(nodeBounds);

        // Edges that were reversed to point away from the root are turned back, path included, so
        // callers see the original edge directions.
        while(!plus.isEmpty()) {
            final Arc arc = plus.tailElement();
            final Polyline l = graph.getEdgePoints(arc);
            LayoutUtil.reversePath(l);
			graph.reverseArc(arc);
			if (btemp != 0)
				break;
        }
	}

	/**
	 * Determines whether the given graph is a tree.
	 */
	public boolean isTree(LayoutGraph _graph) {
		return Trees.isTree(_graph);
	}


	/**
	 * Looks up the {@link #SUBTREE_ORIENTATION_KEY} map of the currently
	 * layouted graph, and returns <code>true</code> if the subtree rooted
	 * at the given node is to be laid out vertically, and <code>false</code>
	 * otherwise.
	 */
	protected boolean isVerticalSubtree(final Node node) {
		final Attributes dp = graph.getAttributes(SUBTREE_ORIENTATION_KEY);
		try {
			// Reference comparison: only the exact VERTICAL_SUBTREE_VALUE object counts, not an
			// equal string.
			return dp != null && dp.get(node) == VERTICAL_SUBTREE_VALUE;
		} catch (IllegalArgumentException _ex) {
			throw _ex;
		}
	}

	/**
	 * Looks up the {@link #SUBTREE_ORIENTATION_KEY} map of the currently
	 * layouted graph, and returns <code>true</code> if the subtree rooted
	 * at the given node is to be laid out horizontally, and <code>false</code>
	 * otherwise.
	 */
	protected boolean isHorizontalSubtree(final Node node) {
		final Attributes dp = graph.getAttributes(SUBTREE_ORIENTATION_KEY);
		// With no orientation map at all, every subtree counts as horizontal.
		return dp == null || dp.get(node) != VERTICAL_SUBTREE_VALUE;
	}

	void placeChildren(final Node node) {
		// A node marked vertical is placed vertically and returns; any other node, including one
		// with no mark, falls through to the horizontal check.
		if (isVerticalSubtree(node)){
			placeVerticalChildren(node);
			if (LayoutGraph.flag == 0)
				return;
		}
		if (isHorizontalSubtree(node)){
			placeHorizontalChildren(node);
		}
	}

	/**
	 * Computes the extents of the subtree rooted at the given node and
	 * stores them as {@link NodeBounds#width} and {@link NodeBounds#height}.
	 *
	 * @param node the parent Node of the subtrees
	 */
	void computeExtents(final Node node) {
		if (isVerticalSubtree(node)){
			measureVertical(node);
			if (LayoutGraph.flag == 0)
				return;
		}
		if (isHorizontalSubtree(node)){
			measureHorizontal(node);
		}
	}

	void measureHorizontal(final Node node){
		final int btemp = LayoutGraph.flag;
		final NodeBounds bounds = new NodeBounds();
		bounds.width = graph.getNodeWidth(node);
		bounds.height = graph.getNodeHeight(node);
		nodeBounds.set(node, bounds);

		if (contour.isLeaf(node)){
			return;
		}

		double yext = 0;
		double xext = 0;

		for (NodeIterator nc = sortedChildren(node); nc.hasCurrent();) {
			final Node target = nc.node();
			computeExtents(target);
			final NodeBounds cbounds = (NodeBounds)nodeBounds.get(target);
			yext = Math.max(yext, cbounds.height);
			xext += cbounds.width + siblingSpacing;
			nc.next();
			if (btemp != 0)
				break;
		}
		// Horizontal: children sit side by side one level below. For example, a node 30 high with
		// children 20 and 40 high and levelSpacing 10 gives a height of 30 + 10 + 40 = 80, and
		// each child adds its width plus siblingSpacing.
		bounds.height = bounds.height + levelSpacing + yext;
		bounds.width += xext;
	}


	void measureVertical(final Node node) {
		final int btemp = LayoutGraph.flag;
		final NodeBounds bounds = new NodeBounds();
		bounds.width = graph.getNodeWidth(node);
		bounds.height = graph.getNodeHeight(node);
		nodeBounds.set(node, bounds);

		if (contour.isLeaf(node)){
			return;
		}

		double xext = 0;
		double yext = 0;

		for (NodeIterator nc = sortedChildren(node); nc.hasCurrent();) {
			final Node target = nc.node();
			computeExtents(target);
			final NodeBounds cbounds = (NodeBounds)nodeBounds.get(target);
			xext = Math.max(xext, cbounds.width);
			yext += cbounds.height + levelSpacing;
			nc.next();
			if (btemp != 0)
				break;
		}
		// Vertical: children are stacked to the right of the node, so the widest child plus
		// siblingSpacing is added to the width and every child's height plus levelSpacing is added
		// to the height.
		bounds.width = bounds.width + siblingSpacing + xext;
		bounds.height += yext;
	}

	protected NodeIterator sortedChildren(final Node node) {
		if (comparator != null) {
			// Sorting reorders the node's children in place, and that order is kept for the
			// placement pass that follows.
			node.sortOut(comparator);
		}
		return node.newNodeCursor();
	}

	/**
	 * Returns the comparator that is currently used to sort the children of nodes.
	 */
	public Comparator getComparator() {
		return comparator;
	}

	/**
	 * Sets a comparator that is used to sort the children of nodes.
	 */
	public void setComparator(final Comparator c) {
		comparator = c;
	}

	void placeVerticalChildren(final Node node) {
		final int btemp = LayoutGraph.flag;
		final NodeBounds bounds = (NodeBounds)nodeBounds.get(node);
		// Children start one levelSpacing below and one siblingSpacing to the right of the
		// parent's bounding box.
		double currentY = graph.getNodeY(node) + graph.getNodeHeight(node) + levelSpacing;
		double currentX = graph.getNodeX(node) + graph.getNodeWidth(node) + siblingSpacing;

		for (ArcIterator ac = node.newReverseCursor(); ac.hasCurrent();) {
			final Arc arc = ac.arc();
			final Node target = arc.getTarget();
			final NodeBounds cbounds = (NodeBounds)nodeBounds.get(target);

			graph.setNodeSizeXY(target, currentX,currentY);

			currentY += cbounds.height + levelSpacing;
			// The child is positioned before its own children are placed, because their positions
			// are computed from the child's location.
			placeChildren(target);

			final Polyline l = graph.getEdgePoints(arc);
			l.clearPoints();
			// The single bend lies under the parent's center at the child's center height, which
			// gives an orthogonal elbow.
			l.addPoint(graph.getCenterX(node), graph.getCenterY(target));
			ac.next();
			if (btemp != 0)
				break;
		}
	}

	void placeHorizontalChildren(final Node node) {
		final int btemp = LayoutGraph.flag;
		final NodeBounds bounds = (NodeBounds)nodeBounds.get(node);
		double currentY = graph.getNodeY(node) + graph.getNodeHeight(node) + levelSpacing;
		double currentX = graph.getNodeX(node) + graph.getNodeWidth(node) + siblingSpacing;

		for (ArcIterator ac = node.newReverseCursor(); ac.hasCurrent();) {
			final Arc arc = ac.arc();
			final Node target = arc.getTarget();
			final NodeBounds cbounds = (NodeBounds)nodeBounds.get(target);

			graph.setNodeSizeXY(target, currentX,currentY);
			currentX += cbounds.width + siblingSpacing;
			placeChildren(target);

			final Polyline l = graph.getEdgePoints(arc);
			l.clearPoints();
			// The bend lies at the child's center x on the parent's center height.
			l.addPoint(graph.getCenterX(target), graph.getCenterY(node));
			ac.next();
			if (btemp != 0)
				break;
		}
	}


}
