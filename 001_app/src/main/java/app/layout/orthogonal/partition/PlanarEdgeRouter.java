/*
 * Turns the embedding into an upward orthogonal planarization in one `layout()` call. It
 * planarizes the embedding and gives each arc an up (1) or down (2) type. It then peels off
 * leaves, lets the layout engine link nodes, routes the engine's flagged edges through faces, puts
 * the leaves back, bundles port pairs and, while time is left, spreads the remaining edges. The
 * embedding, the edge chain, the edge-marking map and the start time are shared by the private
 * steps, which run in a fixed order inside `layout()`. Call `setContext` or `setPlanarInformation`
 * before `layout()`, and call `finish()` or `pruneEdges()` afterwards; nearly every loop stops
 * early once `EdgeChainLayout.aborted` is set.
 */
package app.layout.orthogonal.partition;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Stopwatch;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.EmbeddingBuilder;
import app.layout3.OrthogonalEmbedding;
import app.layout3.StepRunner;
import app.partition.Flags;
import app.sweep.LayoutStage;

/**
 * The planarization of the orthogonal layout of directed graphs (upward): the graph is made
 * planar first (crossings become dummy nodes), then leaves hanging by an upward arc are peeled
 * off, parallel edges grouped, the nodes ranked upwards by the {@link GraphLayoutEngine} (arcs it
 * adds link consecutive nodes), the grouped edges of a direction routed again through the faces
 * ({@link SegmentRouter}), the leaves put back beside their neighbour's side arcs, port pairs
 * bundled ({@link EdgeBundler}) and, while time is left, the free edges improved
 * ({@link StepRunner}). The edge types (up, down, free) come from the {@link EdgeChainLayout}
 * given through {@link #visit(EdgeChainLayout)} (or setChain).
 */
public class PlanarEdgeRouter implements PairListener, LayoutStage, app.layout3.LayoutPlan {

