package layout.orthogonal.flow;

/**
 * The values of the orthogonal layouter's switches.
 */
public interface PortConstants {
    /**
     * Planarizations (the orientation of the flip layouter): the planar embedder on the reduced
     * graph with or without retries, on the full graph with or without retries, the graph
     * layouter keeping the given drawing.
     */
    short PLANAR_REDUCED_RETRY = 0, PLANAR_REDUCED = 1, PLANAR_FULL_RETRY = 2, PLANAR_FULL = 3, GIVEN_DRAWING = 4;

    /**
     * Flow solvers of the orthogonalization (the arrangement of the flip layouter).
     */
    short DIJKSTRA_FLOW = 0, BELLMAN_FORD_FLOW = 1;

    /**
     * Compaction strategies: lowest place, highest place, midway.
     */
    short TREE = 0, CHAIN = 1, DOUBLE = 2;
}
