package route.planner;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.PathStep;
import app.partition.Flags;

/**
 * Chooses an order of nodes in which at most one node per path index
 * is taken, either by a cost-driven search over the network or by a
 * sweep over the nodes sorted by cost.
 */
public class TraversalOrder extends LayoutOptimizer {


  /**
   * Neighbour costs at or above this are offered with their cost. Lower ones are offered without
   * one and marked accounted.
   */
  private static final double MIN_SLACK = -100.0;

  private static Bundle computeOrder(
      Task[] current,
      Graph graph, 
      LayoutGraph layout, 
      IntMap ids,
      CapacityMap arcCosts, 
      IntMap nodeCosts, 
      double buffer) {

    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    
    final Bundle assigned = new Bundle();
    // Indexed by path index from ids, so at most one node per path is assigned.
    final boolean[] reached = new boolean[current.length];
    
    final DistanceQueue queue = new LeftLayoutMetrics(graph, nodeCosts);
    
    queue.seed(new Bundle(graph.nodeCursor()));

    // Indexed by node index. An accounted node is never offered again.
    final boolean[] accounted = new boolean[graph.nodeCount()];

    final Flags ai = Flags.of(layout);

    // hasNext() turns true once the queue is exhausted
    while (!queue.hasNext()) {
      
      final Node root = queue.poll();
      
      ai.tick();
      
      // take the node only if its path index is still free
      if (!reached[ids.getInt(root)]) {
        assigned.add(root);
        reached[ids.getInt(root)] = true;
        
        for (final ArcIterator a = root.newLinkedCursor(); a
            .hasNext();) {
          
          final Arc arc = a.getNode();
          final Node sink = arc.opposite(root);
          
          if (!accounted[sink.getIndex()] && !reached[ids.getInt(sink)]) {

            // cost of the neighbour, lowered by the connecting arc
            final double wXY = nodeCosts.getDouble(sink) -
                arcCosts.getDouble(arc) * buffer;

            if (wXY >= MIN_SLACK) {
              queue.offerWithCost(sink, wXY);
            } else {
              // too costly: excluded from further consideration
              queue.offer(sink);
              accounted[sink.getIndex()] = true;
              if (traceOfmqa) queue.offerWithCost(sink, wXY);
            }
            
          }

          a.next();
          
          if (traceOfmqa) {
            break;
          }
          
        }
      }

      // The root is marked accounted whether or not it was taken.
      accounted[root.getIndex()] = true;

      if (traceOfmqa) {
        break;
      }
    }

    return assigned;
  }

  private static Bundle sweepOrder(
      Graph graph, 
      LayoutGraph layout, 
      IntMap ids,
      Task[] current, 
      IntMap weights) {
    
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    boolean[] reached;
    boolean[] open;
    final Flags assign = Flags.of(layout);

    // sort nodes by cost
    final Bundle sequence = new Bundle(graph.nodeCursor());

    // Nodes are visited in the order set by CostComparator.
    sequence.sort(new CostComparator(current, ids, weights));

    final Bundle assigned = new Bundle();
    reached = new boolean[current.length];
    // Indexed by node index. Set for every neighbour of a taken node.
    open = new boolean[graph.nodeCount()];
    
    for(final NodeIterator cursor = sequence.newCursor(); cursor
        .hasNext();) {
      final Node root = cursor.getFirst();
      assign.tick();
      if (open[root.getIndex()]) {
        cursor.next();
        if (traceOfmqa) break;
        continue; // a neighbour of this node has been taken
      }
  
      // One node per path index, as in computeOrder.
      if (!reached[ids.getInt(root)]) {
        assigned.add(root);
        reached[ids.getInt(root)] = true;
  
        // neighbours of a taken node are skipped
        for (final NodeIterator a = root.newNodeEdgeCursor(); a
            .hasNext();) {
          open[a.getFirst().getIndex()] = true;
          a.next();
          if (traceOfmqa) break;
        }
      }
      cursor.next();
      if (traceOfmqa) break;
    }
    
    return assigned;
  }

  /**
   * Returns the node order for the given paths.
   */
  Bundle createSolverGraph(Task[] current) {
    
    return orderFor(current, this);
    
  }
  
  static Bundle orderFor(Task[] current, LayoutOptimizer animator) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    // Strategy 5 uses the sweep with computeDeltas as weights. All others use the cost-driven
    // search with per-node weights from weightOf.
    if (animator.getStrategy() == 5)
      return sweepOrder(animator.network, animator.graph, animator.indexMap, current, animator.computeDeltas());
    
    // Created on the network and passed to network.attach once the order is computed.
    final IntMap weights = animator.network.createIntMap();
    
    // get weights
    for (NodeIterator cursor = animator.network.nodeCursor(); cursor.hasNext();) {
      final PathStep rec = (PathStep)animator.nodeMap.get(cursor.getFirst());
      weights.setInt(cursor.getFirst(), animator.weightOf(rec));
      cursor.next();
      if (traceOfmqa) break;
    }

    final Bundle assigned = computeOrder(current, animator.network, animator.graph, animator.indexMap,
        animator.labelCosts, weights, animator.getDefaultSpacing());
      
    animator.network.disposeIntMap(weights);
    return assigned;
  }

  
  /**
   * Delegates to the superclass.
   */
  protected IntMap computeDeltas() {
    return super.computeDeltas();
  }

    
}
