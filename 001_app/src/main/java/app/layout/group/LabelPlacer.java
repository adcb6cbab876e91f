/*
 * Runs a Flags layouter in fixed-radius mode with a minimum radius enabled. When an anchor is set,
 * its copy in the layout graph is given zero size and locked for the pass. The minimum radius is
 * then the largest half radius among the nodes, plus the anchor's half radius, plus gap. A
 * comparator, when present, installs a sequencer over the graph's nodes. Bends are cleared
 * afterwards.
 */
package app.layout.group;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import graph.layout.labels.Flags;

class LabelPlacer extends LayoutBase {
  
  private final Flags labelLayouter = new Flags();
  
  /**
   * Also serves as the minimum node distance, truncated to an int, so 7.9 becomes 7.
   */
  private double gap;

  private Node anchorNode;

  /**
   * creates a new LabelPlacer object.
   */
  LabelPlacer() {
    labelLayouter.setUseMinRadius(true);
    labelLayouter.setFixedRadiusMode(true);
  }
  
  /**
   * Returns the gap.
   * @return double
   */
  public double getGap() {
    return gap;
  }

  /**
   * Sets the gap.
   * @param gap The gap to set
   */
  public void setGap(double gap) {
    this.gap = gap;
  }

  /**
   * Returns the anchorNode.
   * @return Node
   */
  public Node getAnchorNode() {
    return anchorNode;
  }

  /**
   * Sets the anchorNode.
   * @param anchorNode The anchorNode to set
   */
  public void setAnchorNode(Node anchorNode) {
    this.anchorNode = anchorNode;
  }
  
  private static double halfExtent(LayoutGraph graph, Node node) {
      return LayoutUtils.getNodeRadius(graph, node) * 0.5;
  }
  
    protected void applyLayout(LayoutGraph graph) {
        // A null anchor, or one with no copy in this graph, skips the radius setup and the lock.
        Node anchor = anchorNode == null ? null : getCopy(anchorNode);
        if (anchor != null) {
            // The size is zeroed before measuring, so both the loop (which includes the anchor)
            // and the anchor term see the zeroed anchor.
            graph.setNodeSizeXY(anchor, 0, 0);
            graph.lock(anchor);
            double maxGap = 0;
            for (NodeIterator nodes = graph.nodeCursor(); LinearLayouter.stopFlag == 0
                    && nodes.hasNext(); nodes.advance()) {
                Node node = nodes.node();
                maxGap = Math.max(maxGap, halfExtent(graph, node));
            }
            // Example: a largest half radius of 20, an anchor half of 5 and a gap of 10 give a
            // minimum radius of 35.
            double gapExtent = maxGap + halfExtent(graph, anchor) + gap;
            labelLayouter.setMinRadius(gapExtent);
        }
        if (getComparator() != null) {
            Bundle nodes = new Bundle(graph.nodeCursor());
            labelLayouter.setSequencer(new LayoutNodeProvider(this, nodes));
        }
        labelLayouter.setMinNodeDistance((int) gap);
        labelLayouter.doLayout(graph);
        if (anchor != null) {
            // Unlocked only when it was locked above.
            graph.unlock(anchor);
        }
        LayoutUtil.clearBends(graph);
    }
}
