/*
 * Builds a graph of node groups over an original graph and drives the positioning of those groups.
 * applyMode fills three maps using one of three grouping strategies: representative (original node
 * to group node), groupOfNode (group node to its members) and edgeGroups (group arc to the
 * original arcs it bundles). It then derives subgroups, temporary chaining arcs, intra-group arc
 * lists and a directed root. Each step reads maps written by earlier steps, so their order
 * matters, and the positioner methods need applyMode to have run first. cleanup removes the
 * temporary arcs from the original graph and releases the maps held on it.
 */
package graph.layout.labels;

import java.util.HashMap;
import java.util.Map;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.DefaultGraph;
import app.partition.EdgeCounter;
import app.partition.GraphUtil;
import app.partition.ReductionHelper;
import app.partition.Trees;

/**
 * Graph of node groups: each of its nodes stands for a group of nodes of the
 * original graph, each of its edges for the original edges between two groups.
 */
class CircularLayouter extends DefaultGraph
{
    /**
     * Values for applyMode: groups keyed by a map that EdgeCounter fills, groups built from the
     * graph's components, or groups read under CUSTOM_GROUPS_KEY; any other value builds no
     * groups.
     */
    static final byte MODE_SINGLE = 0;
    static final byte MODE_NO_GROUPS = 1;
    static final byte MODE_CUSTOM_GROUPS = 2;
    /**
     * Attribute key looked up on the original graph in MODE_CUSTOM_GROUPS; nodes with no value
     * under it get a group of their own.
     */
    static final Object CUSTOM_GROUPS_KEY;
    /**
     * Group node of this graph to the Bundle of original nodes it stands for.
     */
    private IntMap groupOfNode;
    /**
     * Group node to the arc list computeGroupEdges found inside its group; created on first use.
     */
    private IntMap groupEdgeMap;
    /**
     * Original node to its group node; created on the original graph by applyMode and released by
     * cleanup.
     */
    private IntMap representative;
    /**
     * Group node to those members that are endpoints of some bundled group arc.
     */
    private IntMap subgroups;
    private IntMap visited;
    /**
     * Group arc to the list of original arcs it stands for.
     */
    private CapacityMap edgeGroups;
    private Graph graph;
    private CapacityMap edgeWeights;
    /**
     * Arcs added to the original graph by markRemovableEdges, removed again by removeMarkedEdges.
     */
    private Map skippedEdges;
    byte mode;
    byte phase;
    private Node rootNode;
    private RouteBuilder subLayouter;
    private Tracker positioner;
    /**
     * Group arcs left out of the reduced set in prepareSubLayout and handed to the sub-layout for
     * deletion.
     */
    private NodeList bridgeEdges;

    static
    {
        CUSTOM_GROUPS_KEY = "y.layout.circular.CircularLayouter.CIRCULAR_CUSTOM_GROUPS_DPKEY";
    }


    /**
     * Only the two maps that every grouping strategy writes are created here; the others are
     * created in applyMode and the methods it calls.
     */
    public CircularLayouter( Graph graph )
    {
        super( );
        this.graph = graph;
        this.groupOfNode = createNodeMap( );
        this.edgeGroups = createCapacityMap( );
    }


    Bundle getGroup( Node node )
    {
        return ( Bundle ) groupOfNode.get( node );
    }


    void setGroup( Node node, Bundle group )
    {
        groupOfNode.set( node, group );
    }


    /**
     * Valid only after buildSubgroups has created the map.
     */
    Bundle getSubgroup( Node node )
    {
        return ( Bundle ) subgroups.get( node );
    }


