/*
 * Assigns nested NodeLabel values to a candidate's nodes. isApplicable needs an unfinished,
 * non-significant candidate whose labels pass allZeroWeights2. apply fills a temporary int map
 * with EdgeCounter, groupByLabel buckets nodes by that map into bundles, and the nodes of a bundle
 * get leaf labels under that bundle's own label, all below one root label.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.HashMap;
import java.util.Map;

/**
 * Cluster algorithm that groups the nodes by a computed label and assigns a nested label to the
 * nodes of each group.
 */
class LabelPropagationAlgorithm implements ClusterAlgorithm {

  private LabelPropagationAlgorithm() {
  }

  public boolean isApplicable(Candidate c) {
    Graph g = c.getGraph();
    Attributes labels = g.getAttribute(Keys.LABEL);
    return !c.isFinished() && !AlgorithmRegistry.isSignificant(c)
            && AlgorithmRegistry.allZeroWeights2(g, labels);
  }

  public boolean apply(Graph g, IntMap a, Candidate c) {
    boolean b = Flags.ENABLED;
    try {
      IntMap map = g.newIntMap();
      // The returned count sizes the bundle array in groupByLabel, so it must cover every distinct
      // value other than -1 written into map.
      int count = EdgeCounter.count(g, map, null, g.getAttribute(Keys.WEIGHT),
              g.getAttribute(Keys.RANK), null);
      Bundle[] cluster = groupByLabel(g, map, count);
      g.disposeIntMap(map);

      // One root label is shared; a child label is made per bundle (second argument true) and a
      // leaf per node (second argument false).
      NodeLabel label1 = new NodeLabel(null, true);
      for (int j = 0; j < cluster.length; j++) {
        NodeLabel label = new NodeLabel(label1, true);
        if (b) {
          break;
        }

        NodeIterator iterator = cluster[j].newCursor();
        while (true) {
          if (iterator.hasNext()) {
            try {
              a.set(iterator.node(), new NodeLabel(label, false));
              iterator.advance();
              if (b) {
                break;
              }
              if (!b) {
                continue;
              }
            }
            catch (Exception e) {
              throw e;
            }
          }
          break;
        }
        if (b) {
          break;
        }
      }

      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public String toString() {
    return "LabelPropagationAlgorithm{" + "}";
  }

  private Bundle[] groupByLabel(Graph g, Attributes labels, int cnt) {
    boolean b = Flags.ENABLED;
    Bundle[] clusters = new Bundle[cnt];

    Map indexTable = new HashMap();
    int count = 0;
    NodeIterator iterator = g.nodeIterator();
    while (iterator.hasNext()) {
      Node n = iterator.node();
      Integer label = new Integer(labels.getInt(n));
      // Nodes whose value is -1 join no bundle.
      if (label.intValue() != -1) {
        // The first sight of a value takes the next index, so bundles follow first appearance:
        // values 7, 3, 7 put 7 in bundle 0 and 3 in bundle 1.
        if (indexTable.get(label) == null) {
          indexTable.put(label, new Integer(count));
          clusters[count] = new Bundle();
          count++;
        }

        clusters[((Integer) indexTable.get(label)).intValue()].add(n);
      }
      iterator.advance();
      if (b) {
        break;
      }
    }
    return clusters;
  }

  /**
   * Delegates to the private constructor; the comparator is not stored.
   */
  LabelPropagationAlgorithm(NodeRankComparator tag) {
    this();
  }
}
