/*
 * Builds a routing graph over a traced embedding. This object's own embedding wraps a new, empty
 * graph that holds the routing nodes and arcs. routeEdge first has layoutEdges give each node of
 * the embedded graph an index. It then gives every face a chain of routing nodes spanning the
 * index range of that face's arcs; the outer face gets a left and a right chain. Neighbouring
 * chain nodes are joined at weight 0. For each embedded arc, one weighted routing arc per index
 * step joins the chains on its two sides and records the arc it crosses. Fixed marks and the edge
 * filter change those weights only if they are set before routeEdge runs.
 */
package app.layout.orthogonal.partition;

import java.util.ArrayList;
import java.util.List;

import app.config.ConstraintWrapper;
import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.BooleanEdgeMap;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.layout3.OrderComparator;
import app.layout3.OrthogonalEmbedding;
import app.partition.LayerSpreadUtil;

/*
 * <p>Builds a routing graph for a given embedding: every face is represented
 * by a chain of nodes, and the chains of neighbouring faces are connected by
 * weighted edges. The face data is collected in the maps of this class.
 *
 */
public class ChainLayouter extends OrthogonalEmbedding
{
    /**
     * Weight of a crossing arc over a fixed-marked arc of cost 1; an unmarked arc of cost 1 gives
     * 10 instead.
     */
    public static final double HEAVY_WEIGHT = 100;

    /**
     * baseGraph is the embedding being routed; graph is its graph, not the routing graph returned
     * by super.getGraph().
     */
    private OrthogonalEmbedding baseGraph;
    private Graph graph;

    /**
     * Filled by the layer spreading in layoutEdges; each face chain spans the index range of its
     * arcs.
     */
    private IntMap nodeIndex;
    /**
     * Weight of each routing arc, keyed on the routing graph.
     */
    private CapacityMap weights;

    // maps for the data saved for each face
    private BooleanEdgeMap faceVectors, faceOffsets, faceNodes;
    /**
     * Routing arc to the embedded arc it crosses; routeEdge writes it for crossing arcs only.
     */
    private CapacityMap edgeMapping;

    /**
     * The outer face chains are never stored in faceVectors, so a lookup there gives null for the
     * outer face and getOuterList picks one of these lists instead.
     */
    private List leftOuterFace, rightOuterFace;
    /**
     * Outer chain nodes get strings "LO" or "RO" plus their index; inner chain nodes get their int
     * index.
     */
    private final IntMap labels;

    /**
     * Both maps stay null unless set; a null map means no arc is treated as fixed or filtered.
     */
    private CapacityMap fixedMarks = null;
    private CapacityMap edgeFilter = null;
    protected int routeCount = 0;

    private EdgeChainLayout config;

    /**
     * nodeIndex lives on the embedded graph, while labels, weights and edgeMapping live on the new
     * routing graph; faceOffsets is created later, in routeEdge.
     */
    public ChainLayouter( OrthogonalEmbedding layout, EdgeChainLayout config )
    {
        super( new Graph() );

        baseGraph = layout;
        graph = baseGraph.getGraph();

        this.config = config;

        nodeIndex = graph.newIntMap();

        leftOuterFace = (List)new ArrayList();
        rightOuterFace = (List)new ArrayList();
        labels = super.getGraph().newIntMap();
        weights = super.getGraph().newCapacityMap();
        faceVectors = baseGraph.newBooleanEdgeMap();
        faceNodes = baseGraph.newBooleanEdgeMap();
        edgeMapping = super.getGraph().newCapacityMap();
    }

    public void setFixedMarks( CapacityMap fixedMarks )
    {
        this.fixedMarks = fixedMarks;
    }

    public void setEdgeFilter( CapacityMap edgeFilter )
    {
        this.edgeFilter = edgeFilter;
    }

