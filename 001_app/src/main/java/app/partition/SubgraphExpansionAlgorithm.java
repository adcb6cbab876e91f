/*
 * Expands a local subgraph around arcs as a SplitState. pollBest collects members and nodeSet
 * around the polled arc, expands them through the context solver, updates costs over nodeSet and
 * removes the arc itself. split expands the split bundle, marks edge costs over nodeSet, queues
 * its arcs, then delegates to the base split, using the nodeMarks left by the latest pollBest.
 */
package app.partition;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.PathIterator;

/**
 * Split state that expands the neighborhood of each polled arc and updates the costs of the
 * affected arcs.
 */
class SubgraphExpansionAlgorithm extends SplitState {

  final Bundle members;

  final NodeList nodeSet;

  IntMap nodeMarks;

  final CapacityMap visitedFlags;

  private final Context context;

  SubgraphExpansionAlgorithm(Context context, Graph g) {
    super(context, g);
    this.context = context;
    this.visitedFlags = g.newCapacityMap();
    this.members = new Bundle();
    this.nodeSet = new NodeList();
  }

  void dispose() {
    graph.disposeCapacityMap(visitedFlags);
    members.clear();
    nodeSet.clear();
    nodeMarks = null;
    super.dispose();
  }

  Bundle[] split(Bundle b, IntMap o2n) {
    boolean b2 = Flags.ENABLED;
    Context.solver(context).expand(graph, b, nodeMarks, visitedFlags);
    Context.markEdges(nodeSet.newCursor(), costs, visitedFlags);
    ArcIterator iterator = nodeSet.newCursor();
    while (iterator.hasNext()) {
      if (b2) {
        break;
      }
      super.queueEdge(iterator.arc());
      iterator.advance();
    }
    return super.split(b, o2n);
  }

  /**
   * Overridden as empty: edges are queued through split instead.
   */
  void queueBundleEdges(Bundle b) {
  }

  Arc pollBest() {
    Arc pollBest = super.pollBest();
    members.clear();
    nodeSet.clear();
    // A fresh zeroed marks array sized to nodeCount for every poll, so marks from an earlier
    // expansion never carry over.
    nodeMarks = IntMaps.ofInts(new int[graph.nodeCount()]);

    Context.collectMembers(pollBest, Context.solver(context).edgeCosts(), members, nodeSet,
            nodeMarks);
    Context.solver(context).expand(graph, members, nodeMarks, visitedFlags);
    Context.updateCosts((PathIterator) nodeSet.newCursor(), (NodeMap) costs,
            (Attributes) visitedFlags);
    // Removed after the cost update so split does not queue the polled arc again.
    nodeSet.remove(pollBest);

    return pollBest;
  }
}
