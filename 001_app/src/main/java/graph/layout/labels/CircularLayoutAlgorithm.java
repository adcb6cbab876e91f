/*
 * Places the nodes of a layout graph on a circle around a configurable center. doLayout picks a
 * radius: either the distance from the center to the farthest node center, or a fixed base radius.
 * It then builds candidate points on that circle, from coarse to fine angular spacing. Each
 * candidate goes to the node with the lowest score, which is its distance to the point raised by a
 * penalty when the node lies almost sideways of the direction from the point to the center; if
 * that node already holds a point, the candidate is dropped. Unless balanced is set, the placed
 * nodes are then sorted and spread at equal angles. The placed nodes stay readable through
 * getCircleNodes and, when a marker map is set, are flagged in it.
 */
package graph.layout.labels;

import app.geom.Distance;
import app.geom.Geometry;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

class CircularLayoutAlgorithm implements CoreLayouter
{
	// score of a node that lies exactly perpendicular to the direction of the center
	private static final double PERPENDICULAR_DISTANCE = 65537.0;
	/**
	 * Circle center, read at the start of each doLayout; setCenter keeps the given object itself
	 * rather than a copy.
	 */
	private Distance center = new Distance();
	/**
	 * When true, doLayout derives the radius from the current node positions and ignores
	 * baseRadius.
	 */
	boolean autoRadius = true;
	boolean balanced = false;
	/**
	 * Radius used by the most recent doLayout, zero before the first call.
	 */
	double radius;
	/**
	 * Angle offset in radians, since it is added to every candidate angle before Math.cos and
	 * Math.sin.
	 */
	double rotation = 0;
	private double baseRadius;
	/**
	 * Rebuilt by each doLayout with the nodes that received a candidate point; it is sorted by
	 * angle only when balanced is false.
	 */
	private Bundle circleNodes;
	/**
	 * Optional map in which placed nodes are set to true; entries for other nodes are left as they
	 * were.
	 */
	private IntMap marker;


    public Distance getCenter()
    {
        return center;
    }


    public void setCenter( Distance center )
    {
        this.center = center;
    }


    boolean isAutoRadius()
    {
        return autoRadius;
    }


    void setAutoRadius( boolean autoRadius )
    {
        this.autoRadius = autoRadius;
    }


    public double getRotation()
    {
        return rotation;
    }


    public void setRotation( double rotation )
    {
        this.rotation = rotation;
    }


    void setBaseRadius( double baseRadius )
    {
        this.baseRadius = baseRadius;
    }


    public Bundle getCircleNodes()
    {
        return circleNodes;
    }


    /**
     * Produces angle 0, then for ts = 1, 2, 4, ... while ts is below twice the node count, the odd
     * multiples of PI / ts. For 3 nodes ts runs 1, 2, 4, giving 0, PI, PI/2, 3PI/2, PI/4, 3PI/4,
     * 5PI/4, 7PI/4, so early candidates lie far apart and later ones fill the gaps. With no nodes
     * only the point at angle 0 is produced.
     */
    private EdgeList buildCandidatePositions( LayoutGraph G, double radius, double cx, double cy )
    {
        EdgeList newset = new EdgeList( );
        newset.add( pointOnCircle( cx, cy, radius, 0, 0 ) );
        // each round adds the odd multiples of PI / ts, halving the angular step
        for ( int ts = 1; ts < 2 * G.getNodeArray( ).length; ts <<= 1 )
        {
            for ( int i = 1; i < 2 * ts; i += 2 )
                newset.add( pointOnCircle( cx, cy, radius, i, ts ) );
        }

        return newset;
    }


    /**
     * Cosine of the angle at (x0, y0) between the directions to (x1, y1) and to (ex, ey); when
     * either point coincides with (x0, y0) the division is by zero and the result is NaN.
     */
    private double cosineAngle( double x0, double y0, double x1, double y1, double ex, double ey )
    {
        double ax = x1 - x0;
        double ay = y1 - y0;
        double bx = ex - x0;
        double by = ey - y0;
        return ( ax * bx + ay * by ) / ( Math.sqrt( ax * ax + ay * ay ) * Math.sqrt( bx * bx + by * by ) );
    }