    /**
     * Numbers the groups 1, 2, ... in node order and writes each member's number into
     * indexToGroupMap at its original index; 0 means not numbered yet, so it never matches the
     * current group. For each group it keeps the arcs from each member's reverse cursor whose
     * target carries the same number. E.g. in group 2 = {a, b}, an arc listed at a with target b
     * is kept, while one whose target belongs to another group is not.
     */
    public void computeGroupEdges( )
    {
        // Reused across calls; a later call overwrites each group's entry.
        if ( groupEdgeMap == null )
        {
            groupEdgeMap = createNodeMap( );
        }

        // Sized by the original node count plus one so that every original index fits.
        int[ ] indexToGroupMap = new int[ graph.nodeCount( ) + 1 ];
        int nextGroup = 1;
        for ( NodeIterator nc = nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Bundle Grp = this.getGroup( nc.getFirst( ) );
            for ( NodeIterator grpNodeIter = Grp.newCursor( ); grpNodeIter.hasCurrent( ); grpNodeIter.next( ) )
            {
                indexToGroupMap[ grpNodeIter.getFirst( ).getIndex( ) ] = nextGroup;
            }

            // collect the edges that connect two members of this group
            NodeList memberEdges = new NodeList( );
            for ( NodeIterator grpNodeIter = Grp.newCursor( ); grpNodeIter.hasCurrent( ); grpNodeIter.next( ) )
            {
                Node refNode = grpNodeIter.getFirst( );
                int grp1 = indexToGroupMap[ refNode.getIndex( ) ];

                for ( ArcIterator edgeIter = refNode.newReverseCursor( ); edgeIter.hasCurrent( ); edgeIter.next( ) )
                {
                    Arc arc = edgeIter.getNode( );
                    int grp2 = indexToGroupMap[ arc.getTarget( ).getIndex( ) ];
                    if ( grp2 == grp1 )
                        memberEdges.append( arc );
                }
            }

            groupEdgeMap.set( nc.getFirst( ), memberEdges );
            nextGroup++;
        }

    }


    /**
     * Needs representative and edgeGroups to be filled. Each original endpoint of a bundled arc
     * goes into the subgroup of its own group node, and visited keeps it from being added twice.
     * Members that touch no bundled arc are left out of every subgroup.
     */
    void buildSubgroups( )
    {
        subgroups = createNodeMap( );
        visited = graph.createNodeMap( );

        for ( NodeIterator nc = nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Node node = nc.getFirst( );
            subgroups.set( node, new Bundle( ) );
        }

        for ( ArcIterator ac = arcIterator( ); ac.hasCurrent( ); ac.next( ) )
        {
            for ( ArcIterator edges = getEdgeGroup( ac.getNode( ) ).listCursor( ); edges.hasCurrent( ); edges.next( ) )
            {
                Arc arc = edges.getNode( );
                Node source = arc.getSource( );
                Node target = arc.getTarget( );
                if ( !visited.getBool( source ) )
                {
                    getSubgroup( ( Node ) representative.get( source ) ).add( source );
                    visited.setBool( source, true );
                }

                if ( !visited.getBool( target ) )
                {
                    getSubgroup( ( Node ) representative.get( target ) ).add( target );
                    visited.setBool( target, true );
                }
            }
        }

    }


    NodeList getGroupEdges( Node node )
    {
        return ( NodeList ) groupEdgeMap.get( node );
    }


    NodeList getEdgeGroup( Arc arc )
    {
        return ( NodeList ) edgeGroups.get( arc );
    }


    void setEdgeGroup( Arc arc, NodeList edges )
    {
        edgeGroups.set( arc, edges );
    }


    /**
     * representative is created before the switch because every strategy writes it. The positioner
     * is created before markRemovableEdges, which calls attach on it. initRoot runs last because
     * it sizes groups through groupOfNode.
     */
    public void applyMode( byte mode )
    {
        this.mode = mode;
        this.representative = graph.createNodeMap( );

        switch ( mode )
        {
            case MODE_SINGLE:
                IntMap groups = graph.createNodeMap( );
                // EdgeCounter fills a temporary node map that prepareGroups uses as grouping keys;
                // the map is released once the groups exist.
                EdgeCounter.count( graph, groups );
                this.prepareGroups( groups );
                graph.disposeMap( groups );
                break;
            case MODE_NO_GROUPS:
                // This path builds groups and group arcs without calling prepareSubLayout, so it
                // does not set subLayouter or bridgeEdges.
                mergeComponents( );
                break;
            case MODE_CUSTOM_GROUPS:
                this.prepareGroups( graph.getAttributes( CUSTOM_GROUPS_KEY ) );
                break;
            default:
                break;
        }

        positioner = new Tracker( graph, representative );
        buildSubgroups( );
        markRemovableEdges( );
        computeGroupEdges( );
        initRoot( );
    }


    protected void prepareGroups( Attributes groups )
    {
        groupNodesByKey( groups );
        prepareSubLayout( );
    }


