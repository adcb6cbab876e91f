/*
 * Sets the end points of the edges at one node, as offsets from the node in the frame of that
 * node's layout strategy. apply reads the node's strategy from the graph attribute under
 * BaseTreeLayouter.DATA_MAP_KEY and stores that strategy's matrix in the shared transform field,
 * or the identity if the strategy is not a LayoutFlags. It then measures the node box in that
 * frame. placeOnSide sets the target point of the first incoming edge, and placeAlongEdge spreads
 * the source points of the outgoing edges along one side. Both methods map their offsets back
 * through toDrawing, so they rely on apply having set transform first.
 */
package app.layout.tree;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.ArcIterator;
import app.graph.Node;
import app.layout2.LayoutGraph;

class EdgeLabelPlacer implements ItemAction
{
    /**
     * The switch in placeOnSide and the branches in placeAlongEdge compare against the raw values
     * 0 to 3 rather than these names, so the numeric values must stay as they are.
     */
    static final byte position_center = 0;
    static final byte position_left = 1;
    static final byte position_right = 2;
    static final byte position_below = 3;
    static final byte mode_centered = 0;
    static final byte mode_distributed = 1;
    static final byte mode_reversed = 2;
    static final byte mode_alternating = 3;
    private final byte position;
    private final byte mode;
    /** the matrix of the strategy of the node being handled: the ends are set in its frame */
    private Matrix2D transform = Matrix2D.IDENTITY;

