/*
 * Places nodes along one line in cursor order, leaving margin between neighbours, then sets every
 * node's second coordinate to the largest half radius. stopFlag is a static abort flag that loops
 * across this package check.
 */
package app.layout.group;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

public class LinearLayouter extends LayoutBase {

  private double margin = 5;

  /**
   * Returns the margin.
   * @return double
   */
  public double getMargin() {
    return margin;
  }

  /**
   * Sets the margin.
   * @param margin The margin to set
   */
  public void setMargin(double margin) {
    this.margin = margin;
  }

    protected void applyLayout(LayoutGraph graph) {
        double maxWidth = 0;
        double x = 0;
        NodeIterator nodes = graph.nodeCursor();
        for (; stopFlag == 0 && nodes.hasNext(); nodes.advance()) {
            Node node = nodes.node();
            // Example: half radii 10 and 5 with margin 5 place the nodes at x 10 and 30, with a
            // second coordinate of 10.
            double halfWidth = LayoutUtils.getNodeRadius(graph, node) * 0.5;
            maxWidth = Math.max(maxWidth, halfWidth);
            x += halfWidth;
            graph.setNodeSizeXY(node, x, 0);
            x += halfWidth + margin;
        }
        for (nodes = graph.nodeCursor(); stopFlag == 0 && nodes.hasNext(); nodes.advance()) {
            Node node = nodes.node();
            graph.setNodeSizeXY(node, graph.getNodeX(node), maxWidth);
        }
    }

  /**
   * Static, so it is shared by every instance. Any nonzero value stops the loops that check it,
   * and nothing here resets it.
   */
  public static int stopFlag;
}
