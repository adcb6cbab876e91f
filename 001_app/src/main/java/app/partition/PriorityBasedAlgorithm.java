package app.partition;

import app.config.IntMaps;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Cluster algorithm that registers priority attributes on the graph before delegating to another
 * cluster algorithm.
 */
class PriorityBasedAlgorithm implements ClusterAlgorithm {

  private static final double minClusterSize = 5.0;

  private final ClusterAlgorithm delegate;

  static final byte MODE_STRICT = 0;

  static final byte MODE_SPLIT = 1;

  private byte mode = MODE_STRICT;

  /**
   * Default constructor for the cluster algorithm.
   *
   * @param delegate the algorithm that shall be used to continue cluster growth
   * @param mode mode of expansion
   * @throws IllegalArgumentException if the mode is neither MODE_SPLIT nor MODE_STRICT
   */
  PriorityBasedAlgorithm(ClusterAlgorithm delegate, byte mode) {
    // Only the two declared modes are accepted; any other byte fails here, not later.
    if (mode != MODE_SPLIT && mode != MODE_STRICT) {
      throw new IllegalArgumentException();
    }
    this.delegate = delegate;
    this.mode = mode;
  }

  public boolean isApplicable(Candidate c) {

    // in strict mode the candidate must be complete; otherwise the
    // underlying algorithm decides
    if (mode == MODE_STRICT) {
      if (!c.isFinished()) {
        return false;
      }
    }

    return delegate.isApplicable(c);
  }

  public boolean apply(Graph g, IntMap map, Candidate c) {
    boolean b = Flags.ENABLED;
    try {

      // set up priorities for the delegate key:
      Attributes priority;

      // A stored priority attribute is reused only for fixed candidates; otherwise it is
      // recomputed.
      if (!c.isFinished() || g.getAttribute(Keys.PRIORITY) == null) {
        // in split mode, use node ranks as priority
        if (mode == MODE_SPLIT) {
          IntMap rank = g.newIntMap();
          Attributes labels = g.getAttribute(Keys.LABEL);
          Attributes scores = g.getAttribute(Keys.RANK);

          ParameterSetFactory.computeRanks(g, rank, null, g.getAttribute(Keys.WEIGHT),
                  scores, labels);
          Node[] nodes = g.getNodeArray();
          Arrays.sort(nodes, new NodeRankComparator(this, rank));
          g.disposeIntMap(rank);

          IntMap m = IntMaps.newMap();
          // Takes up to minClusterSize (5) top-ranked nodes, fewer if the graph is smaller.
          for (int i = 0; i < minClusterSize && i < nodes.length; i++) {
            m.set(nodes[i], true);
            if (b) {
              break;
            }
          }
          priority = m;
        } else {
          IntMap componentLabels = g.newIntMap();
          int componentCount = GraphUtil.countComponents(g, componentLabels);
          Set bins = new HashSet(buildPriorityBins(g, componentLabels, componentCount));

          priority = new MemberSource(this, bins);
          g.disposeIntMap(componentLabels);
        }
      } else {
        priority = g.getAttribute(Keys.PRIORITY);
      }

      // The priority is published under both keys for the delegate and removed afterwards, so it
      // lives only for this call.
      g.setAttribute(ScoredWrapper.KEY, priority);
      g.setAttribute(NullSource.INSTANCE, priority);

      boolean done = delegate.apply(g, map, c);

      // On an exception the keys are not removed, since the catch returns directly.
      g.removeAttribute(NullSource.INSTANCE);
      g.removeAttribute(ScoredWrapper.KEY);

      return done;

    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Groups the nodes by label and merges the groups, highest label first, into one bundle until
   * it holds at least minClusterSize nodes.
   */
  private static Bundle buildPriorityBins(Graph g, Attributes labels, int labelCount) {
    boolean b = Flags.ENABLED;
    // One slot beyond labelCount lets labels range from 0 to labelCount inclusive.
    Bundle[] t = new Bundle[labelCount + 1];
    Bundle n;

    NodeIterator iterator = g.nodeIterator();
    while (true) {
      if (iterator.hasNext()) {
        Node node = iterator.node();
        int label = labels.getInt(node);

        try {
          n = t[label];
          if (b) {
            break;
          }
          if (n == null) {
            t[label] = new Bundle();
          }
        }
        catch (IllegalArgumentException e) {
          throw e;
        }
        t[label].add(node);

        iterator.advance();
        if (!b) {
          continue;
        }
      }
      n = new Bundle();
      break;
    }

    // merge the groups until the result is large enough
    Bundle result = n;
    // Slot 0 is never merged because the loop stops at k > 0.
    int k = t.length - 1;
    while (k > 0) {
      try {
        if (b) {
          return result;
        }
        // Merging stops once the result reaches 5 nodes, so it may overshoot by a whole group.
        if (result.size() >= minClusterSize) {
          break;
        }
        try {
          if (t[k] != null) {
            n.addAll(t[k]);
          }
        }
        catch (IllegalArgumentException e) {
          throw e;
        }
      }
      catch (IllegalArgumentException e) {
        throw e;
      }
      k--;
      if (b) {
        break;
      }
    }

    return result;
  }

  public String toString() {
    return "PriorityBasedAlgorithm{" + "}";
  }
}
