/*
 * Runs the base Phase step on each event point, then sets kind 1 on a start point and kind 2 on an
 * end point. The constructor that takes a TreeNodeMapper does not keep it.
 */
package app.layout.tree;

import app.layout2.EventPoint;
import app.layout2.Phase;

class RoutingStyleAdjuster extends Phase
{
    private RoutingStyleAdjuster()
    {
    }

    @Override
    protected EventPoint apply( EventPoint point )
    {
        EventPoint pt = super.apply( point );
        // The start test comes first and returns early, so with LayoutFlags.debugFlag at zero a
        // point that is both start and end keeps kind 1.
        if ( pt.isStart() )
        {
            pt.setKind( (byte) 1 );
            if ( LayoutFlags.debugFlag == 0 )
            {
                return pt;
            }
        }
        if ( pt.isEnd() )
        {
            pt.setKind( (byte) 2 );
        }
        return pt;
    }

    RoutingStyleAdjuster( TreeNodeMapper mapper )
    {
        this();
    }
}
