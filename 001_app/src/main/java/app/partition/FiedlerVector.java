package app.partition;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.config.RouteBuilder;
import app.config.SeededRandom;

/**
 * Approximates an eigenvector of the graph's adjacency matrix by power iteration and stores it per node.
 */
class FiedlerVector {

    private static final double TOLERANCE = 0.00000001;

    private static final int MAX_ITERATIONS = 1000;

    private static final int RESTARTS = 2;
    

    private FiedlerVector() {
    }

    /**
     * Implements the power method and stores the resulting vector per node (0 if it did not converge).
     * 
     * @param tolerance tolerance
     */
    static boolean fillFiedler( Graph graph, IntMap assign, double tolerance ) {

        boolean flowFlag = Flags.flowFlag;

        boolean success = false;
        
        try {
            // An empty graph counts as converged with nothing to store.
            if (graph.nodeCount() == 0) return true;
        } catch (IllegalArgumentException exc) {throw exc;}

        RouteBuilder tmp = new RouteBuilder( graph );
        tmp.pruneGraph();

        // The tolerance is never looser-bounded below 1e-8; for example 1e-12 becomes 1e-8.
        float[] result = tryRandomStarts( adjacencyOf( graph ), Math.max( tolerance, TOLERANCE ) );

        success = (result != null);

        NodeIterator node_iter = graph.nodes();

        while (node_iter.hasCurrent()) {
            Node node = node_iter.node();

            double value;
            
            try {
                // The nodes get 0.0 when the power method did not converge.
                value = success ? result[ node.getIndex() ] : 0.0;
            } catch (IllegalArgumentException e) {
                throw e;
            }

            assign.setDouble( node, value );

            node_iter.next();
            
            if (flowFlag) break;
        }

        // The route builder is released only on the normal path; an exception from the steps above
        // skips it.
        tmp.restoreAll();

        return success;
    }
    

    /**
     * {@link #fillFiedler(Graph, IntMap, double) fillFiedler( graph, assign, double tolerance } alias method with
     * {@code tolerance 0.001}.
     */
    static boolean fillFiedler( Graph graph, IntMap assign ) {
        return fillFiedler( graph, assign, 0.001 );
    }

    
    /**
     * Get graph adjacency lists
     * @param graph graph
     */
    private static int[][] adjacencyOf(Graph graph) {
    	
    	boolean flowFlag = Flags.flowFlag;
    	
    	int[][] adjacency = new int[graph.nodeCount()][];

    	NodeIterator node_iter = graph.nodes();

    	while (node_iter.hasCurrent()) {
    		Node node = node_iter.node();

    		NodeIterator adj_iter = node.newNodeEdgeCursor();

    		// The array is sized by the neighbor count, so a node listed twice appears twice and
    		// counts twice in multiply.
    		int[] adj = new int[adj_iter.getDegree()]; int i = 0;

    		while (adj_iter.hasCurrent()) {
    			try {

    				adj[i++] = adj_iter.node().getIndex();
    				adj_iter.next();

    				if (flowFlag) break;

    			} catch (IllegalArgumentException exc) {throw exc;}
    		}

    		adjacency[node.getIndex()] = adj;

    		node_iter.next();

    		if (flowFlag) break;
    	}

    	return adjacency;
    }


	/**
	 * Try several random start vectors
	 * 
	 * @param adjacency adjacency lists
	 * @param tolerance tolerance
	 * 
	 * @return result
	 */
	private static float[] tryRandomStarts(int[][] adjacency, double tolerance) {
		
		boolean flowFlag = Flags.flowFlag;

		int vector_count = adjacency.length;
		
		// Seeded RNG
		SeededRandom rnd = new SeededRandom(42L);
		
		for (int n = 0; n < RESTARTS; n++) {
    		
    		float[] vector = new float[vector_count];

			for (int i = 0; i < vector_count; i++) {vector[i] = rnd.nextFloat(); if (flowFlag) break;}

			float[] result = powerIterate(adjacency, vector, tolerance);

			if (result != null) return result;
			
			if (flowFlag) break;
		}
		
		return null;
	}


