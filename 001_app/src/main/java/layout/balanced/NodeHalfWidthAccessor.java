package layout.balanced;

import app.config.AbstractFilter;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * A data accessor for the half width of a node.
 */
public final class NodeHalfWidthAccessor extends AbstractFilter
{
    
    /**
     * Assumes the item is a node of a LayoutGraph; other items fail the cast.
     */
    public double getDouble(Object item)
    {
        Node node = (Node)item;
        return 0.5 * ((LayoutGraph)node.getGraph()).getWidth(node);
    }
    
}
