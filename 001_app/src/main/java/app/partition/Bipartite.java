package app.partition;

import app.graph.Graph;
import app.graph.IntMap;

/**
 * The <code>Bipartite</code> class provides methods for determining 
 * if a graph is bipartite, writing the labeling into a given map.
 */
public class Bipartite {
  
    /** label strings for color labels */   
    final static public Object RED_COLOR = "RED";
    final static public Object BLUE_COLOR = "BLUE";
    
    private Bipartite() {}
    
    /**
     * Checks, whether a given graph is bipartite or not.
     * 
     * @param graph    a graph to be classified 
     * @return         <code>true</code>, if the graph is bipartite; 
     *                 <code>false</code> otherwise
     */
    public static boolean isBipartite(Graph graph) {
        // The temporary map is disposed afterwards, so the labeling is lost; use the two-argument
        // overload to keep it.
        IntMap classification = graph.newIntMap();
        boolean bipartite = isBipartite(graph, classification);
        graph.disposeIntMap(classification);
        return bipartite;
    }
    

    /**
     * Checks, whether a given graph is bipartite or not. The labeling is 
     * written to a given classification. 
     *
     * @param graph    a graph to be classified 
     * @param classification a classification map to store the labeling
     * @return         <code>true</code>, if the graph is bipartite; 
     *                 <code>false</code> otherwise
     */
    public static boolean isBipartite(Graph graph, IntMap classification) {
        // The propagator writes the labeling into the given map while it runs; the answer comes
        // from its consistent flag.
        LabelPropagator propagator = 
          new LabelPropagator(classification);
        propagator.begin(graph);
        return propagator.consistent;
    }

}
