package layout.balanced;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Base class providing basic functionality for alignment layouters.
 */
public abstract class AbstractAlignmentLayouter implements AlignmentLayouter
{
    protected double horizontalDistance = 20.0d;
    protected double verticalDistance = 60.0d;
    protected double minimumDistance = 5.0d;
    protected double borderDistance = 0.0d;
    protected IntMap excludedNodes;
    protected Object pathKey;
    /**
     * The layout graph we are working on.
     */
    protected LayoutGraph graph;
    /**
     * Node offsets computed by <code>computeOffsets(Bundle[])</code>.
     */
    protected IntMap nodeOffsets;

    protected AbstractAlignmentLayouter()
    {
    }
    
    /**
     * Sets the minimum distance. The distance must not be negative.
     */
    public void setMinimumDistance(final double minimumDistance)
    {
        if (minimumDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + minimumDistance);
        this.minimumDistance = minimumDistance;
    }
    
    /**
     * Sets the border distance. The distance must not be negative.
     */
    public void setBorderDistance(final double borderDistance)
    {
        if (borderDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + borderDistance);
        this.borderDistance = borderDistance;
    }
    
    /**
     * Returns the minimum distance.
     */
    public double getMinimumDistance()
    {
        return this.minimumDistance;
    }
    
    /**
     * Returns the border distance.
     */
    public double getBorderDistance()
    {
        return this.borderDistance;
    }
    
    /**
     * Sets the horizontal distance. The distance must not be negative.
     */
    public void setHorizontalDistance(final double horizontalDistance)
    {
        if (horizontalDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + horizontalDistance);
        this.horizontalDistance = horizontalDistance;
    }
    
    /**
     * Sets the vertical distance. The distance must not be negative.
     */
    public void setVerticalDistance(final double verticalDistance)
    {
        if (verticalDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + verticalDistance);
        this.verticalDistance = verticalDistance;
    }
    
    /**
     * Sets the map of nodes whose insets are ignored. A node counts as
     * excluded if the map returns a non-null value for it.
     */
    public void setExcludedNodes(IntMap excludedNodes)
    {
        this.excludedNodes = excludedNodes;
    }
    
    /**
     * Returns the horizontal distance.
     */
    public double getHorizontalDistance()
    {
        return this.horizontalDistance;
    }
    
    /**
     * Returns the vertical distance.
     */
    public double getVerticalDistance()
    {
        return this.verticalDistance;
    }
    
    /**
     * Sets the data provider key that may enlarge the gap after a row: the
     * largest value it provides for the arcs of the row's nodes is used if it
     * exceeds the vertical distance. The key may be <code>null</code>.
     */
    public void setPathKey(Object dpKey)
    {
        this.pathKey = dpKey;
    }
    
    public void layoutRows(LayoutGraph graph, Bundle[] rows)
    {
        // Each row gets a fresh cursor, so the row bundles themselves are not advanced.
        NodeIterator[] orders = new NodeIterator[rows.length];
        for (int i = 0; i < rows.length; i++)
            orders[i] = rows[i].newCursor();
        assignOffsets(graph, orders);
    }
    
    /**
     * Places the rows one below the other and centers each node vertically
     * within its row.
     * 
     * @param graph The graph to be laid out.
     * @param orders One node cursor per row.
     */
    public void assignOffsets(LayoutGraph graph, NodeIterator[] orders)
    {
        double[] rowHeights = new double[orders.length];
        double offset = 0.0d;
        double x;
        double shift;
        for (int rowIndex = 0; rowIndex < orders.length; rowIndex++)
        {
            x = 0;
            NodeIterator order = orders[rowIndex];
            order.rewind();
            while (order.valid())
            {
                // Row height is the tallest node; an empty row gets height 0 but still adds the
                // vertical gap.
                x = Math.max(x,graph.getHeight(order.node()));
                order.next();
            }
            rowHeights[rowIndex] = x;
            // Center each node vertically within its row
            order.rewind();
            while (order.valid())
            {
                // Example: row height 60, node height 40 gives shift 10, centering the node.
                shift = (rowHeights[rowIndex] - graph.getHeight(order.node())) / 2;
                graph
                        .setDistance(order.node(), new Distance(graph.getX(order
                                .node()), offset + shift));
                order.next();
            }
            
            // The gap below a row is the vertical distance unless the path provider gives a larger
            // value for an arc target of any node in the row.
            x = getVerticalDistance();
            Object dpKey = this.pathKey;
            if (dpKey != null)
            {
                Attributes dp = graph
                        .getDataProvider(this.pathKey);
                if (dp != null)
                {
                    for (order.rewind(); order.valid(); order.next())
                    {
                        for (ArcIterator ai = order.node().newReverseCursor(); ai
                                .valid(); ai.next())
                        {
                            x = Math.max(x, dp.getDouble(ai.target()));
                        }
                    }
                }
            }
            
            // Rows are stacked downward from 0: each row starts after the previous height plus its
            // gap.
            offset += rowHeights[rowIndex] + x;
            order.rewind();
            
        }
    }