    /**
     * Scans every node in the array and returns the one with the lowest scaledDistance from the
     * candidate point. The cosine is measured at the candidate, between the node and the circle
     * center. Ties keep the earlier node, a NaN score never wins, and an empty array gives null.
     */
    private Node findBestNode( Distance position, LayoutGraph G, Node[ ] nodes, IntMap visited, double ex, double ey )
    {
        double bestScore = Double.MAX_VALUE;
        Node bestNode = null;
        for ( int j = 0; j < nodes.length; j++ )
        {
            Node refNode = nodes[ j ];
            double x1 = G.getCenterX( refNode );
            double y1 = G.getCenterY( refNode );
            double cosalpha = cosineAngle( position.x, position.y, x1, y1, ex, ey );
            double dist = scaledDistance( position.x, position.y, x1, y1, cosalpha );
            if ( dist < bestScore )
            {
                bestScore = dist;
                bestNode = refNode;
            }
        }

        return bestNode;
    }


    private double distanceToCenter( LayoutGraph G, Node keynode, Distance position )
    {
        double cx = G.getCenterX( keynode );
        double cy = G.getCenterY( keynode );
        return position.distanceTo( cx, cy );
    }


    /**
     * Multiplies the plain distance by 1 + (4 / (100 cos))^8, which stays near 1 unless the angle
     * is close to 90 degrees: cos 0.5 gives about 1.0000000017, cos 0.04 gives 2, cos 0.02 gives
     * 257. The even power treats negative cosines like positive ones.
     */
    double scaledDistance( double ax, double ay, double bx, double by, double cosalpha )
    {
        double d = Distance.distance( ax, ay, bx, by );
        // A node sitting on the candidate point scores 0 here, before the cosine (NaN in that
        // case) is used.
        if ( d == 0 )
        {
            return d;
        }

        // An exact right angle would make the formula divide by zero and give an infinite score,
        // so it gets the fixed score instead.
        if ( cosalpha == 0 )
        {
            return PERPENDICULAR_DISTANCE;
        }
        else
        {
            if ( cosalpha == 1 || cosalpha == -1 )
                return d;
            else
                return d * ( 1 + Math.pow( 4 / ( cosalpha * 100 ), 8 ) );
        }

    }


    /**
     * i == 0 is the point at angle 0; otherwise the angle is PI * i / two_to_k, e.g. i = 3 and
     * two_to_k = 4 give 3PI/4, and rotation is added before converting to coordinates.
     */
    private Distance pointOnCircle( double cx, double cy, double radius, int i, int two_to_k )
    {
        double x, y;
        double angle;
        if ( i == 0 )
            angle = 0;
        else angle = Math.PI * i / two_to_k;
        x = Math.cos( angle + rotation );
        y = Math.sin( angle + rotation );
        return new Distance( cx + x * radius, cy + y * radius );
    }


    public boolean canLayout( LayoutGraph graph )
    {
        return true;
    }


    public double getRadius()
    {
        return radius;
    }


    public boolean isBalanced()
    {
        return balanced;
    }


    public void setBalanced( boolean balanced )
    {
        this.balanced = balanced;
    }


