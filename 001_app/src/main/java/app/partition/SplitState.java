package app.partition;

import java.util.ArrayList;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.config.IntMaps;
import collections.priority.EdgeHeap;

/**
 * Greedy split state.
 * <p>
 * Holds the node-to-bundle {@code assignment}, the {@code bundles}, their {@code count} and the arc priority queue.
 */
class SplitState {

    /**
     * Priorities are negated costs and the heap pops the minimum, so this value puts an arc last
     * and keeps it above the 1.0 bound in canAdvance.
     */
    private static final double INFINITY = Double.MAX_VALUE;


	////////////////////////
	// Instance variables //
	////////////////////////

	private final Context context;
	
	Graph graph;

	CapacityMap costs;

	IntMap assignment; // bundle index to the node map
	
	int count; // Bundle index
	
	ArrayList bundles;

	private final EdgeHeap solver;

	private final CapacityMap edgeCosts;


	/**
	 * @param ctx context frame
	 * @param source original graph
	 */
	SplitState( Context ctx, Graph source ) {
		
		context = ctx;
		
		graph = source;

		costs = source.newCapacityMap();
		edgeCosts = source.newCapacityMap();
        solver = new EdgeHeap( source.edgeCount(), edgeCosts, edgeCosts );
        
        // Every node starts in bundle 0 until absorb or split assigns it.
        assignment = IntMaps.ofInts( new int[ source.nodeCount() ] );
        
        count = 0;

        bundles = new ArrayList();
	}
	
	
	/**
	 * Dispose support maps and structures
	 */
	void dispose() {

		solver.dispose();
		
		graph.disposeCapacityMap( costs );
		graph.disposeCapacityMap( edgeCosts );
		
		graph = null;
	}


	/**
	 * Put the bundle to the state
	 */
	void absorb( Bundle bundle ) {

		boolean flowFlag = Flags.flowFlag;
		
		NodeIterator node_iter = bundle.nodes();

		while (node_iter.hasCurrent()) {

			// The bundle takes index count, which is also its position in bundles, so count must
			// equal bundles.size() before the add.
			assignment.setInt( node_iter.current(), count );

			node_iter.next();
			
			if (flowFlag) break;
		}

		bundles.add( bundle );
		
		// Compute costs and queue the arcs of large bundles

		if (bundle.size() > Math.max(Context.splitThreshold(context), 1)) {
			Context.costModel( context ).computeCosts( graph, bundle, costs );

			node_iter = bundle.nodes();

			while (node_iter.hasCurrent()) {
				Arc arc = node_iter.node().getFirstOut();

				while (arc != null) {
					// Negating the cost lets the min-heap return the costliest arc first, for
					// example cost 5 gives priority -5.
					solver.add( arc, -costs.getDouble( arc ) );
					arc = arc.nextOut();

					if (flowFlag) break;
				}

				node_iter.next();
				
				if (flowFlag) break;
			}
		}
		
		count++;
	}

	
	/**
	 * Split bundle into two bundles.
	 */
	Bundle[] split( Bundle bundle, IntMap assignment ) {
		
		boolean flowFlag = Flags.flowFlag;

        int pc = 2, part; // Separate bundle in 2 parts

        Bundle[] bdls = new Bundle[ pc ];
        
        for (int i = 0; i < pc; i++) {bdls[ i ] = new Bundle(); if (flowFlag) break;}

        // The first half keeps the original index; the second half takes the next free index.
        part = this.assignment.getInt( bundle.firstNode() );
        
        // Initialize bundles and assignment @{

        int count = this.count;

        NodeIterator node_iter = bundle.nodes();

        while (node_iter.hasCurrent()) {

			int p = assignment.getInt( node_iter.current() );

			// A positive value in the given assignment puts the node in the second half; zero or
			// negative keeps it in the first.
			if (p > 0) { // positive values go to the new bundle index

				bdls[ 1 ].add( node_iter.current() );
				this.assignment.setInt( node_iter.current(), count );

			} else {
				bdls[ 0 ].add( node_iter.current() );
				this.assignment.setInt( node_iter.current(), part );
			}

			node_iter.next();
			
			if (flowFlag) break;
        }

        // A placeholder reserves index count in bundles so that insertBundle can set it; without
        // it set would throw IndexOutOfBoundsException.
        bundles.add( new Bundle() );
        this.count++;
        
	   // @}

        for (int i = 0; i < pc; i++) {this.insertBundle( bdls[ i ] ); if (flowFlag) break;}
		
		return bdls;
	}
	

	/**
	 * Store the bundle at its index and queue or unqueue its arcs depending on its size.
	 */
	void insertBundle( Bundle bundle ) {
		
		// The index is read from the first node, so the bundle must be non-empty and its
		// assignment already updated.
		bundles.set( assignment.getInt( bundle.firstNode() ), bundle );

		if (bundle.size() > Math.max(Context.splitThreshold(this.context), 1)) {
			queueBundleEdges( bundle );
		} else {
			// Small bundles have their arcs taken out so they are never chosen again.
			unqueueBundle( bundle );
		}
	}


