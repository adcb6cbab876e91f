/*
 * Moves the result sideways so that its left side sits gap past the children's right side.
 * Example: left 10, children ending at 100 and a gap of 5 give a move of 95.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class RightSideLabeler extends PlacementStrategy
{

    @Override
    protected void place(SubtreeResult result, List children, Rectangle2D area, double gap )
    {
        Rectangle2D bounds = result.getBounds();
        Rectangle2D childBounds = PlacementStrategy.getBounds( children );
        result.move( -1.0 * bounds.getMinX() + ( gap + childBounds.getMaxX() ), 0 );
    }
}
