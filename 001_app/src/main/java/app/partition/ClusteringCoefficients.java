package app.partition;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.HashSet;
import java.util.Set;

/**
 * The <code>ClusteringCoefficients</code> class computes the local
 * clustering coefficients of the nodes of a graph and their average.
 */
class ClusteringCoefficients {

    /**
     * Disable default constructor - class has only static methods.
     */
    private ClusteringCoefficients() {
    }

    /**
     * Computes the local clustering coefficient of each node, stores it
     * in the given map and returns the average over all nodes.
     * <p>
     * Self-loops and duplicate edges are hidden during the computation
     * and restored afterwards.
     * 
     * @param graph 	        The graph to be analyzed.
     * @param coefficients		The map receiving the local clustering coefficients
     * @param directed          if <code>true</code>, coefficients are computed for
     *                          a directed graph
     * @return the average clustering coefficient
     */
    public static double averageClustering(Graph graph, IntMap coefficients, boolean directed) {
      return averageClusteringFiltered(graph, coefficients, directed, null);
    }                                  

    
    /**
     * Computes the average local clustering coefficient over a (possibly 
     * filtered) subgraph. Nodes rejected by the filter are hidden during
     * the computation and restored afterwards.
     *
     * @param graph The graph over which the clustering 
     *              coefficient is calculated.
     * @param coefficients The attribute, where the local clustering coefficients 
     *              are stored.
     * @param directed if <code>true</code>, coefficients are computed of 
     *              a directed graph
     * @param nodefilter boolean provider indicating which nodes belong to 
     *              the graph, or <code>null</code> to use all nodes.
     * @return the average clustering coefficient, computed over all nodes 
     *         being identified as belonging to the graph
     */
    public static double averageClusteringFiltered(final Graph graph, final IntMap coefficients, final boolean directed, final Attributes nodefilter) {
        double averageC1 = 0.0;
        
        // Removed nodes and deleted edges go through this builder; every exit must call
        // reduceGraph so the graph is restored.
        RouteBuilder sync = new RouteBuilder(graph);  
        if (nodefilter != null) {
            NodeIterator nodes = graph.nodes();
            while (nodes.hasCurrent()) {
                Node current = nodes.getFirst();
                if (!nodefilter.getBool(current)) {
                    sync.removeNode(current);
                }
                nodes.next();
            }
        }
        // Loops and parallel edges are hidden before counting, so each pair of neighbors is linked
        // by at most one edge per direction.
        pruneEdges(graph, sync, directed);
        // An empty or fully filtered graph returns 0 instead of dividing by zero, and still
        // restores what was hidden.
        if (graph.nodeCount() == 0) {
            sync.restoreAll();
            return 0.0;
        }
        NodeIterator nodes = graph.nodes();
        while (nodes.hasCurrent()) {
            Node current = nodes.getFirst();
            double c = localClustering(current, directed);
            coefficients.setDouble(current, c);
            averageC1 += c;
            nodes.next();
        }
        // The average covers only the nodes still present after filtering: coefficients 1, 0.5 and
        // 0 give 1.5 / 3 = 0.5.
        averageC1 /= graph.nodeCount();
        sync.restoreAll();
        return averageC1;
    }

    /**
     * Computes the local clustering coefficient of a node. Nodes with at
     * most one neighbor get the coefficient <code>1</code>.
     *
     * @param node The node, where local clustering is to be calculated
     * @param directed if <code>true</code>, the coefficient of a directed graph
     * is computed
     * @return the local clustering coefficient
     */
    private static double localClustering(final Node node, final boolean directed) {
        Bundle neighbors = neighborsOf(node);

        int k = neighbors.size();
        // With zero or one neighbor no pair exists to be linked; such nodes count as 1 and raise
        // the average.
        if (k <= 1) return 1.0;

        // The denominator counts possible links: for k = 4 neighbors, 12 ordered pairs when
        // directed, 6 unordered pairs otherwise.
        double c;
        // in and out edges in directed case
        c = (directed) ? (countNeighborLinks(neighbors)  / (k * (k - 1)))
                : countNeighborLinks(neighbors) / (k * (k - 1) * 0.5);
        return c;
    }

    
    /**
     * Hides self-loops and duplicate edges, so that only a single edge
     * remains between two nodes (per direction in the directed case).
     *
     * @param original the graph, whose edges are processed
     * @param sync the builder used to hide edges of the original graph
     * @param directed if <code>false</code>, an edge equals its reverse
     */
    static void pruneEdges(Graph original, RouteBuilder sync, boolean directed) {
      // The first arc seen for a key is kept; every later arc with the same key is hidden.
      Set visited = new HashSet();
      ArcIterator arcs = original.arcs();
      while (arcs.hasCurrent()) {
          Arc arc = arcs.getNode();
          if (arc.isLoop()) {
              sync.deleteEdge(arc);
          } else if (!visited.add(edgeKey(arc, directed))) {
              sync.deleteEdge(arc);
          }
          arcs.next();
      }
    }
    
    
    /**
     * Key for an edge, which only contains the indices of 
     * source and target node, while taking care of undirected edges
     * being equal to their reverses.
     * 
     * @return a hash key for an edge
     */
    private static EdgeKey edgeKey(Arc arc, boolean directed) {
      // Undirected keys order the indices, so arcs 5->2 and 2->5 both map to the key (2, 5).
      return EdgeKey.ordered(arc.getSource(), arc.getTarget(), directed);
    }

    
    /**
     * Collects the distinct neighbors of a node.
     * 
     * @param node the node, whose neighbors are to be determined
     * @return the neighbors of the given node
     */
    private static Bundle neighborsOf(Node node) {
        Bundle neighbors = new Bundle();
        // A node reached by several arcs, such as an in-arc and an out-arc in the directed case,
        // is added only once.
        Set visited = new HashSet();
      
        NodeIterator it = node.newNodeEdgeCursor();
        while (it.hasCurrent()) {
            Node next = it.getFirst();
            if (visited.add(next)) neighbors.add(next);
            it.next();
        }
        return neighbors;
    }
  
    /**
     * Counts the number of neighbor links over the given list of neighbors
     *
     * @param neighbors neighbors to iterate over.
     * @return Number of neighbor links over the given list of
     *         neighbors
     */
    private static double countNeighborLinks(final Bundle neighbors) {
        int links = 0;
        // A hash set of the neighbors avoids scanning the bundle for every arc examined.
        Set contains = new HashSet(neighbors);
        NodeIterator nodes = neighbors.newCursor();
        while (nodes.hasCurrent()) {
            ArcIterator children = nodes.getFirst().newReverseCursor();
            while (children.hasCurrent()) {
                if (contains.contains(children.getNode().getTarget())) {
                    links++;
                }
                children.next();
            }
            nodes.next();
        }
        return links;
    }   

}