    EdgeLabelPlacer( byte position, byte mode )
    {
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void apply( LayoutGraph graph, Node node )
    {
        Attributes strategies = graph.getAttribute( BaseTreeLayouter.DATA_MAP_KEY );
        LayoutStrategy strategy = strategies == null ? null : (LayoutStrategy) strategies.get( node );
        // The field outlives a call, so it is reset here; without this, a node whose strategy is
        // not a LayoutFlags would reuse the previous node's matrix.
        transform = Matrix2D.IDENTITY;
        if ( strategy instanceof LayoutFlags )
        {
            transform = ( (LayoutFlags) strategy ).getTransform();
        }
        // The box is taken through the inverse matrix, so getDeltaX and getDeltaY are measured in
        // the same frame as the offsets that toDrawing maps back.
        DirectedExtent extent = new DirectedExtent( transform.getInverse(), graph.nodeBoxOf( node ) );
        if ( node.getInDegree() > 0 )
        {
            placeOnSide( node, graph, extent );
        }
        if ( node.getOutDegree() > 0 )
        {
            placeAlongEdge( node, graph, extent );
        }
    }

    protected void placeOnSide( Node n, LayoutGraph graph, DirectedExtent extent )
    {
        int debug = LayoutFlags.debugFlag;
        // Only the first incoming edge is placed; any further incoming edges keep their target
        // points.
        Arc inEdge = n.getFirstIn();
        byte side = position;
        // Value 3 picks the side from the edge's rank among the source's edges in reverse-cursor
        // order, flipping once for every edge before it. For example, the first edge gets side 1,
        // the second side 2 and the third side 1 again.
        if ( 3 == side )
        {
            // the side alternates with the position of the edge among the source's edges
            Node source = inEdge.getSource();
            boolean firstSide = true;
            ArcIterator cursor = source.newReverseCursor();
            while ( cursor.hasCurrent() )
            {
                Arc arc = cursor.getNode();
                if ( debug != 0 )
                {
                    firstSide = false;
                    break;
                }
                if ( arc.getTarget() == n )
                {
                    break;
                }
                firstSide = !firstSide;
                cursor.next();
            }
            side = (byte) ( firstSide ? 1 : 2 );
        }
        // Side 1 gives the offset (+half width, 0), side 2 gives (-half width, 0), and any other
        // value gives (0, -half height). With LayoutFlags.debugFlag at zero, each case returns, so
        // the cases do not fall through.
        switch ( side )
        {
        case 1:
            graph.setEdgeTargetPoint( inEdge, toDrawing( new Distance( 0.5 * extent.getDeltaX(), 0.0 ) ) );
            if ( debug == 0 )
            {
                return;
            }
        case 2:
            graph.setEdgeTargetPoint( inEdge, toDrawing( new Distance( -0.5 * extent.getDeltaX(), 0.0 ) ) );
            if ( debug == 0 )
            {
                return;
            }
        default:
            graph.setEdgeTargetPoint( inEdge, toDrawing( new Distance( 0.0, -0.5 * extent.getDeltaY() ) ) );
        }
    }

    protected void placeAlongEdge( Node n, LayoutGraph graph, DirectedExtent extent )
    {
        int debug = LayoutFlags.debugFlag;
        double width;
        int outDegree;
        double start;
        // Mode 0 puts every outgoing edge at the same source point, (0, half height), and returns
        // when the cursor runs out.
        if ( 0 == mode )
        {
            Distance offset = new Distance( 0.0, 0.5 * extent.getDeltaY() );
            ArcIterator iter = n.newReverseCursor();
            do
            {
                if ( !iter.hasCurrent() )
                {
                    return;
                }
                setSourcePoint( graph, iter.getNode(), offset );
                iter.next();
            }
            while ( debug == 0 );
        }
        // Mode 3 fills slots alternately from the two ends towards the middle. Example: with 3
        // edges and width 40, the step is 10. Index 0 takes slot 1 from the start (-10), index 1
        // takes slot 1 from the end (+10), and index 2 takes slot 2 from the start (0).
        if ( 3 == mode )
        {
            outDegree = n.getOutDegree();
            width = extent.getDeltaX();
            start = -0.5 * width;
            double end = 0.5 * width;
            double step = width / (double) ( outDegree + 1 );
            int index = 0;
            double y = 0.5 * extent.getDeltaY();
            ArcIterator cursor = n.newReverseCursor();
            // edges are placed alternately from both ends towards the middle
            do
            {
                if ( !cursor.hasCurrent() )
                {
                    return;
                }
                if ( index % 2 == 0 )
                {
                    int slot = index / 2 + 1;
                    setSourcePoint( graph, cursor.getNode(), new Distance( start + (double) slot * step, y ) );
                }
                if ( index % 2 != 0 || debug != 0 )
                {
                    int slot = ( index + 1 ) / 2;
                    setSourcePoint( graph, cursor.getNode(), new Distance( end - (double) slot * step, y ) );
                }
                ++index;
                cursor.next();
            }
            while ( debug == 0 );
        }
        // Other modes use evenly spaced slots 1..outDegree at width/(outDegree+1), so no edge
        // lands on a corner. Example: with 3 edges and width 40, the x offsets are -10, 0 and 10.
        // Mode 2 negates both start and step, giving 10, 0 and -10, which is the same points in
        // reverse order.
        outDegree = n.getOutDegree();
        width = extent.getDeltaX();
        start = -0.5 * width;
        double step = width / (double) ( outDegree + 1 );
        if ( 2 == mode )
        {
            start = -start;
            step = -step;
        }
        double y = 0.5 * extent.getDeltaY();
        int slot = 1;
        ArcIterator iter = n.newReverseCursor();
        while ( iter.hasCurrent() )
        {
            setSourcePoint( graph, iter.getNode(), new Distance( start + (double) slot * step, y ) );
            ++slot;
            iter.next();
            if ( debug != 0 )
            {
                return;
            }
        }
    }

    private void setSourcePoint( LayoutGraph graph, Arc arc, Distance point )
    {
        graph.setEdgeSourcePoint( arc, toDrawing( point ) );
    }

    /**
     * The point of the strategy's frame in the drawing.
     */
    private Distance toDrawing( Distance point )
    {
        // Uses whatever matrix the current apply call stored, so calling this outside apply maps
        // with a stale or identity matrix.
        return SubtreeResult.apply( transform, point.getX(), point.getY() );
    }
}
