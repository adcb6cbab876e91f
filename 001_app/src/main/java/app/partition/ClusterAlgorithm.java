package app.partition;

import app.graph.Graph;
import app.graph.IntMap;

/**
 * A cluster algorithm processes a cluster candidate and determines the node assignments for the
 * region.
 */
interface ClusterAlgorithm {

  /**
   * Returns true if this algorithm is applicable for the given cluster candidate.
   * @param candidate the cluster candidate
   * @return true if the algorithm can be used
   */
  boolean isApplicable(Candidate candidate);

  /**
   * Updates the node assignments for the given cluster candidate.
   * @param factory the graph to be searched
   * @param assignment attribute storing the cell assignment
   * @param candidate the cluster candidate
   * @return true if the candidate was updated, false if the operation failed
   */
  boolean apply(Graph factory, IntMap assignment, Candidate candidate);
}
