/*
 * Wraps another alignment layouter. Layout first lets the delegate place the nodes, then moves
 * each row's nodes vertically so that their per-node alignment points share one baseline, pushing
 * later rows down by however much a row grew. The distance setters check for negative values here
 * and then forward to the delegate, which keeps the values; this class holds no settings of its
 * own.
 */
package layout.balanced;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

public class MinimumDistanceAlignmentLayouter implements AlignmentLayouter
{
    /**
     * Data provider key looked up on each node's graph; its double for a node is that node's
     * alignment point, and the node's center y is set to the row baseline minus that value.
     */
    public static final Object ALIGNMENT_POINT_KEY =
	    "y.layout.hierarchic.AlignmentDrawer.NODE_ALIGNMENT_POINT_DPKEY";

    private AlignmentLayouter delegate;

    /**
     * A null delegate is rejected at once, since layout and every setter forward to it.
     */
    public MinimumDistanceAlignmentLayouter(AlignmentLayouter delegate)
    {
	if (delegate == null)
	    throw new IllegalArgumentException();
	this.delegate = delegate;
    }

    /**
     * Moves the nodes of each row vertically so that their alignment points
     * lie on one line, and shifts the following rows by the resulting change
     * of the row height.
     */
    protected void positionRows(LayoutGraph graph, Bundle rows[])
    {
	double globalOffsetY = 0.0d;

	for (int i = 0; i < rows.length; ++i)
	{
	    NodeIterator nodes = rows[i].newCursor();
	    // Room needed above and below the shared baseline; starting at zero keeps both
	    // non-negative even when an alignment point exceeds half a node's height.
	    double maxAlignUp = 0.0d;
	    double maxAlignDown = 0.0d;
	    // An empty row leaves these at their extremes, so nothing is moved and the offset update
	    // is skipped for that row.
	    double minNodeY = Double.MAX_VALUE;
	    double maxNodeY = -Double.MAX_VALUE;
	    for (nodes.rewind(); nodes.valid(); nodes.next())
	    {
		Node node = nodes.node();
		NodeLayout nl = graph.getLayout(node);
		minNodeY = Math.min(minNodeY, nl.getY());
		maxNodeY = Math.max(maxNodeY, (nl.getY() + nl.getHeight()));

		double alignPoint = getAlignmentPoint(node);

		maxAlignUp = Math.max(maxAlignUp, (0.5d * nl.getHeight())
			+ alignPoint);
		maxAlignDown = Math.max(maxAlignDown, (0.5d * nl.getHeight())
			- alignPoint);
	    }
	    // Example: heights 20 and 40, both with top at y 0, alignment points 15 and 0. Up is
	    // max(25, 20) = 25 and down is max(-5, 20) = 20, so the row needs 45 where it spanned 40.
	    double tempHeight = maxAlignUp + maxAlignDown;
	    // The baseline includes growth carried over from earlier rows; in the example it is 0 + 0
	    // + 25 = 25 for a first row.
	    double rowBaseY = minNodeY + globalOffsetY + maxAlignUp;
	    
	    for (nodes.rewind(); nodes.valid(); nodes.next())
	    {
		final Node node = nodes.node();
		final double alignPoint = getAlignmentPoint(node);

		try
		{
		    // In the example the first node's center lands at 25 - 15 = 10 and the second node's
		    // center at 25, putting the second node's top at 5.
		    graph.setCenter(node, graph.getCenterX(node), rowBaseY
			    - alignPoint);
		} catch (IllegalArgumentException e)
		{
		    throw e;
		}
	    }
	    
	    // The row's growth (45 - 40 = 5 in the example) is added for all later rows; it can be
	    // negative, which moves later rows up.
	    if (minNodeY <= maxNodeY)
		globalOffsetY += (tempHeight - (maxNodeY - minNodeY));
	}
    }

    /**
     * Returns 0 when the node's graph has no provider for the key, so such nodes are centered on
     * the baseline.
     */
    private static final double getAlignmentPoint(final Node node)
    {
	final Attributes data =
		node.getGraph().getDataProvider(ALIGNMENT_POINT_KEY);
	try
	{
	    if (data == null)
	    {
		return 0.0d;
	    }
	} catch (IllegalArgumentException ex)
	{
	    throw ex;
	}
	return data.getDouble(node);
    }

    public void layout(LayoutGraph graph, Bundle[] rows, Attributes pathData)
    {
	// Order matters: the delegate must place the nodes first, since positionRows reads their
	// current y and height.
	delegate.layout(graph, rows, pathData);
	positionRows(graph, rows);
    }

    public void setExcludedNodes(IntMap excludedNodes)
    {
	delegate.setExcludedNodes(excludedNodes);
    }

    public void setMinimumDistance(double minimumDistance)
    {
        // Checked here as well, so a negative value fails before reaching the delegate; the other
        // setters do the same.
        if (minimumDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + minimumDistance);
	delegate.setMinimumDistance(minimumDistance);
    }

    public void setVerticalDistance(double verticalDistance)
    {
        if (verticalDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + verticalDistance);
	delegate.setVerticalDistance(verticalDistance);
    }

    public void setBorderDistance(double borderDistance)
    {
        if (borderDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + borderDistance);
	delegate.setBorderDistance(borderDistance);
    }

    public void setHorizontalDistance(double horizontalDistance)
    {
        if (horizontalDistance < 0.0d)
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + horizontalDistance);
	delegate.setHorizontalDistance(horizontalDistance);
    }
}