    /**
     * Nodes sharing a non-null key, compared with equals through the HashMap, share one group
     * node; each node with a null key gets a singleton group. Original arcs whose endpoints lie in
     * different groups are then bundled, with one group arc per group pair that findEdge finds.
     * E.g. with keys A, A, B for n0, n1, n2, arcs n0-n2 and n1-n2 bundle into one group arc.
     */
    void groupNodesByKey( Attributes groups )
    {
        Map map = new HashMap( );
        for ( NodeIterator nc = graph.nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Node node = nc.getFirst( );
            Object key = groups.get( node );
            if ( key != null )
            {
                if ( !map.containsKey( key ) )
                {
                    Node groupNode = createNode( );
                    map.put( key, groupNode );
                    Bundle Grp = new Bundle( );
                    groupOfNode.set( groupNode, Grp );
                    Grp.add( node );
                    representative.set( node, groupNode );
                }
                else
                {
                    Object Grp0 = map.get( key );
                    ( ( Bundle ) groupOfNode.get( Grp0 ) ).add( node );
                    representative.set( node, Grp0 );
                }
            }
            else
            {
                Node groupNode = this.createNode( );
                Bundle Grp = new Bundle( );
                groupOfNode.set( groupNode, Grp );
                Grp.add( node );
                representative.set( node, groupNode );
            }
        }

        for ( ArcIterator ac = graph.arcIterator( ); ac.hasCurrent( ); ac.next( ) )
        {
            Arc arc = ac.getNode( );

            Node mappedSource = ( Node ) representative.get( arc.getSource( ) );
            Node mappedTarget = ( Node ) representative.get( arc.getTarget( ) );
            // Arcs inside one group get no group arc here.
            if ( mappedSource != mappedTarget )
            {
                Arc mappedEdge = mappedSource.findEdge( mappedTarget );
                if ( mappedEdge == null )
                {
                    mappedEdge = this.createArc( mappedSource, mappedTarget );
                    NodeList edges = new NodeList( );
                    edges.add( arc );
                    setEdgeGroup( mappedEdge, edges );
                }
                else
                    getEdgeGroup( mappedEdge ).add( arc );
            }
        }

    }


    /**
     * Each group arc weighs 1 / d² for its d bundled arcs, so larger bundles weigh less: d = 1
     * gives 1, d = 2 gives 0.25, d = 3 about 0.111. d is at least 1 because groupNodesByKey
     * creates every group arc with one arc in its list. Arcs that ReductionHelper.reduce does not
     * return are collected in bridgeEdges and passed to the RouteBuilder's deleteEdgeList, and the
     * weights map is released afterwards.
     */
    protected void prepareSubLayout( )
    {
        CapacityMap weights = this.createCapacityMap( );

        for ( ArcIterator ac = arcIterator( ); ac.hasCurrent( ); ac.next( ) )
        {
            Arc arc = ac.getNode( );
            int d = getEdgeGroup( arc ).size( );
            weights.setDouble( arc, 1.0 / ( d * d ) );
        }

        NodeList reducedEdges = ReductionHelper.reduce( this, weights );

        boolean[ ] reduced = new boolean[ this.arcCount( ) ];
        bridgeEdges = new NodeList( );

        for ( ArcIterator eitrred = reducedEdges.listCursor( ); eitrred.hasCurrent( ); eitrred.next( ) )
        {
            reduced[ eitrred.getNode( ).getIndex( ) ] = true;
        }

        // edges that are not part of the reduced edge set
        for ( ArcIterator eitrred = arcIterator( ); eitrred.hasCurrent( ); eitrred.next( ) )
        {
            Arc arc = eitrred.getNode( );
            if ( !reduced[ arc.getIndex( ) ] )
            {
                bridgeEdges.add( arc );
            }
        }

        subLayouter = new RouteBuilder( this );
        subLayouter.deleteEdgeList( bridgeEdges );
        disposeCapacityMap( weights );
    }


