/*
 * Moves the result sideways so that its right side meets the children's right side. Example:
 * result 10..30 and children ending at 100 give a move of 70.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class RightEdgeLabeler extends PlacementStrategy
{

    @Override
    protected void place(SubtreeResult result, List children, Rectangle2D area, double gap )
    {
        Rectangle2D bounds = result.getBounds();
        Rectangle2D childBounds = PlacementStrategy.getBounds( children );
        result.move( -1.0 * bounds.getMinX() + childBounds.getMaxX() - bounds.getWidth(), 0 );
    }
}