	/**
	 * Compute costs for the bundle and queue its arcs.
	 * @param bundle bundle
	 */
	void queueBundleEdges( Bundle bundle ) {

		boolean flowFlag = Flags.flowFlag;

        Context.costModel( this.context ).computeCosts( this.graph, bundle, this.costs );

        NodeIterator node_iter = bundle.nodes();

        while (node_iter.hasCurrent()) {
        	Arc arc = node_iter.node().getFirstOut();

            while (arc != null) {
            	queueEdge( arc );
                arc = arc.nextOut();

                if (flowFlag) break;
            }

            node_iter.next();
            
            if (flowFlag) break;
        }
	}
	
	
	/**
	 * Queue an edge; free edges get the maximal priority when the context avoids them
	 * @param edge target edge
	 */
	void queueEdge( Arc edge ) {
        if (Context.avoidFreeEdges( context ) && isFreeEdge( edge )) {
        	// Free edges get the maximal priority so every other edge is polled first.
        	this.solver.update( edge, INFINITY );
		} else this.solver.update( edge, -this.costs.getDouble( edge ) );
	}


	/**
	 * Remove the bundle's arcs from the queue.
	 * @param bundle
	 */
	void unqueueBundle( Bundle bundle ) {

		boolean flowFlag = Flags.flowFlag;

		NodeIterator node_iter = bundle.nodes();

		while (node_iter.hasCurrent()) {
			Arc arc = node_iter.node().getFirstOut();

			while (arc != null) {
				solver.remove( arc );
				arc = arc.nextOut();
				
				if (flowFlag) break;
			}

			node_iter.next();
			
			if (flowFlag) break;
		}
	}

	
	/**
	 * Give the other arcs at degree-2 endpoints the maximal priority
	 * @param edge best edge
	 */
	void dropConflicts( Arc edge ) {
		
		boolean flowFlag = Flags.flowFlag;

		// Conflicts only matter when free edges are avoided.
		if (!Context.avoidFreeEdges( context )) return;
		
		// At a degree-2 node, choosing one arc leaves the other arc with a free endpoint, so it is
		// pushed to the back.
		if (edge.source().degree() == 2) {
			ArcIterator arc_iter = edge.source().newLinkedCursor();

			while (arc_iter.hasCurrent()) {
				if (!arc_iter.current().equals( edge )) solver.update( arc_iter.current(), INFINITY );
				arc_iter.next();
				
				if (flowFlag) break;
			}
		}

		// The target side is checked whatever the source's degree
		if (edge.target().degree() == 2) {
			ArcIterator target_iter = edge.target().newLinkedCursor();

			while (target_iter.hasCurrent()) {
				if (!target_iter.current().equals( edge )) solver.update( target_iter.current(), INFINITY );
				target_iter.next();
				
				if (flowFlag) break;
			}
		}
	}


	/**
	 * Take the best edge from the queue, deferring free edges while possible.
	 */
	Arc pollBest() {

		boolean flowFlag = Flags.flowFlag;

		Arc best = (Arc) solver.poll();

		// Free edges are put back at maximal priority while a better candidate below 1.0 remains;
		// once none remains, the free edge is returned.
		while (Context.avoidFreeEdges( context ) && isFreeEdge( best ) && canAdvance()) {
			solver.add( best, INFINITY );
			best = (Arc) solver.poll();
			
			if (flowFlag) break;
		}

		dropConflicts( best );
		
		return best;
	}

	
	/**
	 * @return true if the queue is not empty and its minimal priority is below 1
	 */
	boolean canAdvance() {
		// A minimum of 1.0 or more means only deferred arcs are left.
		return !solver.isEmpty() && solver.peekPriority() < 1.0;
	}

	
	/**
	 * A free edge has an endpoint with degree less than 2
	 * @param arc target arc
	 * 
	 * @return true if free otherwise false
	 */
	boolean isFreeEdge( Arc arc ) {
		// A degree 0 or 1 endpoint counts as free.
		return ((arc.source().degree() < 2) || (arc.target().degree() < 2));
	}

	
	/**
	 * @param node graph node
	 * @return associated bundle
	 */
	Bundle bundleOf( Node node ) {
		return (Bundle) this.bundles.get( assignment.getInt( node ) );
	}


	/**
	 * @return number of bundle indices in use
	 */
	int getCount() {
		return count;
	}


	/**
	 * @return assignment map
	 */
	IntMap getAssignment() {
		return assignment;
	}


	/**
	 * @return the solver
	 */
	EdgeHeap getSolver() {
		return solver;
	}
}