    /**
     * Groups nodes by the components GraphUtil labels on the original graph, and each node it
     * flags in specialNodes gets a singleton group. A component that is a single arc between two
     * flagged nodes gets no group node, only a group arc between their two groups. Every other
     * component gets a group node holding those of its endpoints that are unflagged and not
     * already taken by an earlier component. A second pass links each component group to the
     * groups of the flagged nodes it touches.
     */
    void mergeComponents( )
    {
        IntMap specialNodes = graph.createNodeMap( );

        CapacityMap comp = IntMaps.ofIntList( new int[ graph.arcCount( ) ] );
        int compCount = GraphUtil.labelComponents( graph, comp, specialNodes );
        NodeList[ ] components = GraphUtil.splitComponents( graph, comp, compCount );

        Map map = new HashMap( );

        // Keeps a node in the first component group that claims it.
        boolean[ ] visited = new boolean[ graph.nodeCount( ) ];

        // every special node forms a group of its own
        for ( NodeIterator nc = graph.nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Node node = nc.getFirst( );
            if ( specialNodes.getBool( node ) )
            {
                Node groupNode = this.createNode( );

                Bundle group = new Bundle( );
                group.add( node );
                groupOfNode.set( groupNode, group );

                map.put( node, groupNode );
                representative.set( node, groupNode );
            }

        }

        Node[ ] repr = new Node[ components.length ];

        for ( int index = 0; index < components.length; ++index )
        {
            NodeList component = components[ index ];
            if ( component.size( ) == 1 )
            {
                Arc e = component.firstElement( );
                if ( specialNodes.getBool( e.getSource( ) ) && specialNodes.getBool( e.getTarget( ) ) )
                {
                    Arc groupEdge = this.createArc( ( Node ) map.get( e.getSource( ) ), ( Node ) map.get( e.getTarget( ) ) );
                    NodeList edges = new NodeList( );
                    edges.add( e );
                    this.setEdgeGroup( groupEdge, edges );
                    // repr[index] stays null, so the second pass skips this component.
                    continue;
                }
            }

            Node groupNode = this.createNode( );
            Bundle group = new Bundle( );

            for ( ArcIterator ait = component.listCursor( ); ait.hasCurrent( ); ait.next( ) )
            {
                Arc e = ait.getNode( );
                Node node1 = e.getSource( );
                if ( !visited[ node1.getIndex( ) ] && !specialNodes.getBool( node1 ) )
                {
                    group.add( node1 );
                    visited[ node1.getIndex( ) ] = true;
                    representative.set( node1, groupNode );
                }

                Node node2 = e.getTarget( );
                if ( !visited[ node2.getIndex( ) ] && !specialNodes.getBool( node2 ) )
                {
                    group.add( node2 );
                    visited[ node2.getIndex( ) ] = true;
                    representative.set( node2, groupNode );
                }
            }

            // The group is empty when every endpoint of the component is flagged or already taken.
            this.groupOfNode.set( groupNode, group );
            repr[ index ] = groupNode;
        }

        NodeList[ ] edgeComp = new NodeList[ graph.edgeCount( ) ];

        Node[ ] end = new Node[ 2 ];
        for ( int h = 0; h < components.length; ++h )
        {
            NodeList component = components[ h ];
            Node groupNode = repr[ h ];
            if ( groupNode == null )
                continue;

            // edgeComp must hold this component before the scan below, because the scan accepts an
            // arc only when its entry is this very component list.
            for ( ArcIterator ait = component.listCursor( ); ait.hasCurrent( ); ait.next( ) )
            {
                edgeComp[ ait.getNode( ).getIndex( ) ] = component;
            }

            // connect the component's group to the groups of the special nodes it touches
            for ( ArcIterator ait = component.listCursor( ); ait.hasCurrent( ); ait.next( ) )
            {
                end[ 0 ] = ait.getNode( ).getSource( );
                end[ 1 ] = ait.getNode( ).getTarget( );
                for ( int i = 0; i < 2; i++ )
                {
                    Node node = end[ i ];
                    Node node1 = ( Node ) map.get( node );
                    // The new group arc bundles every arc at the flagged node that leads to an
                    // unflagged node of this component, e.g. component arcs s-a and s-b give one
                    // group arc holding both.
                    if ( specialNodes.getBool( node ) && node1.findEdge( groupNode ) == null )
                    {
                        NodeList edges = new NodeList( );

                        for ( ArcIterator it2 = node.newLinkedCursor( ); it2.hasCurrent( ); it2.next( ) )
                        {
                            Arc e = it2.getNode( );
                            Node node3 = e.opposite( node );
                            if ( !specialNodes.getBool( node3 ) && edgeComp[ e.getIndex( ) ] == component )
                            {
                                edges.add( e );
                            }
                        }

                        this.setEdgeGroup( this.createArc( groupNode, node1 ), edges );
                    }
                }
            }
        }

        this.graph.disposeMap( specialNodes );
    }