    public void layout(final LayoutGraph graph, final Bundle[] rows,
            Attributes pathData)
    {
	// The graph is kept in a field because the inset and position helpers read it; offsets exist
	// only between computeOffsets and clearOffsets.
	this.graph = graph;
	computeOffsets(rows);
	applyLayout(rows, pathData);
	// Offsets are discarded after applyLayout, so getComputedOffset must not be called outside
	// layout.
	clearOffsets();
    }

    protected abstract void applyLayout(Bundle[] rows, Attributes pathData);

    /**
     * Returns the left border of the specified node including its insets.
     */
    public double getLeftPosition(final Node node)
    {
	return this.graph.getX(node) - getLeftInset(node);
    }

    /**
     * Returns the top border of the specified node including its insets.
     */
    public double getTopPosition(final Node node)
    {
	return this.graph.getY(node) - getTopInset(node);
    }

    /**
     * Returns the right border of the specified node including its insets.
     */
    public double getRightPosition(final Node node)
    {
	return this.graph.getX(node) + this.graph.getWidth(node)
		+ getRightInset(node);
    }

    /**
     * Returns the bottom border of the specified node including its insets.
     */
    public double getBottomPosition(final Node node)
    {
	return this.graph.getY(node) + this.graph.getHeight(node)
		+ getBottomInset(node);
    }

    /**
     * Returns the vertical extent of the specified node including its insets.
     */
    public double getVerticalExtent(final Node node)
    {
	return this.graph.getHeight(node) + getTopInset(node)
		+ getBottomInset(node);
    }

    /**
     * Returns the horizontal extent of the specified node including its insets.
     */
    public double getHorizontalExtent(final Node node)
    {
	return this.graph.getWidth(node) + getLeftInset(node)
		+ getRightInset(node);
    }

    /**
     * Returns the specified top inset of the specified node. Note that this
     * method will always return <code>0.0</code> if the node is registered as
     * an excluded node.
     */
    public double getTopInset(final Node node)
    {
	// Requires excludedNodes to be set before any inset is queried; a null map throws here.
	if (this.excludedNodes.get(node) != null)
	{
	    return 0.0d;
	}

	final Attributes gd = this.graph
		.getDataProvider(TOP_KEY);

	return gd != null ? gd.getDouble(node) : 0.0d;
    }

    /**
     * Returns the specified right inset of the specified node. Note that this
     * method will always return <code>0.0</code> if the node is registered as
     * an excluded node.
     */
    public double getRightInset(final Node node)
    {
	if (this.excludedNodes.get(node) != null)
	{
	    return 0.0d;
	}

	final Attributes gd = this.graph
		.getDataProvider(RIGHT_KEY);

	return gd != null ? gd.getDouble(node) : 0.0d;
    }

    /**
     * Returns the specified bottom inset of the specified node. Note that this
     * method will always return <code>0.0</code> if the node is registered as
     * an excluded node.
     */
    public double getBottomInset(final Node node)
    {
	if (this.excludedNodes.get(node) != null)
	{
	    return 0.0d;
	}

	final Attributes gd = this.graph
		.getDataProvider(BOTTOM_KEY);

	return gd != null ? gd.getDouble(node) : 0.0d;
    }

    /**
     * Returns the specified left inset of the specified node. Note that this
     * method will always return <code>0.0</code> if the node is registered as
     * an excluded node.
     */
    public double getLeftInset(final Node node)
    {
	if (this.excludedNodes.get(node) != null)
	{
	    return 0.0d;
	}

	final Attributes gd = this.graph
		.getDataProvider(LEFT_KEY);

	return gd != null ? gd.getDouble(node) : 0.0d;
    }

