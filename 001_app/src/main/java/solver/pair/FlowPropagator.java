/*
 * Acts as a LayoutStep that carries NodeBounds from an edge over to the parts it is split into,
 * using the CapacityMap it was given. Only propagateForward does any work; the other callbacks are
 * empty. MixedLayouter passes in the map it reads from the graph's NODE_BOUNDS attribute, so
 * entries set or raised here end up in that attribute.
 */
package solver.pair;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout2.LayoutGraph;
import app.layout.segment.NodeBounds;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;

/**
 * Passes the node bounds of an edge on to the parts it is split into.
 */
class FlowPropagator implements LayoutStep
{
    private final LayoutGraph graph;

    private final CapacityMap bounds;
    private final MixedLayouter owner;


    FlowPropagator( final MixedLayouter mixed, final LayoutGraph layout, final CapacityMap b )
    {
        owner = mixed;
        graph = layout;
        bounds = b;
    }


    public void swapEdgeType( final Arc edge, final EdgeSegment[] hard, final EdgeSegment[] soft )
    {
        // nothing to do
    }


    /**
     * Determines position for all new parts of the specified edge.
     */
    public void propagateForward( final Arc source, final Arc[] targets )
    {
        // If the source edge has no bounds, nothing is propagated.
        final NodeBounds sourceBounds = (NodeBounds) bounds.get( source );
        if ( sourceBounds != null )
        {
            Arc target;
            NodeBounds targetBounds;
            // A target without bounds gets sourceBounds.copy() stored for it, not the source's own
            // object.
            for ( int i = 0; i < targets.length; ++i )
            {
                target = targets[i];
                targetBounds = (NodeBounds) bounds.get( target );
                // Existing target bounds are only raised, to the larger of the two values, never
                // lowered; e.g. a target segment of 2 and a source segment of 5 give 5. The first
                // part also takes the larger first segment and the last part the larger last
                // segment; with a single target, index 0 is also the last index, so both are
                // merged.
                if ( targetBounds != null )
                {
                    // merge with the existing bounds
                    targetBounds.setSegment( Math.max( targetBounds.getSegment(), sourceBounds.getSegment() ) );
                    if ( i == 0 )
                    {
                        targetBounds.setFirstSegment( Math.max( targetBounds.getFirstSegment(), sourceBounds
                            .getFirstSegment() ) );
                    }
                    if ( i == ( targets.length - 1 ) )
                    {
                        targetBounds.setLastSegment( Math
                            .max( targetBounds.getLastSegment(), sourceBounds.getLastSegment() ) );
                    }
                }
                else
                {
                    // copy bounds
                    bounds.set( target, sourceBounds.copy() );
                }
            }
        }
    }


    public void propagateBackward( final Arc[] host, final Arc newbie )
    {
        // nothing to do
    }


    public void onEdgeSwap( final Arc edge, final EdgeSegment[] hard, final EdgeSegment[] soft )
    {
        // nothing to do
    }

}