    /**
     * Acts only in MODE_NO_GROUPS, on group arcs bundling two or more original arcs. Such arcs
     * come from mergeComponents with a singleton target group of a flagged node, so its first
     * member is the endpoint shared by all bundled arcs. The other endpoints are chained with new
     * original arcs unless findEdge already finds one, e.g. bundled arcs s-a, s-b, s-c add a-b and
     * b-c. Each added arc is recorded for later removal.
     */
    void markRemovableEdges( )
    {
        this.skippedEdges = new HashMap( );
        if ( this.mode == MODE_NO_GROUPS )
        {
            for ( ArcIterator it = this.arcIterator( ); it.hasCurrent( ); it.next( ) )
            {
                Arc ie = it.getNode( );
                NodeList group = this.getEdgeGroup( ie );
                if ( group.size( ) <= 1 )
                    continue;

                // chain the group members behind this edge with temporary edges
                ArcIterator eit = group.listCursor( );
                Node node = this.getGroup( ie.getTarget( ) ).getFirst( );
                Node first = eit.getNode( ).opposite( node );

                for ( eit.next( ); eit.hasCurrent( ); eit.next( ) )
                {
                    Node second = eit.getNode( ).opposite( node );
                    Arc existing = first.findEdge( second );
                    if ( existing == null )
                    {
                        Arc nne = this.graph.createArc( first, second );
                        this.skippedEdges.put( nne, Boolean.TRUE );
                    }

                    first = second;
                }
            }
        }

        // Runs in every mode, after any arcs have been added.
        this.positioner.attach( this.representative );
    }


    /**
     * Needs markRemovableEdges to have run first, since skippedEdges is null until then; it
     * deletes from the original graph the arcs recorded there.
     */
    void removeMarkedEdges( )
    {
        for ( ArcIterator it = this.graph.arcIterator( ); it.hasCurrent( ); it.next( ) )
        {
            if ( this.skippedEdges.containsKey( it.getNode( ) ) )
            {
                this.graph.removeEdge( it.getNode( ) );
            }
        }

    }


    /**
     * Returns the list with the most elements, keeping the earlier one on ties because the test is
     * strict; an empty array gives null.
     */
    NodeList largestGroup( IntMap groupNodes, NodeList[ ] groups )
    {
        NodeList max = null;
        int maxBound = -1;

        for ( int m = 0; m < groups.length; m++ )
        {
            NodeList g = groups[ m ];
            if ( g.size( ) > maxBound )
            {
                max = g;
                maxBound = g.size( );
            }
        }

        return max;
    }


    /**
     * Call once positioning is done: it removes the temporary arcs and releases representative and
     * visited, which getRepresentative and buildSubgroups read.
     */
    void cleanup( )
    {
        this.removeMarkedEdges( );
        this.graph.disposeMap( this.representative );
        this.graph.disposeMap( this.visited );
    }


    // Methods -------------------------------------------------------------

    protected void chooseRootNode( )
    {
        // The root is the group node with the most members; the strict test keeps the earliest on
        // ties, and with no group nodes rootNode becomes null.
        int size = -1;
        Node n = null;
        for ( NodeIterator nc = nodeIterator( ); nc.hasCurrent( ); nc.next( ) )
        {
            Node vn = nc.getFirst( );
            if ( getGroup( vn ).size( ) > size )
            {
                n = vn;
                size = getGroup( vn ).size( );
            }
        }

        rootNode = n;
    }


    // getters and setters --------------------------------------------------

    public Node getRootNode( )
    {
        return rootNode;
    }


    // Methods --------------------------------------------------------------
    void initRoot( )
    {
        // chooseRootNode must run first so that directTree receives the chosen root.
        chooseRootNode( );
        Trees.directTree( this, rootNode );
    }


    /**
     * The positioner is created in applyMode; before that these delegating calls find the field
     * null.
     */
    public void executePositioner( )
    {
        this.positioner.run( );
    }


    public void finishPositioner( )
    {
        this.positioner.finish( );
    }


    public void positionNode( Node node )
    {
        this.positioner.position( node );
    }


    public void removePosition( Node node )
    {
        this.positioner.unposition( ( Object ) node );
    }


    /**
     * Returns the group node that applyMode's grouping strategy assigned to the given original
     * node.
     */
    public Node getRepresentative( Node node )
    {
        return ( Node ) this.representative.get( node );
    }

}