    /**
     * Returns the vertical offset from the top border of the specified node to
     * the vertical center of the node.
     */
    public double getTopHalfOffset(final Node node)
    {
	return 0.5d * this.graph.getHeight(node) + getTopInset(node);
    }

    /**
     * Returns the vertical offset from the bottom border of the specified node
     * to the vertical center of the node.
     */
    public double getBottomHalfOffset(final Node node)
    {
	return 0.5d * this.graph.getHeight(node) + getBottomInset(node);
    }

    /**
     * Returns the horizontal offset from the left border of the specified node
     * to the horizontal center of the node.
     */
    public double getLeftHalfOffset(final Node node)
    {
	return 0.5d * this.graph.getWidth(node) + getLeftInset(node);
    }

    /**
     * Returns the horizontal offset from the right border of the specified node
     * to the horizontal center of the node.
     */
    public double getRightHalfOffset(final Node node)
    {
	return 0.5d * this.graph.getWidth(node) + getRightInset(node);
    }
    
    /**
     * Computes the offset of each node, either from the data provider
     * registered for <code>NODE_OFFSET_KEY</code> or with a
     * <code>Compactor</code>, and adds to each node's offset its right inset
     * and the left inset of its successor in the row.
     * 
     * @param rows
     *          The node bundles to layout.
     */
    protected void computeOffsets(final Bundle[] rows)
    {
        final Attributes rightInsets = this.graph.getDataProvider(RIGHT_KEY);
        final Attributes leftInsets = this.graph.getDataProvider(LEFT_KEY);
        
        final Attributes predefinedOffsets =
                this.graph.getDataProvider(NODE_OFFSET_KEY);
    
            // assign node offsets
        final Compactor layouter;
        
        // One slot per node of the graph, starting at 0.
        this.nodeOffsets = IntMaps.ofDoubles(new double[this.graph.getNodeCount()]);
        
    // if no offset provider was specified ...
        if (null == predefinedOffsets)
        {
            // Without predefined offsets, the compactor computes offsets from the distance
            // settings and excluded nodes.
            layouter  = new Compactor();
            layouter.setMinimumDistance(getMinimumDistance());
            layouter.setHorizontalDistance(getHorizontalDistance());
            layouter.layout(this.graph, rows, this.excludedNodes, this.nodeOffsets);
        } else
        {
            for (final NodeIterator nodes = this.graph.nodeCursor(); nodes
                    .valid(); nodes.next())
            {
                final Node node = nodes.node();
                this.nodeOffsets
                        .set(node, predefinedOffsets.getDouble(node));
            }
        }

        // adjust node offsets
        double offset;
        for (int rowIndex = 0; rowIndex < rows.length; ++rowIndex)
        {
            final NodeIterator nits = rows[rowIndex].newCursor();
            // Rows with zero or one node get no inset adjustment.
            if (nits.valid())
            {
                Node pred = nits.node();
                nits.next();
                while (nits.valid())
                {
                    final Node node = nits.node();
                    // Each offset lies between a node and its successor, so it grows by the right
                    // inset of the left node and the left inset of the right node; the last node
                    // of a row is unchanged. Example: offset 20, insets 3 and 4 give 27.
                    offset = this.nodeOffsets.getDouble(pred);

                    if (rightInsets != null)
                    {
                        offset += rightInsets.getDouble(pred);
                    }
                    if (leftInsets != null)
                    {
                        offset += leftInsets.getDouble(node);
                    }
                    this.nodeOffsets.set(pred, offset);
                    pred = node;
                    nits.next();
                }
            }

        }
    }
    
    /**
     * Returns the offset of the node computed by
     * <code>computeOffsets(Bundle[])</code>. Only valid until
     * <code>clearOffsets()</code> is called.
     * 
     * @see #computeOffsets(Bundle[])
     */
    protected double getComputedOffset(final Node node)
    {
	return this.nodeOffsets.getDouble(node);
    }

    /**
     * Discards all node offsets known to this instance.
     * 
     * @see #computeOffsets(Bundle[])
     */
    protected void clearOffsets()
    {
	this.nodeOffsets = null;
    }
}