    /**
     * Adds arc to the ghosts so that layoutEdges hides it during spreading, and removes it again
     * at the end; the local graph shadows the field and is the routing graph.
     */
    public void routeEdge( Arc arc, NodeList orgGhosts )
    {
        Graph graph = super.getGraph();

        orgGhosts.add( arc );
        routeCount = layoutEdges( nodeIndex, orgGhosts );
        // A new offset map is made on each call, so offsets never carry over from an earlier call.
        faceOffsets = baseGraph.newBooleanEdgeMap();
        EdgeSegment key = null;
        EdgeSegment cur;
        Node node;

        // create the chain nodes of each face; the outer face gets a left and a right chain
        FaceCursor marks = baseGraph.newFaceCursor();

        loop1 :
        for ( ;; ) {
            if ( marks.hasCurrent() ) {
                key = marks.getCurrent();
                // Starting at MAX_VALUE and 0 means a face with no arcs leaves max - min negative,
                // and no chain nodes are made for it.
                int min = Integer.MAX_VALUE;
                int max = 0;

                cur = key;

                for ( ArcIterator ai = cur.edgeIterator(); ai.hasCurrent(); ai.next() ) {
                    Arc e = ai.getNode();
                    Node source = e.getSource();
                    Node target = e.getTarget();
                    // Example: arcs 2→4 and 3→5 give min 2 and max 5, so the face gets three chain
                    // nodes labelled 2, 3 and 4.
                    min = Math.min( min, getNodeIndex( source ) );
                    max = Math.max( max, getNodeIndex( target ) );
                }

                faceOffsets.setInt( key, min );
                // The outer face gets two chains of the same length, one for each side, labelled
                // with the same indices.
                if ( key == baseGraph.getOuterFace() )
                    for ( int i = 0; i < max - min; i++ ) {
                        node = graph.createNode();
                        leftOuterFace.add( node );
                        labels.set( node, "LO" + ( min + i ) );
                        node = graph.createNode();
                        rightOuterFace.add( node );
                        labels.set( node, "RO" + ( min + i ) );
                    }
                else {
                    List list = (List)new ArrayList( max - min );
                    for ( int i = 0; i < max - min; i++ ) {
                        node = graph.createNode();
                        labels.setInt( node, min + i );
                        list.add( node );
                    }
                    setFaceList( key, list );
                }

                marks.next();
            }
            else
                break loop1;
        }

        // A fresh cursor is needed because the first pass ran the previous one to its end.
        marks = baseGraph.newFaceCursor();

        // connect the chain nodes of each inner face
        for ( ; marks.hasCurrent(); marks.next() ) {
            key = marks.getCurrent();
            cur = key;
            // The outer face has no entry in faceVectors; its two chains are linked by the loops
            // below.
            if ( cur.equals( baseGraph.getOuterFace() ) )
                continue;

            List list = getFaceList( key );
            for ( int i = 1; i < list.size(); i++ ) {
                Arc arc2 = graph.createEdge( (Node)list.get( i - 1 ), (Node)list.get( i ) );
                setWeight( arc2, 0 );
            }
        }
        for ( int i = 1; i < leftOuterFace.size(); i++ ) {
            Arc arc3 = graph.createEdge( (Node)leftOuterFace.get( i - 1 ),
                    (Node)leftOuterFace.get( i ) );
            setWeight( arc3, 0 );
        }
        for ( int i = 1; i < rightOuterFace.size(); i++ ) {
            Arc cur2 = graph.createEdge( (Node)rightOuterFace.get( i - 1 ),
                    (Node)rightOuterFace.get( i ) );
            setWeight( cur2, 0 );
        }

        // Walks the arcs of the embedded graph, not the routing graph, taking each arc and its
        // twin as the two sides.
        for ( ArcIterator ai2 = this.graph.arcs(); ai2.hasCurrent(); ai2.next() ) {
            Arc ghost = ai2.getNode();
            Arc origLeftArc, origRightArc;
            origLeftArc = ghost;
            origRightArc = baseGraph.twinOf( ai2.getNode() );
            EdgeSegment leftFace = baseGraph.faceOf( origLeftArc );
            EdgeSegment rightFace = baseGraph.faceOf( origRightArc );
            // getOuterList never returns null; for the outer face it falls back to the left or
            // right outer chain by edge type.
            List leftList = getOuterList( origLeftArc );
            List rightList = getOuterList( origRightArc );

            if ( leftList == null )
                leftList = leftOuterFace;
            if ( rightList == null )
                rightList = rightOuterFace;

            int leftOffset = faceOffsets.getInt( leftFace );
            int rightOffset = faceOffsets.getInt( rightFace );
            // The lower and higher endpoint index, whatever the direction. Example: endpoints 3
            // and 5 with face offsets 2 and 1 give i = 3 and 4, linking left[1]→right[2] and
            // left[2]→right[3].
            int srcOffset = Math.min( this.nodeIndex.getInt( ghost.getSource() ), this.nodeIndex
                    .getInt( ghost.getTarget() ) );
            int tgtOffset = Math.max( this.nodeIndex.getInt( ghost.getSource() ), this.nodeIndex
                    .getInt( ghost.getTarget() ) );
            for ( int i = srcOffset; i < tgtOffset; i++ ) {
                Arc arc4 = graph.createEdge( (Node)leftList.get( i - leftOffset ), (Node)rightList
                        .get( i - rightOffset ) );
                // Order of precedence: a filtered arc gets 1; otherwise a fixed mark on either
                // side gives 100 for cost 1, else the cost; otherwise cost 1 gives 10, else the
                // cost. The filter is read on this arc only.
                if ( edgeFilter != null && edgeFilter.getBool( ghost ) ) {
                    setWeight( arc4, 1 );
                }
                else if ( fixedMarks != null
                        && ( fixedMarks.getBool( ghost ) || fixedMarks.getBool( origRightArc ) ) ) {
                    int cost = baseGraph.getCost( ghost );
                    setWeight( arc4, cost == 1 ? HEAVY_WEIGHT : cost );
                }
                else {
                    int cost = baseGraph.getCost( ghost );
                    setWeight( arc4, cost == 1 ? 10.0 : cost );
                }
                setOriginalEdge( arc4, ghost );
            }
        }

        // the faces stay as traced: the face lists and offsets above are kept by them
        orgGhosts.remove( arc );
    }