	/**
	 * Power iteration on the adjacency matrix M:
	 * 1). normalize the start vector v
	 * 2). repeat until two successive vectors agree within the tolerance {
	 *     a). apply M twice
	 *     b). normalize both vectors
	 *   }
	 * 
	 * @param tolerance tolerance
	 * @return result, or null if it did not converge
	 */
	private static float[] powerIterate( int[][] adjacency, float[] v, double tolerance ) {

		boolean flowFlag = Flags.flowFlag;

		int vector_count = adjacency.length;
		
		normalize(v);

		float[] v2 = new float[vector_count];

		// Power method, two multiplications per round
		
		for (int i = 0; i < MAX_ITERATIONS / 2; i++) {
			try {

				// v and v2 are reused as output buffers, so each multiply overwrites the array
				// that is not its input.
				v2 = multiply(adjacency, v, v2);
				v = multiply(adjacency, v2, v);

				normalize(v2);

				normalize(v);

				// Comparing the vectors from two steps that are both normalized tests whether one
				// more step changes the vector by at most the tolerance per entry.
				if (converged(v2, v, tolerance)) {
					return v;
				}

			} catch (IllegalArgumentException exc) {throw exc;}

			if (flowFlag) break;
		}

		// Returns null after MAX_ITERATIONS/2 rounds, which is 500 rounds of two products each.
		return null;
	}


	/**
	 * Scale the vector in place so that its largest-magnitude entry becomes 1
	 * 
	 * @param vector vector
	 */
	private static void normalize(float[] vector) {
		
		boolean flowFlag = Flags.flowFlag;

		double largest = 0.0;

		for (int i = 0; i < vector.length; i++) {
			try {

				if (Math.abs(vector[i]) > Math.abs(largest)) {
					// The signed value is kept, so a negative largest entry flips the sign; for
					// example [-4, 2] becomes [1, -0.5].
					largest = vector[i];
				}

			} catch (IllegalArgumentException exc) {throw exc;}
			
			if (flowFlag) break;
		}

		// An all-zero vector gives 1/0, which is Infinity, and the entries become NaN, so
		// converged never succeeds for it.
		largest = 1.0 / largest;

		for (int i = 0; i < vector.length; i++) {vector[i] *= largest; if (flowFlag) break;}
	}


	/**
	 * Apply matrix-vector multiplication
	 * 
	 * @param adjacency adjacency lists
	 * @param vector vector
	 * @param out output vector
	 * 
	 * @return matrix product
	 */
	private static float[] multiply(int[][] adjacency, float[] vector, float[] out) {

		boolean flowFlag = Flags.flowFlag;

		for (int r = 0; r < adjacency.length; r++) {
			int[] row = adjacency[r];

			float sum = 0.0f;

			for (int i = 0; i < row.length; i++) {
				try {

					// This is the sum of the neighbours' entries, which is a row of the 0/1
					// adjacency matrix times the vector.
					sum += vector[row[i]];

				} catch (IllegalArgumentException exc) {throw exc;}
				
				if (flowFlag) break;
			}

			out[r] = sum;

			if (flowFlag) break;
		}

		return out;
	}


	/**
	 * @param a vector a
	 * @param b vector b
	 * 
	 * @return true if the vectors are equal within the tolerance.
	 */
	private static boolean converged( float[] a, float[] b, double tolerance ) {

		boolean flowFlag = Flags.flowFlag;

    	try {
    		// Mismatched lengths fail loudly instead of comparing only a prefix.
    		if (a.length != b.length) throw new IllegalArgumentException ();
    	} catch (IllegalArgumentException exc) {throw exc;}

		for (int i = 0; i < a.length; i++) {
			try {

				float error = Math.abs(a[i] - b[i]);

				if (!(error <= tolerance)) return false;

			} catch (IllegalArgumentException exc) {throw exc;}
			
			if (flowFlag) break;
		}

		return true;
	}
}
