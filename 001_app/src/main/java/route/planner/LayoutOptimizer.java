/*
 * Picks, for each task, which of its candidate path steps to apply to a layout graph. init builds
 * a working network with one node per step. It then gathers the layout's node boxes, spaced node
 * boxes, edge segments and step boxes into one list, sorted with a CrossingResolver bound to this
 * optimizer. pruneNodes drops dominated steps, and partition splits the network into connected
 * components, each solved through a subclass-built solver graph whose nodes applySolution applies.
 * The graph, network and its maps are shared state that is valid only inside one optimize call.
 * The add methods need the OverlapProfitModel metric that optimize installs.
 */
package route.planner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.ArcIterator;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.graph.Slot;
import app.config.IntMaps;
import app.partition.GraphUtil;
import app.layout2.GraphSource;
import app.layout2.LabelOwner;
import app.layout2.LayoutGraph;
import app.layout2.BoundedItem;
import app.layout2.MetricFunction;
import app.layout2.PathStep;
import app.layout2.Spacing;
import app.layout2.Vertex;
import app.layout2.routing.GroupingTree;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.ListSorter;
import app.geom.PathCursor;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;

public abstract class LayoutOptimizer
    extends LabelPlacerBase
{
    /**
     * Strategy codes double as row indices into STRATEGY_PARAMS. DISABLED (5) has no row there and
     * is the only code that clears enabled.
     */
    public static final byte STRATEGY_NONE = 0;
    public static final byte STRATEGY_FAST = 1;
    public static final byte STRATEGY_BALANCED = 2;
    public static final byte STRATEGY_QUALITY = 3;
    public static final byte STRATEGY_THOROUGH = 4;
    public static final byte STRATEGY_DISABLED = 5;

    /**
     * Each row holds ten numbers indexed by the SLOT constants. Column 2 feeds getDefaultSpacing;
     * the other nine columns feed the nine weights set in createLayoutOptions.
     */
    private static final double[][] STRATEGY_PARAMS =
        new double[][] { 
            { 5, 1, 1, 8, 3, 5, 2, 5, 3, 1 },   // NONE
            { 5, 1, 1, 1, 1, 1, 1, 5, 3, 1 },   // FAST
            { 1, 1, 1, 8, 3, 1, 1, 5, 1, 1 },   // BALANCED
            { 1, 5, 1, 1, 1, 1, 0, 5, 1, 1 },   // QUALITY
            { 1, 1, 1, 1, 1, 15, 1, 5, 1, 1 },  // THOROUGH
        };

    /**
     * Column indices into a STRATEGY_PARAMS row.
     */
    private static final byte SLOT_0 = 0;
    private static final byte SLOT_1 = 1;
    private static final byte SLOT_2 = 2;
    private static final byte SLOT_3 = 3;
    private static final byte SLOT_4 = 4;
    private static final byte SLOT_5 = 5;
    private static final byte SLOT_6 = 6;
    private static final byte SLOT_7 = 7;
    private static final byte SLOT_8 = 8;
    private static final byte SLOT_9 = 9;

    /**
     * Extra width and height that scaleBounds adds on top of twice the distance.
     */
    private static final double MARGIN = 20;

    /**
     * setStrategy keeps enabled equal to strategy != STRATEGY_DISABLED.
     */
    private byte strategy;
    private boolean enabled;
    /**
     * Built anew by each optimize call and released in its finally block; it is null before the
     * first call, which is why addNode and addNodeWithBounds test for null.
     */
    private GroupingTree groupingTree;
    /**
     * Kept within [0, 1] by setCustomProfitRatio and handed to the model only when verbose is set.
     */
    private double customProfitRatio;
    private boolean useAlternateCosts;

    /**
     * Set at the start of optimize and reset to null only when the run completes without an
     * exception.
     */
    protected LayoutGraph graph;
    /**
     * Holds one node per candidate step; rebuilt by init and cleared at the end of optimize.
     */
    protected Graph network;

    /**
     * Maps a network node to its PathStep.
     */
    protected IntMap nodeMap;
    /**
     * Inverse of nodeMap, from PathStep to network node; pruneNodes and collectEdges look up each
     * step here, and indexNodes adds an entry for every step of every task that has an edge list.
     */
    protected Map nodeIndex;
    /**
     * Maps a network node to the position of its task in the items array passed to indexNodes.
     */
    protected IntMap indexMap;
    /**
     * Per-arc gap between the bounds of two steps, written by setEdgeCost.
     */
    CapacityMap labelCosts;
    
    /**
     * Starts with the NONE strategy, enabled, and a profit ratio of 0.1.
     */
    protected LayoutOptimizer()
    {
        strategy = STRATEGY_NONE;
        enabled = true;
        groupingTree = null;
        customProfitRatio = 0.1;
    }
    
    public double getCustomProfitRatio()
    {
        return customProfitRatio;
    }

    /**
     * Both bounds are inclusive; a value outside [0, 1] throws and leaves the field unchanged.
     */
    public void setCustomProfitRatio( double customProfitRatio )
    {
        if( customProfitRatio > 1 )
        {
            throw new IllegalArgumentException( 
                "Custom profit ratio may not be greater than one: "
                + customProfitRatio );
        }
        if( customProfitRatio < 0 )
        {
            throw new IllegalArgumentException( 
                "Negative custom profit ratio: " + customProfitRatio );
        }
        this.customProfitRatio = customProfitRatio;
    }

    public byte getStrategy()
    {
        return strategy;
    }
    
    /**
     * Any code other than the six constants throws and leaves both strategy and enabled unchanged.
     */
    public void setStrategy( byte strategy )
    {
        switch( strategy )
        {
        case STRATEGY_NONE:
        case STRATEGY_FAST:
        case STRATEGY_BALANCED:
        case STRATEGY_QUALITY:
        case STRATEGY_THOROUGH:
        case STRATEGY_DISABLED:
                this.strategy = strategy;
                if( strategy == STRATEGY_DISABLED )
                {
                    enabled = false;
                }
                else
                {
                    enabled = true;
                }
                break;
        default:
            throw new IllegalArgumentException(
                "Unknown optimization strategy: " + strategy ); 
        }
    }
    
    public void setDebugOutput( boolean debugOutput )
    {
        super.setDebugOutput( debugOutput );
    }

    public boolean isDebugOutput()
    {
        return super.isDebugOutput();
    }

    public void setDebugTrace( boolean debugTrace )
    {
        super.setDebugTrace( debugTrace );
    }

    public boolean isDebugTrace()
    {
        return super.isDebugTrace();
    }
    
    public boolean isUseAlternateCosts()
    {
        return useAlternateCosts;
    }
    
    public void setUseAlternateCosts( boolean useAlternateCosts )
    {
        this.useAlternateCosts = useAlternateCosts;
    }
    
    /**
     * applySolution looks up each node of the returned bundle in indexMap and nodeMap, which are
     * keyed by network nodes.
     */
    abstract Bundle createSolverGraph( Task[] items );

    /**
     * Empty input returns before any field is touched. The metric is swapped in first, so the add
     * methods that cast it find the model. init then fills network before pruneNodes reads node
     * degrees and partition reads components.
     */
    void optimize( LayoutGraph graph, Task[] items )
    {
        if( items.length < 1 )
        {
            return;
        }
        
        this.graph = graph;
        
        nodeIndex = new HashMap();
        groupingTree = new GroupingTree( graph );
        
        // createLayoutOptions runs before setMetric, so any getMetric call inside it still returns
        // this saved metric.
        MetricFunction f = getMetric();
        boolean v = verbose;
        try
        {
            // The OverlapProfitModel metric is installed only when not disabled. The add methods below
            // cast getMetric to OverlapProfitModel under the same guard.
            if( strategy != STRATEGY_DISABLED )
            {
                setMetric( createLayoutOptions( items ) );
            }
            init( items );
            pruneNodes( items );
            if( enabled )
            {
                // Each connected component of network is solved on its own; a task's steps always
                // share a component through the proxy nodes added in partition.
                LayoutItems[] partitions = partition( items );
                for( int i = 0; i < partitions.length; i++  )
                {
                    // removeFromGraph and assignPathIndices run before the solver graph is built.
                    // items is then replaced by the partition's own tasks, so applySolution
                    // indexes into that smaller array.
                    partitions[i].removeFromGraph();
                    partitions[i].assignPathIndices();
                    items = partitions[i].getPaths();

                    Bundle g = createSolverGraph( items );
                    applySolution( items, g );
                }
            }
            else
            {
                // Without partitioning, one solver graph covers every task.
                applySolution( items, createSolverGraph( items ) );
            }
            
            // Reached only on normal completion; the finally block restores the metric and verbose
            // either way.
            network.clear();
            this.graph = null;
        }
        finally
        {
            setMetric( f );
            verbose = v;
            groupingTree.release();
        }
    }

    /**
     * Grid size depends on nodes plus edges plus budget: above 5000 gives 20, above 1000 gives 10,
     * otherwise 5. For example, 600 nodes, 300 edges and a budget of 200 sum to 1100, giving a
     * grid of 10. Obstacle avoidance is on only for NONE and DISABLED.
     */
    void applyBudget( LayoutGraph graph, Attributes attr, int budget )
    {
        Router router = new Router();
        if( graph.nodeCount() + graph.edgeCount() + budget > 5000 )
        {
            router.setGridSize( 20 );
        }
        else if( graph.nodeCount() + graph.edgeCount() + budget > 1000 )
        {
            router.setGridSize( 10 );
        }
        else
        {
            router.setGridSize( 5 );
        }
        
        router.setClearance( 35 );
        router.setMargin( 5 );
        router.setRequireWeight( true );
        router.setSnapToGrid( true );
        router.setAvoidObstacles( strategy == STRATEGY_NONE 
            || strategy == STRATEGY_DISABLED ? true : false );
        router.route( graph, attr );
    }
    
    /**
     * indexNodes must run before pruneGraph, because collectEdges walks the network nodes that
     * indexNodes creates. Every map here is created on the new network, so it belongs to this run
     * only.
     */
    void init( Task[] items )
    {
        network = new Graph();
        labelCosts = network.newCapacityMap();
        nodeMap = network.newIntMap();
        indexMap = network.newIntMap();
        indexNodes( items );
        pruneGraph();
    }

    // Keeps the costliest unconnected step of each task and drops every
    // other step that costs no more than it.
    private void pruneNodes( Task[] items )
    {
        for( int i = 0; i < items.length; i++ )
        {
            Task t = items[i];
            // Fixed tasks keep all their steps.
            if( t.isFixed() )
            {
                continue;
            }

            EdgeList list = t.getEdges();
            if( list == null )
            {
                continue;
            }
            // Slots are collected here and removed from list only after both passes, so the list
            // is never changed while it is being walked.
            ArrayList removed = new ArrayList();
            double bestCost = -1;
            Node bestPair = null;
            Slot bestSlot = null;
            EdgeList retained = new EdgeList();

            Slot slot = list.firstSlot();
            while( slot != null )
            {
                PathStep step = (PathStep)slot.getValue();
                Node node = (Node)nodeIndex.get( step );

                // A degree-0 node has no link to any other step in network. Among such steps only
                // the one with the highest cost survives; on equal cost the earliest stays,
                // because the test is strict.
                if( node.getDegree() == 0 )
                {
                    double cost = costOf( step );
                    if( cost > bestCost )
                    {
                        if( bestPair != null )
                        {
                            network.removeNode( bestPair );
                            removed.add( bestSlot );
                        }
                        bestPair = node;
                        bestCost = cost;
                        bestSlot = slot;
                    }
                    else
                    {
                        network.removeNode( node );
                        removed.add( slot );
                    }
                }
                else
                {
                    // retained holds slots whose values are slots of list, hence the double
                    // getValue in the second pass.
                    retained.add( slot );
                }
                slot = slot.succ();
            }
            // Linked steps costing less than or equal to the best unlinked one are removed. With
            // no unlinked step, bestCost stays -1, so only costs of -1 or below would go. Example:
            // unlinked costs 3 and 5 with linked costs 4 and 6 leave only 5 and 6.
            Slot retainedSlot = retained.firstSlot();
            while( retainedSlot != null )
            {
                PathStep step = 
                    (PathStep)((Slot)retainedSlot.getValue()).getValue();
                double cost = costOf( step );
                if( cost < bestCost )
                {
                    removed.add( retainedSlot.getValue() );
                    network.removeNode( (Node)nodeIndex.get( step ) );
                }
                else if( cost == bestCost )
                {
                    removed.add( retainedSlot.getValue() );
                    network.removeNode( (Node)nodeIndex.get( step ) );
                }
                retainedSlot = retainedSlot.succ();
            }
            Iterator j = removed.iterator();
            while( j.hasNext() )
            {
                list.removeSlot( (Slot)j.next() );
            }
        }
    }
    
    /**
     * Returns one LayoutItems per connected component of network, each holding that component's
     * nodes, arcs and tasks.
     */
    private LayoutItems[] partition( Task[] items )
    {
        // One proxy node per task ties the steps of that task into one component.
        IntMap secondary = network.newIntMap();
        Node[] proxies = new Node[items.length];
        for( int i = 0; i < items.length; i++ )
        {
            proxies[i] = network.createNode();
            secondary.setBool( proxies[i], true );
        }
            
        // Every step node gets an edge from its task's proxy, so two steps of one task land in one
        // component even without any other link.
        for( NodeIterator j = network.nodes(); j.hasCurrent(); j.next() )
        {
            Node n = j.getFirst();
            if( secondary.getBool( n ) )
            {
                continue;
            }
            
            int idx = indexMap.getInt( n );
            Node m = proxies[idx];
            network.createEdge( m, n );
        }
        
        // Sized by the node count including proxies, since countComponents labels every node.
        int[] components = new int[network.nodeCount()];
        IntMap index = IntMaps.ofInts( components );
        
        int compCount = GraphUtil.countComponents( network, index );
        LayoutItems[] partitions = new LayoutItems[compCount];
        for( int i = 0; i < compCount; i++ )
        {
            partitions[i] = new LayoutItems( this );
        }
        
        // paths[i] holds the component of task i. A task without steps keeps 0 and joins partition
        // 0, while its lone proxy still counts as a component, so that partition stays without
        // nodes or tasks.
        int[] paths = new int[items.length];
            
        for( NodeIterator j = network.nodes(); j.hasCurrent(); j.next() )
        {
            Node n = j.getFirst();
            if( secondary.getBool( n ) )
            {
                continue;
            }
            int comp = index.getInt( n );
            paths[indexMap.getInt( n )] = comp;
            
            partitions[comp].addNode( n );
            
            // An arc from the reverse cursor is added only when its target shares the node's
            // component.
            for( ArcIterator e = n.newReverseCursor(); e.hasCurrent(); e.next() )
            {
                Arc a = e.getNode();
                if( index.getInt( a.getTarget() ) == comp )
                {
                    partitions[comp].addEdge( a );
                }
            }
        }
            
        network.disposeIntMap( secondary );
        
        for( int i = 0; i < items.length; i++ )
        {
            Task p = items[i];
            int comp = paths[i];
            partitions[comp].addPath( p );
        }
            
        // Proxies are removed only after paths has been filled from the step nodes.
        for( int i = 0; i < proxies.length; i++ )
        {
            network.removeNode( proxies[i] );
        }
        
        return partitions;
    }
    
    /**
     * Each node of g refreshes its step and marks its task processed. Afterwards every non-fixed
     * task is finished, including tasks with no node in g. indexMap values must be valid positions
     * in the items array passed here.
     */
    void applySolution( Task[] items, Bundle g )
    {
        for( NodeIterator step = g.newCursor(); step.hasCurrent(); step.next() )
        {
            Task i = items[indexMap.getInt( step.getFirst() )];
            PathStep p = (PathStep)nodeMap.get( step.getFirst() );
            p.refresh();
            i.setProcessed( true );
        }
        for( int i = 0; i < items.length; i++ )
        {
            if( !items[i].isFixed() )
            {
                items[i].finish();
            }
        }
    }
    
    /**
     * Tasks with a null edge list get no nodes. The value stored in indexMap is the task's
     * position in items.
     */
    void indexNodes( Task[] items )
    {
        for( int i = 0; i < items.length; i++ )
        {
            EdgeList list = items[i].getEdges();
            if( list == null )
            {
                continue;
            }

            for( PathIterator j = list.cursor(); j.hasCurrent(); j.next() )
            {
                PathStep step = (PathStep)j.getCurrent();

                Node node = network.createNode();
                nodeMap.set( node, step );
                nodeIndex.put( step, node );
                indexMap.setInt( node, i );
            }
        }
    }

    /**
     * Pruning step called by init; here it only collects and sorts the geometric items of the
     * layout.
     */
    protected void pruneGraph()
    {
        collectEdges( graph );
    }
    
    /**
     * The returned map is created on network and not disposed here. Each value is a step's cost
     * minus its offset; for example, cost 7 and offset 2 give 5.
     */
    protected IntMap computeDeltas()
    {
        IntMap deltas = network.newIntMap();
        for( NodeIterator j = network.nodes(); j.hasCurrent(); j.next() )
        {
            Node pair = j.getFirst();
            PathStep step = (PathStep)nodeMap.get( pair );
            deltas.setDouble
            (
                pair,
                costOf( step ) - step.getOffset()
            );
        }
        return deltas;
    }

    /**
     * The byte tag marks the kind of each RouteRef: 0 is a node box, 3 a node box widened by its
     * spacing, 1 one edge segment, and 2 one step box.
     */
    private void collectEdges( LayoutGraph graph )
    {
        EdgeList list = new EdgeList();
        for( NodeIterator i = graph.nodes(); i.hasCurrent(); i.next() )
        {
            Node n = i.getFirst();
            Rect bounds = graph.getNodeBounds( n );
            list.add( new RouteRef( n, bounds, (byte) 0 ) );
            Spacing spacing = Spacing.of( graph, n );
            boolean vertex = !Spacing.EMPTY.equals( spacing );
            if( vertex )
            {
                // Example: bounds at (10, 20) sized 30 by 40, with spacing left 2, top 3, right 4
                // and bottom 5, give (8, 17) sized 36 by 48.
                Rect vBounds = new Rect
                (   
                    bounds.getX() - spacing.left,
                    bounds.getY() - spacing.top,
                    bounds.getWidth() + spacing.left + spacing.right,
                    bounds.getHeight() + spacing.top + spacing.bottom
                );
                list.add( new RouteRef( n, vBounds, (byte) 3 ) );
            }
        }
    
        for( ArcIterator i = graph.arcs(); i.hasCurrent(); i.next() )
        {
            Arc a = i.getNode();
            RouteQuery route = graph.getEdgeRoute( a );
            PathIterator j = route.points();
            
            // A route of k points yields k - 1 segments, each running from the previous point to
            // the next.
            Distance start = (Distance)j.getCurrent();
            j.next();
            
            while( j.hasCurrent() )
            {
                Distance end = (Distance)j.getCurrent();
                list.add( new RouteRef( a, new SweepInput( start, end ), (byte) 1 ) );
                start = end;
                j.next();
            }
        }

        for( NodeIterator i = network.nodes(); i.hasCurrent(); i.next() )
        {
            PathStep step = (PathStep)nodeMap.get( i.getFirst() );
            LabelOwner label = step.getItem();
            // Steps with zero width or height add no item.
            if( step.getWidth() > 0 && step.getHeight() > 0 )
            {
                if( label instanceof Vertex )
                {
                    Arc a = graph.toEdgeRef( (Vertex)label );
                    // With alternate costs, the step box is enlarged by twice its least distance
                    // to the owning edge's route, plus MARGIN.
                    if( useAlternateCosts )
                    {
                        double distance = computeMinDistance( graph, step, a );
                        DoubleRect bounds = scaleBounds( 
                            step.getBox(), distance );
                        list.add( 
                            new RouteRef(
                                a,
                                step,
                                (byte) 2,
                                bounds ) );
                    }
                    else
                    {
                        list.add( new RouteRef( a, step, (byte) 2 ) );
                    }
                }
                else if( label instanceof GraphSource )
                {
                    Node n = graph.toNodeRef( (GraphSource)label );
                    if( useAlternateCosts )
                    {
                        double distance = RightLayoutMetrics.distance( 
                            this.graph.getNodeBounds( n ), step.getBounds() );
                        DoubleRect bounds = scaleBounds( 
                            step.getBox(), distance );
                        list.add( 
                            new RouteRef(
                                n,
                                step,
                                (byte) 2,
                                bounds ) );
                    }
                    else
                    {
                        list.add( new RouteRef( n, step, (byte) 2 ) );
                    }
                }
                else
                {
                    // A step whose owner is neither a Vertex nor a GraphSource is added with no
                    // owner reference.
                    list.add( new RouteRef( null, step, (byte) 2 ) );
                }
            }
        }
        
        ListSorter.sort( list, new CrossingResolver( this ) );
    }

    /**
     * Works on a copy and changes only its size and anchored flag; for example, width 10 and
     * distance 3 give 10 + 6 + 20 = 36.
     */
    private static DoubleRect scaleBounds( DoubleRect bounds, double distance )
    {
        DoubleRect scaled = new DoubleRect( bounds );
        scaled.setSize(
            bounds.getWidth() + 2 * distance + MARGIN,
            bounds.getHeight() + 2 * distance + MARGIN );
        scaled.setAnchored( bounds.isAnchored() );
        return scaled;
    }

    /**
     * Takes the smallest distance from the step's bounds to any segment of the edge's route. It
     * stays Double.MAX_VALUE when the cursor yields no segment.
     */
    private static double computeMinDistance(
        LayoutGraph graph,
        PathStep step,
        Arc a )
    {
        RouteQuery query = graph.getEdgeRoute( a );
        double distance = Double.MAX_VALUE;
        
        PathCursor cursor = query.newCursor();
        while( cursor.hasCurrent() )
        {
            SweepInput input = cursor.getSegment();
            distance = Math.min 
            (
                RightLayoutMetrics.distance( step.getBounds(), input ),
                distance 
            );
            cursor.next();
        }
        return distance;
    }
    
    /**
     * Reads column 2 of the current strategy's row; STRATEGY_PARAMS has no row for
     * STRATEGY_DISABLED.
     */
    double getDefaultSpacing()
    {
        return STRATEGY_PARAMS[strategy][2];
    }

    /**
     * Weights come from the current strategy's row; for example, THOROUGH gives a fifth weight of
     * 15 and QUALITY a sixth weight of 0.
     */
    MetricFunction createLayoutOptions( Task[] items )
    {
        OverlapProfitModel p = new OverlapProfitModel( items, graph, getOptions() );
        p.setFirstWeight( STRATEGY_PARAMS[strategy][SLOT_0] );
        p.setSecondWeight( STRATEGY_PARAMS[strategy][SLOT_1] );
        p.setThirdWeight( STRATEGY_PARAMS[strategy][SLOT_4] );
        p.setFourthWeight( STRATEGY_PARAMS[strategy][SLOT_3] );
        p.setFifthWeight( STRATEGY_PARAMS[strategy][SLOT_5] );
        p.setSixthWeight( STRATEGY_PARAMS[strategy][SLOT_6] );
        p.setSeventhWeight( STRATEGY_PARAMS[strategy][SLOT_7] );
        p.setEighthWeight( STRATEGY_PARAMS[strategy][SLOT_8] );
        p.setNinthWeight( STRATEGY_PARAMS[strategy][SLOT_9] );
        // Only in verbose mode does the model receive the previously installed metric and the
        // custom profit ratio.
        if( verbose )
        {
            p.setMetric( getMetric() );
            p.setProfitRatio( customProfitRatio );
        }
        return p;
    }
    
    private void addPairCost( PathStep first, PathStep second, double cost )
    {
        if( strategy != STRATEGY_DISABLED )
        {
            ((OverlapProfitModel)getMetric()).addPairCost( first, second, cost );
        }
    }

    /**
     * When the strategy is DISABLED, labelCosts keeps whatever it already held for a.
     */
    protected void setEdgeCost( PathStep first, PathStep second, Arc a )
    {
        if( strategy != STRATEGY_DISABLED )
        {
            double cost = TreeNodeEntry.gap( first.getBounds(), second.getBounds() );
            labelCosts.set( a, cost );
        }
    }
    
    /**
     * Nodes held by the grouping tree are not passed to the model.
     */
    protected void addNode( PathStep step, Node n, Rect bounds )
    {
        if( strategy == STRATEGY_DISABLED )
        {
            return;
        }
        if( groupingTree != null && groupingTree.contains( n ) )
        {
            return;
        }
        ((OverlapProfitModel)getMetric()).addNode( step, n, bounds );
    }

    private void addNodeWithBounds( PathStep step, DoubleRect stepBounds, Node n, Rect bounds )
    {
        if( strategy == STRATEGY_DISABLED )
        {
            return;
        }
        if( groupingTree != null && groupingTree.contains( n ) )
        {
            return;
        }
        ((OverlapProfitModel)getMetric()).addNodeWithBounds( step, stepBounds, bounds );
    }

    protected void addEdge( PathStep step, Arc a, SweepInput input )
    {
        if( strategy != STRATEGY_DISABLED )
        {
            ((OverlapProfitModel)getMetric()).addEdge( step, a, input );
        }
    }
    
    private void addRouteEdge(
        PathStep step, DoubleRect stepBounds, SweepInput input)
    {
        if( strategy != STRATEGY_DISABLED )
        {
            ((OverlapProfitModel)getMetric()).addRouteEdge( step, stepBounds, input );
        }
    }
    
    /**
     * The node is passed only when the step's bounds lie within 1e-3 of the given bounds. The
     * model then receives both the layout node's own bounds and the given bounds.
     */
    protected void addNodeInBounds( PathStep step, Node n, Rect bounds )
    {
        if( strategy == STRATEGY_DISABLED )
        {
            return;
        }
        if( !DoubleRect.near( step.getBounds(), bounds, 1e-3 ) )
        {
            return;
        }
        ((OverlapProfitModel)getMetric()).addNodeInBounds
        ( 
            step, n, graph.getNodeBounds( n ), bounds );
    }

    /**
     * These static helpers let other classes in the package read the private flag and call the
     * private adders; each adder still applies its own DISABLED guard.
     */
    static boolean hasAlternateCosts( LayoutOptimizer optimizer )
    {
        return optimizer.useAlternateCosts;
    }
    static void delegateNodeWithBounds( 
        LayoutOptimizer optimizer,
        PathStep step, 
        DoubleRect stepBounds,
        Node n, 
        Rect bounds )
    {
        optimizer.addNodeWithBounds( step, stepBounds, n, bounds );
    }
    static void delegatePairCost( 
        LayoutOptimizer optimizer, PathStep first, PathStep second, double cost )
    {
        optimizer.addPairCost( first, second, cost );
    }
    static void delegateRouteEdge(
        LayoutOptimizer optimizer, 
        PathStep step, 
        DoubleRect stepBounds, 
        SweepInput input)
    {
        optimizer.addRouteEdge( step, stepBounds, input );
    }
}