    /**
     * faceNodes is written here and read only through getFaceNode.
     */
    protected void assignFaceNode( EdgeSegment face, Node node )
    {
        faceNodes.set( face, node );
    }

    protected Node getFaceNode( EdgeSegment face )
    {
        return (Node)faceNodes.get( face );
    }

    /**
     * The arc of the embedding a routing arc crosses (null for the arcs along a face).
     */
    protected Arc mapEdge( Arc arc )
    {
        return getOriginalEdge( arc );
    }

    protected Arc getOriginalEdge( Arc arc )
    {
        return (Arc)edgeMapping.get( arc );
    }

    protected void setOriginalEdge( Arc arc, Arc original )
    {
        edgeMapping.set( arc, original );
    }

    /**
     * Uses List.equals, which compares elements rather than identity.
     */
    protected boolean isOuterFace( List list )
    {
        if ( list.equals( leftOuterFace ) ) {
            return true;
        }
        if ( list.equals( rightOuterFace ) ) {
            return true;
        }
        return false;
    }

    /**
     * Throws a RuntimeException for a list that matches neither outer chain.
     */
    protected List getOppositeOuterFace( List list )
    {
        if ( list.equals( leftOuterFace ) ) {
            return rightOuterFace;
        }
        if ( list.equals( rightOuterFace ) ) {
            return leftOuterFace;
        }
        throw new RuntimeException( "given vector equals neither"
                + " the left nor the right outer face vector!" );
    }

