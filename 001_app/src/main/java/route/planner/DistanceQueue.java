package route.planner;

import app.graph.Bundle;
import app.graph.Node;

/**
 * Queue of nodes ordered by cost, used to compute a traversal order.
 */
interface DistanceQueue {
  public abstract void offer(Node n);
  
  /**
   * Adds a node together with an explicit cost, unlike offer.
   */
  public abstract void offerWithCost(Node n, double cost);

  /**
   * Returns true once the queue holds no more nodes.
   */
  public abstract boolean hasNext();

  /**
   * Loads the given nodes as the starting contents.
   */
  public abstract void seed(Bundle b);

  public abstract Node poll();

  public abstract void settle(Node n);
}