    /**
     * When balanced is true or no node was placed, node positions are left unchanged, and the call
     * only records the radius, circleNodes and the marker flags.
     */
    public void doLayout( LayoutGraph G )
    {
        double cx = center.getX( );
        double cy = center.getY( );

        if ( this.autoRadius )
        {
            // set radius
            radius = maxDistanceFromPoint( G, cx, cy );
        }
        else
            radius = baseRadius;

        // Compute the candidate positions on the circle.
        EdgeList nodes_to_place = buildCandidatePositions( G, radius, cx, cy );

        IntMap visited = G.createNodeMap( );
        IntMap pts = G.createNodeMap( );

        Node[ ] nodes = G.getNodeArray( );
        int k = 0;
        circleNodes = new Bundle( );
        app.partition.Flags gf = app.partition.Flags.of( G );
        // Candidates are taken in the coarse-to-fine order built above, so the first nodes claim
        // widely separated points.
        for ( PathIterator plc = nodes_to_place.newCursor( ); plc.hasCurrent( ); plc.next( ) )
        {
            gf.tick( );
            if ( k > nodes.length )
                break;
            Distance p = ( Distance ) plc.getCurrent( );
            Node refnode = findBestNode( p, G, nodes, visited, cx, cy );
            // A node that never scores best for a still-usable candidate gets no point, stays off
            // the circle and is not added to circleNodes.
            if ( refnode != null && !visited.getBool( refnode ) )
            {
                pts.set( refnode, p );
                circleNodes.add( refnode );
                if ( this.marker != null )
                {
                    marker.setBool( refnode, true );
                }

                k++;
                visited.setBool( refnode, true );
            }

        }

        // unless balanced: move the nodes to their positions, then space them evenly on the circle
        if ( !balanced && k > 0 )
        {
            for ( NodeIterator nc = G.nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
            {
                Node vn = nc.getFirst( );
                Distance Pnt = ( Distance ) pts.get( vn );
                // Nodes without an entry in pts keep their current position.
                if ( Pnt != null )
                {
                    G.setNodeCenter( vn, Pnt );
                }

            }

            // The reference point given to the comparator is the circle's point at angle PI, left
            // of the center, whatever the rotation.
            circleNodes.sort( new AngleThresholdComparator( pts, cx - radius, cy ) );
            Node n = circleNodes.getFirst( );
            // The first node's angle after sorting becomes the start angle for the even spacing
            // below.
            double phi = Math.atan2( G.getNodeY( n ) - cy, G.getNodeX( n ) - cx );

            //We now know the position of the nodes; set
            //their coordinates.
            NodeIterator cn = circleNodes.newCursor( );
            // Equal angular step: 360 / count degrees, e.g. 4 nodes step by PI / 2 starting from
            // phi.
            double r2 = Geometry.degreesToRadians( 360.0 / cn.size( ) );
            for ( cn.rewind( ); cn.hasCurrent( ); phi += r2, cn.next( ) )
            {
                double x = cx + Math.cos( phi ) * radius;
                double y = cy + Math.sin( phi ) * radius;
                // and commit
                G.setNodeCenterXY( cn.getFirst( ), x, y );
            }

        }

        // dispose node maps.
        G.disposeMap( pts );
        G.disposeMap( visited );
    }


    // half of the largest distance between two node centers
    private double estimateRadius( LayoutGraph G )
    {
        double r = 0;
        Node[ ] nodes = G.getNodeArray( );

        for ( int i = 0; i < nodes.length; i++ )
        {
            Distance segment = G.getCenter( nodes[ i ] );

            // Starting j after i compares each unordered pair once; fewer than two nodes leave r
            // at 0.
            for ( int j = i + 1; j < nodes.length; j++ )
            {
                r = Math.max( r, distanceToCenter( G, nodes[ j ], segment ) );
            }
        }

        r = r / 2;
        return r;
    }


    /**
     * Largest distance from (px, py) to any node center, or 0 for a graph without nodes; with
     * autoRadius the circle therefore passes through the farthest node's current center.
     */
    private double maxDistanceFromPoint( LayoutGraph G, double px, double py )
    {
        double r = 0;
        for ( NodeIterator nc = G.nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Distance Pnt = G.getCenter( nc.getFirst( ) );
            r = Math.max( r, Pnt.distanceTo( px, py ) );
        }

        return r;
    }


    /**
     * Set before doLayout to have placed nodes flagged; null turns flagging off.
     */
    public void setMarker( IntMap marker )
    {
        this.marker = marker;
    }

}