    /**
     * Fills nodeIndex and returns the route count from spreadLayers. The embedding's arc order is
     * recorded first, and the ghosts and non-type-1 arcs are taken out. Afterwards the ghosts come
     * back and each node's out-arcs are re-sorted to the recorded order. The local routeCount
     * shadows the field; routeEdge stores the result.
     */
    int layoutEdges( IntMap nodeIndex, NodeList ghosts )
    {
        // hidden arcs come back at the ends of their nodes' lists: each rotation is kept to be
        // put back
        java.util.Map rotations = new java.util.HashMap();
        for ( NodeIterator v = graph.nodes(); v.hasCurrent(); v.next() ) {
            NodeList rotation = new NodeList();
            for ( Arc a = v.getFirst().getFirstOut(); a != null; a = a.getNextOut() )
                rotation.add( a );
            rotations.put( v.getFirst(), rotation );
        }
        ArcIterator marks;
        // remove edges for routing
        for ( marks = ghosts.listCursor(); marks.hasCurrent(); marks.next() )
            if ( marks.getNode().getGraph() == graph )
                graph.hideEdge( marks.getNode() );
        RouteBuilder rb = new RouteBuilder( graph );

        // hide all edges that must not be considered in the spreading process
        NodeList others = new NodeList();
        for ( marks = graph.arcs(); marks.hasCurrent(); marks.next() ) {
            Arc arc = marks.getNode();

            // Only arcs of edge type 1 take part in the spreading; the others are deleted through
            // the RouteBuilder.
            if ( config.getEdgeType( arc ) != 1 )
                others.add( arc );
        }
        for ( marks = others.listCursor(); marks.hasCurrent(); marks.next() )
            rb.deleteEdge( marks.getNode() );

        EdgePriorityProvider priority = new EdgePriorityProvider( this );
        // A constant attribute of 1 is passed as the filter for spreadLayers.
        Attributes edgeFilter = ConstraintWrapper.wrap( new Integer( 1 ) );
        int routeCount = LayerSpreadUtil.spreadLayers( graph, nodeIndex, priority, edgeFilter );
        rb.reduceGraph();
        // restore visibility for all edges again
        for ( marks = ghosts.listCursor(); marks.hasCurrent(); marks.next() )
            if ( marks.getNode().getGraph() == null )
                graph.restoreEdge( marks.getNode() );
        for ( NodeIterator v = graph.nodes(); v.hasCurrent(); v.next() ) {
            OrderComparator order = new OrderComparator();
            order.setOrder( (NodeList)rotations.get( v.getFirst() ) );
            v.getFirst().sortOut( order );
        }

        return routeCount;
    }

    /**
     * Walks the routing graph and overwrites every weight set in routeEdge.
     */
    public void setAllWeights( double d )
    {
        for ( ArcIterator ai = getGraph().arcs(); ai.hasCurrent(); ai.next() )
            weights.set( ai.getNode(), d );
    }

    protected CapacityMap getWeights()
    {
        return weights;
    }

    protected double getWeight( Arc arc )
    {
        return weights.getDouble( arc );
    }

    protected void setWeight( Arc arc, double d )
    {
        weights.set( arc, d );
    }

    protected void setLabel( Node vertex, Object obj )
    {
        labels.set( vertex, obj );
    }

    protected Object getLabel( Node vertex )
    {
        return labels.get( vertex );
    }

    protected int getFaceOffset( EdgeSegment face )
    {
        return faceOffsets.getInt( face );
    }

    protected int getNodeIndex( Node node )
    {
        return nodeIndex.getInt( node );
    }

    private List getFaceList( EdgeSegment face )
    {
        return (java.util.List)faceVectors.get( face );
    }

    private void setFaceList( EdgeSegment key, List list )
    {
        faceVectors.set( key, list );
    }

    /**
     * Falls back for the outer face: edge type 1 picks the left chain, any other type the right.
     */
    protected List getOuterList( Arc arc )
    {
        List list = getFaceList( baseGraph.faceOf( arc ) );
        if ( list == null )
            list = ( ( config.getEdgeType( arc ) == 1 ) ? leftOuterFace
                    : rightOuterFace );
        return list;
    }

    protected List getLeftOuterFace()
    {
        return leftOuterFace;
    }

    protected List getRightOuterFace()
    {
        return rightOuterFace;
    }

    /**
     * Disposes the node index on the embedded graph and the routing-graph maps, then disposes this
     * embedding itself.
     */
    public void release()
    {
        Graph routeGraph = super.getGraph();
        graph.disposeNodeMap( nodeIndex );
        routeGraph.disposeEdgeMap( weights );
        baseGraph.setFaceMap( faceVectors );
        baseGraph.setFaceMap( faceOffsets );
        routeGraph.disposeEdgeMap( edgeMapping );
        routeGraph.disposeNodeMap( labels );
        super.dispose();
    }

    // gives the priority provider access to the edge filter
    static CapacityMap getEdgeFilter( ChainLayouter layouter )
    {
        return layouter.edgeFilter;
    }
}