    /**
     * Removes from the current graph each arc of the list that the last `layout()` got from
     * `mergePairs`, skipping arcs the graph no longer holds. Flags are cleared and the embedding
     * rebuilt first. Nothing is removed when there is no graph or when no layout has produced a
     * result yet.
     */
    public void pruneEdges() {

        this.planarInfo.clearFlags();
        this.planarInfo.rebuild();

        Graph graph = this.planarInfo.getGraph();

        if( graph == null || this.result == null ) {
            return;
        }

        ArcIterator arcs = this.result.listCursor();

        while( arcs.hasNext() )
        {
            Arc arc = arcs.getNode();

            if( graph.containsArc( arc )) {
                graph.removeArc( arc );
            }
            arcs.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
    }

    /**
     * Milliseconds, by the stopwatch, spent in the layout engine step, despite the name.
     */
    public int getInsertedCount() {
        return this.insertedCount;
    }

    /**
     * Stopwatch time from the start of segment routing through leaf re-insertion, bundling and
     * spreader setup.
     */
    public int getPendingCount() {
        return this.pendingCount;
    }

    /**
     * Stopwatch time of the optional spreading step; near zero when it was skipped.
     */
    public int getPhase3Cost() {
        return this.phase3Cost;
    }

    /**
     * Number of engine edges with a nonzero key, counted before routing drains that list.
     */
    public int getPhase2Cost() {
        return this.phase2Cost;
    }

    /**
     * Number of engine edges whose key is 0, which become the spreader's order.
     */
    public int getPhase1Cost() {
        return this.phase1Cost;
    }

    private OrthogonalEmbedding planarInfo;
    /**
     * Stays null until `visit` sets it; `layout()` builds a default chain over the embedding when
     * none was given.
     */
    private EdgeChainLayout orientation = null;

    private CapacityMap edgeFlags = null;
    private CapacityMap edgeMarks = null;
    private CapacityMap faceMarks = null;

    private IntMap sizer = null;
    private CapacityMap vertexMarks = null;
    /**
     * Arcs returned by `mergePairs` in the last `layout()`; `pruneEdges` removes them from the
     * graph.
     */
    private NodeList result;
    private boolean allowFlips = false;
    private boolean useExtras = false;
    /**
     * Passed unchanged to the spreader's `schedule`.
     */
    private int routeMode = -1;
    /**
     * Passed to the engine's `setDirected`, but only when time is left at that point.
     */
    private int iterationLimit = 50;
    private Stopwatch stopwatch = new Stopwatch();
    private int phase1Cost = 0;
    private int phase2Cost = 0;
    private int phase3Cost = 0;
    private int pendingCount = 0;
    private int insertedCount = 0;
    /**
     * Taken after planarization, so both the time checks and the spreader budget count from there.
     */
    private long startTime;
    /**
     * Built from the graph during `layout()`; `hasTimeRemaining` reads it, so it must not run
     * before that.
     */
    private Flags flags;

    public long getTimeLimit() {
        return this.timeLimit;
    }

    public void setTimeLimit( long timeLimit ) {
        this.timeLimit = timeLimit;
    }

    /**
     * Long.MAX_VALUE means no limit: `hasTimeRemaining` then always answers true. The same limit
     * is also handed to the planarizer.
     */
    private long timeLimit = Long.MAX_VALUE;

    public void setPlanarInformation( OrthogonalEmbedding planarInformation ) {
        this.planarInfo = planarInformation;
    }

    public void setUseExtras( boolean useExtras ) {
        this.useExtras = useExtras;
    }

    public void setRouteMode( int routeMode ) {
        this.routeMode = routeMode;
    }

    public int getRouteMode() {
        return this.routeMode;
    }

    public void setAllowFlips( boolean allowFlips ) {
        this.allowFlips = allowFlips;
    }

    public boolean isAllowFlips() {
        return this.allowFlips;
    }

    public int getIterationLimit() {
        return this.iterationLimit;
    }

    public void setIterationLimit( int iterationLimit ) {
        this.iterationLimit = iterationLimit;
    }

    /**
     * Replaces the edge chain whose types and sides the whole layout reads and writes.
     */
    public void visit( EdgeChainLayout orientation ) {
        this.orientation = orientation;
    }

    public void setChain( EdgeChainLayout chain ) {
        visit( chain );
    }

    /**
     * The plan's context: the embedding to planarize.
     */
    public void setContext( OrthogonalEmbedding context ) {
        // Has the same effect as `setPlanarInformation`.
        this.planarInfo = context;
    }

    /**
     * Finishes the planarization of the last {@link #layout()}.
     */
    public void finish() {
        // The planarizer is created by each `layout()` and kept until here; it is cleared
        // afterwards, so a second call does nothing.
        if( this.planarizer != null ) {
            this.planarizer.finish();
            this.planarizer = null;
        }
    }

    private app.layout3.GraphLayouter planarizer;

    /**
     * True for a forest: every rotation is upward planar once its arcs are sorted.
     */
    private static boolean isTrivial( OrthogonalEmbedding embedding ) {
        // For example, 5 nodes with 4 real arcs gives 4 < 5, so the graph counts as trivial.
        return embedding.realArcs().size() < embedding.getGraph().nodeCount();
    }

    /**
     * The reverse post-order of a depth-first search along the edges (not their twins), indexed
     * by node index: every edge but those closing a cycle goes from a lower to a higher number.
     */
    private static int[] upwardOrder( Graph graph, OrthogonalEmbedding embedding ) {
        // The maximum index is found first so the arrays cover every index even with gaps; indices
        // no node holds keep order 0.
        int max = -1;
        for( NodeIterator c = graph.nodes(); c.hasCurrent(); c.next() ) {
            max = Math.max( max, c.getFirst().getIndex() );
        }
        int[] order = new int[max + 1];
        boolean[] seen = new boolean[max + 1];
        // Numbers are handed out downwards from the array length, so the first node to finish gets
        // the highest number. For a chain a to b to c visited from a, c gets 2, b gets 1 and a
        // gets 0.
        int next = order.length;
        // An explicit pair of stacks (node and its arc cursor) replaces recursion, so deep graphs
        // cannot overflow the call stack.
        java.util.ArrayDeque<Node> nodes = new java.util.ArrayDeque<Node>();
        java.util.ArrayDeque<ArcIterator> arcs = new java.util.ArrayDeque<ArcIterator>();
        for( NodeIterator c = graph.nodes(); c.hasCurrent(); c.next() ) {
            if( seen[c.getFirst().getIndex()] ) {
                continue;
            }
            seen[c.getFirst().getIndex()] = true;
            nodes.push( c.getFirst() );
            arcs.push( c.getFirst().newReverseCursor() );
            while( !nodes.isEmpty() ) {
                Node v = nodes.peek();
                ArcIterator out = arcs.peek();
                if( !out.hasCurrent() ) {
                    nodes.pop();
                    arcs.pop();
                    order[v.getIndex()] = --next;
                    continue;
                }
                Arc a = out.getNode();
                out.next();
                // Dummy arcs from the planarization are not followed. A node is marked when it is
                // pushed, so each node is pushed at most once.
                if( !embedding.isDummy( a ) && !seen[a.getTarget().getIndex()] ) {
                    seen[a.getTarget().getIndex()] = true;
                    nodes.push( a.getTarget() );
                    arcs.push( a.getTarget().newReverseCursor() );
                }
            }
        }
        return order;
    }

    private static Arc[] arcArray( Graph graph ) {
        // The array is sized by `edgeCount`, which has to match the number of arcs the cursor
        // yields.
        Arc[] arcs = new Arc[graph.edgeCount()];
        int i = 0;
        for( ArcIterator c = graph.arcs(); c.hasCurrent(); c.next() )
            arcs[i++] = c.getNode();
        return arcs;
    }

    public void setEdgeMarks( CapacityMap edgeMarks ) {
        this.edgeMarks = edgeMarks;
    }

    public void setSizer( IntMap sizer ) {
        this.sizer = sizer;
    }

    public void setEdgeFlags( CapacityMap edgeFlags ) {
        this.edgeFlags = edgeFlags;
    }

    public void setFaceMarks( CapacityMap faceMarks ) {
        this.faceMarks = faceMarks;
    }

    public void setVertexMarks( CapacityMap vertexMarks ) {
        this.vertexMarks = vertexMarks;
    }

    /**
     * visit(EdgeChainLayout) must be called before this. orientation starts null and is dereferenced
     * without a check.
     */
    public void layout() {
        try {
            // Fails fast when no embedding was set, before anything is changed.
            if( this.planarInfo == null ) {
                throw new RuntimeException( "Forgot to set PlanarInformation!" );
            }
        } catch( RuntimeException ex ) {
            throw ex;
        }

        if( this.orientation == null ) {
            this.orientation = new EdgeChainLayout( this.planarInfo );
        }
        // the embedding is made planar first (crossings as dummy nodes)
        this.planarizer = new app.layout3.GraphLayouter();
        this.planarizer.setContext( this.planarInfo );
        this.planarizer.setTimeLimit( this.timeLimit );
        this.planarizer.layout();

        // The chain is bound only after planarization, so it also covers the arcs and dummy nodes
        // that step added.
        this.orientation.bind( this.planarInfo );

        Graph graph = this.planarInfo.getGraph();

        // arcs the edge chain has no type for (the embedding's own arcs) point upwards, their
        // twins downwards; the crossings of the planarization may close cycles, so an edge
        // pointing back in the depth-first order of the edges' own directions points downwards
        int[] order = upwardOrder( graph, this.planarInfo );
        // Collects every arc typed here; the list later decides which edges the spreader may move.
        NodeList untyped = new NodeList();
        for( ArcIterator c = graph.arcs(); c.hasCurrent(); c.next() ) {
            Arc a = c.getNode();
            if( this.orientation.typeOf( a ) == 0 ) {
                untyped.add( a );
                Arc edge = this.planarInfo.originalArc( a );
                // An edge u to v with order[u]=3 and order[v]=5 is up. The arc equal to the edge
                // gets type 1 and its twin type 2; with the orders swapped, the edge gets 2 and
                // the twin 1.
                boolean up = order[edge.getSource().getIndex()] < order[edge.getTarget().getIndex()];
                this.orientation.setType( a, up == ( edge == a ) ? 1 : 2 );
            }
        }

        this.startTime = System.currentTimeMillis();

        this.flags = Flags.of( graph );
        CapacityMap mapping = graph.newCapacityMap();

        Attributes key = this.orientation.getAttributes();

        // Every return path below calls `builder.finish()` to close this builder.
        EmbeddingBuilder builder = new EmbeddingBuilder( this.planarInfo );
        builder.build();

        NodeList m = untyped;

        // Appends to the same list any arc still of type 0 after the typing above.
        ArcIterator edges = graph.arcIterator();

        while( edges.hasNext() ) {
            Arc e = edges.getNode();

            if( this.orientation.typeOf( e ) == 0 ) {
                m.add( e );
            }
            edges.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }

        // With no edges there is nothing to route; `result` keeps its previous value.
        if( graph.edgeCount() == 0 ) {
            builder.finish();
            graph.disposeEdgeMap( mapping );
            return;
        }

        // A forest needs no routing: sorting each rotation and picking sides is enough.
        if( isTrivial( this.planarInfo )) {
            assignSides( graph, this.orientation );
            builder.finish();
            graph.disposeEdgeMap( mapping );
            return;
        }

        RouteBuilder path = new RouteBuilder( graph );

        // The queue is used as a stack (`pollLast`), so a leaf uncovered by peeling is handled
        // next.
        Bundle queue = collectLeaves( graph );
        Bundle bundle = new Bundle();

        // Peel off leaves whose only arc has type 1, following chains of new leaves.
        while( !queue.isEmpty() ) {
            Node node = queue.pollLast();

            Arc arc = node.newLinkedCursor().getNode();

            // Only leaves hanging by an up arc are peeled; others stay in the graph for routing.
            if( this.orientation.typeOf( arc ) != 1 ) {
                continue;
            }
            bundle.add( node );

            Node other = arc.opposite( node );

            path.removeNode( node );

            // A neighbour left with degree 1 has become a leaf itself. For example, on a path x,
            // y, z, peeling z can make y a leaf, which is then queued.
            if( other.getDegree() != 1 ) {
                continue;
            }
            queue.add( other );

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }

        CrossingReducer loops = new CrossingReducer( graph, key, this.edgeMarks );
        loops.unifyNodes();

        this.stopwatch.restart();

        PairModel gen = new GraphLayoutEngine();

        // With time left, balancing follows `allowFlips` and the iteration limit is applied.
        // Otherwise balancing is off and the limit is not passed on; reordering is off in both
        // cases.
        if( hasTimeRemaining( graph )) {
            ((GraphLayoutEngine) gen ).setBalanced( this.allowFlips );
            ((GraphLayoutEngine) gen ).setDirected( this.iterationLimit );
            ((GraphLayoutEngine) gen ).setReorder( false );
        } else {
            ((GraphLayoutEngine) gen ).setBalanced( false );
            ((GraphLayoutEngine) gen ).setReorder( false );
        }
        gen.visit( this.orientation );
        gen.assignFlags( this.edgeMarks );

        gen.bind( this.planarInfo );

        this.insertedCount = (int) this.stopwatch.elapsed();

        // The engine's edges are split by their key value: 0 goes to `negList` (spreader order)
        // and anything else to `posList` (routed through faces).
        NodeList negList = new NodeList();
        NodeList posList = new NodeList();
        ArcIterator cur = gen.getEdgeList().listCursor();
        for( ; cur.hasNext(); cur.next() ) {
            Arc e = cur.getNode();

            if( EdgeChainLayout.aborted ) {
                break;
            }

            if( key.getInt( e ) == 0 ) {
                negList.add( e );
            } else {
                posList.add( e );
            }
        }

        loops.splitByFlag( this.planarInfo, negList, posList );
        loops.commitGroups();

        Node A, B;
        NodeList edgeSet = gen.getEdgeSet();

        // Each engine edge and its mirror are marked in `mapping`. The router, the side choice,
        // the provider and `unmarkEdges` all read this marking.
        for( cur = edgeSet.listCursor();
                cur.hasNext();
                cur.next()
        ) {
            mapping.set( cur.getNode(), true );
            mapping.set( this.planarInfo.mirrorOf( cur.getNode() ), true );
        }

        // The propagator stays attached to the embedding until the end of the method.
        FlagPropagator set = new FlagPropagator( this.planarInfo, this.edgeMarks, this.faceMarks, mapping, this.edgeFlags, this.vertexMarks );
        this.planarInfo.attachFlags( set );

        A = gen.getSourceNode();
        B = gen.getTargetNode();

        this.stopwatch.restart();

        // The router takes the engine's target node before its source node.
        SegmentRouter win = new SegmentRouter( this.planarInfo, this.orientation, B, A );

        win.setSourceIndex( this.edgeMarks );
        win.setTargetIndex( mapping );

        this.phase2Cost = posList.size();

        // The list is drained from the front, and `routeEdge` receives the list itself, so routing
        // one edge may change what remains.
        while( !posList.isEmpty() ) {
            this.flags.isCancelled();

            Arc arc = (Arc) posList.pollFirst();

            win.routeEdge( arc, posList, edgeSet );

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }

        // Sides are re-chosen with marked arcs skipped, and those arcs are then reset to type 0
        // before the leaves are put back.
        visit( this.orientation, mapping, B, A );
        routeQueuedEdges( bundle, path );

        EdgeBundler appender = new EdgeBundler( this.sizer, this.orientation, this.edgeFlags );
        appender.collectPairs( this.planarInfo );
        builder.finish();

        resetSides( gen.getNodeIterator() );

        // Kept for `pruneEdges`.
        this.result = appender.mergePairs( this.planarInfo );

        long now = System.currentTimeMillis();

        // This can be zero or negative once the budget is spent.
        long remain = this.timeLimit - (now - this.startTime);

        StepRunner spreader = new StepRunner( this.planarInfo, remain );

        WeightedIntProvider provider = new WeightedIntProvider( mapping, this.planarInfo );

        spreader.setProvider( provider );

        spreader.setOrder( negList );

        this.phase1Cost = negList.size();
        this.pendingCount = (int) this.stopwatch.elapsed();

        this.stopwatch.restart();
        // Spreading is optional: it needs both time left and extras enabled.
        if( hasTimeRemaining( graph )
                && this.useExtras ) {
            spreader.schedule( this.routeMode, m );
        }
        this.phase3Cost = (int) this.stopwatch.elapsed();

        // The embedding is committed before the marks are removed; the map is disposed and the
        // propagator detached only after that.
        this.planarInfo.commit();

        unmarkEdges( edgeSet, mapping );

        graph.disposeEdgeMap( mapping );

        this.planarInfo.detachFlags( set );
    }

    private void routeQueuedEdges( Bundle queue, RouteBuilder path ) {
        // the leaves go back in the opposite order they were peeled in, so a leaf's neighbour is
        // back before it
        queue.reverse();

        // Each leaf's single arc is linked back next to the sides of its neighbour, and the
        // chain's sides are updated to match.
        NodeIterator cur = queue.newCursor();
        for( ; cur.hasNext(); cur.next() ) {
            Node node = cur.getFirst();

            path.discardNode( node, true );

            Arc edge = node.newLinkedCursor().getNode();
            boolean p;

            // `p` is true when the leaf is the source of its arc, which makes the arc leave the
            // leaf and the leaf's right side.
            p = (edge.getSource() == node);
            Node A;

            if( p ) {
                A = edge.getTarget();
            } else {
                A = edge.getSource();
            }

            Arc e, f;

            if( p  ) {
                this.orientation.setRight( node, edge );

                e = this.orientation.leftOf( A );
                f = this.orientation.rightOf( A );

                // If the neighbour has a left arc, the leaf's arc is linked beside that arc's
                // mirror. With no sides at all, the arc is detached and its twin becomes the left
                // side. With only a right side, the arc is linked beside the mirror of that arc's
                // neighbour and the twin becomes the left side.
                if( e != null ) {
                    this.planarInfo.linkArc( edge, null, this.planarInfo.mirrorOf( e ));
                } else if( f == null ) {
                    this.planarInfo.detachArc( edge );
                    this.orientation.setLeft( A, this.planarInfo.mirrorOf( edge ));
                } else {
                    f = this.planarInfo.neighborOf( f );

                    this.planarInfo.linkArc( edge, null, this.planarInfo.mirrorOf( f ));
                    this.orientation.setLeft( A, this.planarInfo.mirrorOf( edge ));
                }
            } else {
                e = this.orientation.rightOf( A );
                f = this.orientation.leftOf( A );

                // The same three cases apply with the roles swapped: the neighbour's right arc
                // comes first, and the arc itself becomes the neighbour's right side.
                if( e != null ) {
                    this.planarInfo.linkArc( edge, this.planarInfo.mirrorOf( e ), null );
                } else if( f == null ) {
                    this.planarInfo.detachArc( edge );
                    this.orientation.setRight( A, edge );
                } else {
                    f = this.planarInfo.neighborOf( f );

                    this.planarInfo.linkArc( edge, this.planarInfo.mirrorOf( f ), null );
                    this.orientation.setRight( A, edge );
                }

                this.orientation.setLeft( node, this.planarInfo.mirrorOf( edge ));
            }

            // The twin of each re-inserted arc is marked as pointing downwards.
            this.orientation.setType( this.planarInfo.mirrorOf( edge ), 2 );

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
    }

    private static Bundle collectLeaves( Graph graph ) {
        Bundle m = new Bundle();

        NodeIterator c = graph.nodeIterator();

        while( c.hasNext() ) {
            Node node = c.getFirst();

            // Takes every node of degree 1 in iteration order; an abort returns only the leaves
            // seen so far.
            if( node.getDegree() == 1 ) {
                Node v = node;

                m.add( v );
            }
            c.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
        return m;
    }

    private boolean hasTimeRemaining( Graph graph ) {
        // Cancellation overrides everything else.
        if( this.flags.isCancelled() ) {
            return false;
        }

        // Graphs under 20 edges, and runs without a limit, always count as having time.
        if( graph.edgeCount() < 20
                || this.timeLimit == Long.MAX_VALUE ) {
            return true;
        }
        long now = System.currentTimeMillis();

        // For example, with a limit of 1000 and 1200 ms elapsed, 1000 > 1200 is false, so no time
        // is left.
        return this.timeLimit > now - this.startTime;
    }

    // Swaps types 0 and 1; every other type maps to 2.
    private static int classifyEdge( Arc edge, EdgeChainLayout topologics ) {
        int type = topologics.typeOf( edge );

        if( type == 0 ) {

            return 1;
        } else if( type == 1 ) {

            return 0;
        } else {

            return 2;
        }
    }

    private void assignSides( Graph graph, EdgeChainLayout orientation ) {
        OrthogonalEmbedding embedding = orientation.getEmbedding();

        // A snapshot array is used so that the type changes below do not disturb the iteration.
        Arc[] edges = arcArray( graph );

        int n = 0;

        while( n < edges.length ) {
            Arc edge = edges[ n ];

            // Give the opposite arc the mirrored type of this arc
            orientation.setType( embedding.oppositeArc( edge ),
                    EdgeChainLayout.mirrorType( orientation.typeOf( edge )));
            n++;
            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
        CapacityMap cache = IntMaps.newMapView();

        NodeIterator cur = graph.nodeIterator();
        while( cur.hasNext() ) {
            Node node = cur.getFirst();

            ArcIterator ec = node.newReverseCursor();

            while( ec.hasNext() ) {
                Arc e = ec.getNode();

                // The sort comparator reads the classification cached here for each arc of the
                // node.
                cache.set( e, classifyEdge( e, orientation ));
                ec.next();

                if( EdgeChainLayout.aborted ) {
                    break;
                }
            }
            node.sortOut( new EdgeOrderComparator( this, cache ));

            // Right side is the first arc classified 0, left side the first arc classified 2.
            boolean cw = false;

            ec = node.newReverseCursor();

            while( ec.hasNext() ) {
                Arc e = ec.getNode();

                // The scan stops at the first arc classified 2. A right side is therefore set only
                // if an arc classified 0 comes before it; with the order [2, 0], only the left
                // side is set.
                if( cache.getInt( e ) == 0 && !cw ) {
                    orientation.setRight( node, e );
                    cw = true;
                } else if( cache.getInt( e ) == 2 ) {
                    orientation.setLeft( node, e );
                    break;
                }
                ec.next();

                if( EdgeChainLayout.aborted ) {
                    break;
                }
            }
            cur.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }

        // The embedding is finished here, because the trivial path in `layout()` returns right
        // after this.
        embedding.finish();
    }

    /**
     * Re-chooses each node's left (type 2) and right (type 1) side arc. The nodes `A` and `B` keep
     * their sides, and so do nodes without outgoing arcs. Arcs marked in `nodeMap` are then
     * skipped as sides and finally reset to type 0.
     */
    public void visit( EdgeChainLayout topologics, CapacityMap nodeMap, Node A, Node B ) {
        Graph graph = this.planarInfo.getGraph();

        NodeIterator cur = graph.nodeIterator();

        while( cur.hasNext() ) {
            Node node = cur.getFirst();

            if( !A.equals( node ) && !B.equals( node ) && node.getOutDegree() > 0 ) {
                ArcIterator c = node.newReverseCursor();
                int degree = node.getOutDegree();

                // Skip untyped arcs, then set a side at the next arc of the other type
                // and again at the next arc of the first type (each search goes round at most once).
                for( int k = 0; k < degree && topologics.typeOf( c.getNode() ) == 0; k++ ) {
                    c.advanceWrap();
                }
                int first = topologics.typeOf( c.getNode() );
                int other = (first == 2) ? 1 : 2;

                for( int k = 0; k < degree && topologics.typeOf( c.getNode() ) != other; k++ ) {
                    c.advanceWrap();
                }

                if( topologics.typeOf( c.getNode() ) == 2 ) {
                    topologics.setLeft( cur.getFirst(), c.getNode() );
                } else if( topologics.typeOf( c.getNode() ) == 1 ) {
                    topologics.setRight( cur.getFirst(), c.getNode() );
                }

                for( int k = 0; k < degree && topologics.typeOf( c.getNode() ) != first; k++ ) {
                    c.advanceWrap();
                }

                if( topologics.typeOf( c.getNode() ) == 2 ) {
                    topologics.setLeft( cur.getFirst(), c.getNode() );
                } else if( topologics.typeOf( c.getNode() ) == 1 ) {
                    topologics.setRight( cur.getFirst(), c.getNode() );
                }
            }

            // The right side is walked forward while arcs stay type 1, and the first unmarked one
            // is kept. It ends null if a non-type-1 arc comes first or the walk comes full circle.
            Arc e = this.orientation.rightOf( node );

            if( e != null ) {
                this.orientation.setRight( node, null );
                ArcIterator ec = node.newReverseCursorAt( e );

                while( true ) {
                    Arc f = ec.getNode();

                    if( this.orientation.typeOf( f ) != 1 ) {
                        break;
                    }

                    if( !nodeMap.getBool( f )) {
                        this.orientation.setRight( node, f );
                        break;
                    }
                    ec.advanceWrap();
                    if( ec.getNode() == e ) {
                        break;
                    }
                }
            }

            // The same walk is done for the left side over type-2 arcs.
            e = this.orientation.leftOf( node );

            if( e != null ) {
                this.orientation.setLeft( node, null );
                ArcIterator ec = node.newReverseCursorAt( e );

                while( true ) {
                    Arc f = ec.getNode();

                    if( this.orientation.typeOf( f ) != 2 ) {
                        break;
                    }

                    if( !nodeMap.getBool( f )) {
                        this.orientation.setLeft( node, f );
                        break;
                    }
                    ec.advanceWrap();
                    if( ec.getNode() == e ) {
                        break;
                    }
                }
            }

            cur.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }

        // Reset the type of every marked arc.
        ArcIterator cursor = graph.arcIterator();

        while( cursor.hasNext() ) {
            Arc edge = cursor.getNode();

            if( nodeMap.getBool( edge )) {
                this.orientation.setType( edge, 0 );
            }
            cursor.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
    }

    private void unmarkEdges( NodeList edgeSet, CapacityMap mask ) {
        // Only when the engine produced edges: restores them, clears the mark on every arc, then
        // commits. An abort returns before the commit.
        if( !edgeSet.isEmpty() ) {
            this.planarInfo.restoreNodes( edgeSet );

            ArcIterator cursor = this.planarInfo.getGraph().arcIterator();

            while( cursor.hasNext() ) {
                mask.set( cursor.getNode(), false );
                cursor.next();

                if( EdgeChainLayout.aborted ) {
                    return;
                }
            }
            this.planarInfo.commit();
        }
    }

    private void resetSides( ArcIterator facets )
    {
        // Each arc the engine reports, every arc around it and those arcs' mirrors lose their
        // type, which frees them for the side search below.
        for( ; facets.hasNext(); facets.next()) {
            Arc arc = facets.getNode();

            this.orientation.setType( arc, 0 );
            if( EdgeChainLayout.aborted ) {
                break;
            }

            ArcIterator as = this.planarInfo.arcsAround( arc );
            while( as.hasNext()) {
                this.orientation.setType( as.getNode(), 0 );
                this.orientation.setType( this.planarInfo.mirrorOf( as.getNode()), 0 );
                as.next();

                if( EdgeChainLayout.aborted ) {
                    break;
                }
            }
        }

        NodeIterator vi = this.planarInfo.getGraph().nodeIterator();

        while( vi.hasNext()) {
            Node node = vi.getFirst();

            // The left side is moved to the first type-2 arc found walking from its current arc,
            // the current arc included; it becomes null if none is found in a full circle. For
            // example, a left arc just reset to 0 whose next arc is type 2 hands the side to that
            // arc.
            Arc start = this.orientation.leftOf( node );

            Arc ce = null;

            if( start != null ) {
                ArcIterator c = node.newReverseCursorAt( start );

                while( true ) {
                    Arc e = c.getNode();
                    if( this.orientation.typeOf( e ) == 2 ) {
                        ce = e;
                    }
                    c.advanceWrap();
                    if( c.getNode() == start
                            || ce != null ) {
                        break;
                    }
                }
            }
            this.orientation.setLeft( node, ce );

            // The same search is done for the right side over type-1 arcs.
            start = this.orientation.rightOf( node );

            ce = null;

            if( start != null ) {
                ArcIterator c = node.newReverseCursorAt( start );
                while( true ) {
                    Arc e = c.getNode();
                    if( this.orientation.typeOf( e ) == 1 ) {
                        ce = e;
                    }
                    c.advanceWrap();
                    if( c.getNode() == start
                            || ce != null ) {
                        break;
                    }
                }
            }
            this.orientation.setRight( node, ce );
            vi.next();

            if( EdgeChainLayout.aborted ) {
                break;
            }
        }
    }
}
