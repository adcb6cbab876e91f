/*
 * Lays nodes out in a grid of rows in cursor order. Rows alternate direction, and each row starts
 * where the previous one ended. The row count is ceil(sqrt(n / spacing)) and the row length is
 * ceil(n / rowCount). A first pass stores each node's radius as its width and the largest width of
 * each row as that row's height. A second pass places the rows using weight as the gap, and bends
 * are then cleared.
 */
package app.layout.group;

import app.config.IntMaps;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

class RowLayouter extends LayoutBase {
    /**
     * Gap between neighbours within a row and between stacked rows.
     */
    private double weight = 5;

  /**
   * Divisor in the row-count formula, so larger values give fewer rows.
   */
  private double spacing = 1;

  /**
   * Returns the weight.
   * @return double
   */
  public double getWeight() {
    return weight;
  }

  /**
   * Sets the weight.
   * @param weight The weight to set
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  /**
   * Returns the spacing.
   * @return double
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing.
   * @param spacing The spacing to set
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

    protected void applyLayout(LayoutGraph graph) {
        layoutRows(graph);
        LayoutUtil.clearBends(graph);
    }
    private void layoutRows(LayoutGraph graph) {
        // Example: 10 nodes with spacing 1 give ceil(3.16) = 4 rows of ceil(10/4) = 3, filled as
        // 3, 3, 3 and 1. For 0 nodes, rowCount is 0 and 0.0/0 is NaN, which casts to 0.
        int rowCount = (int) Math.ceil(Math.sqrt(graph.nodeCount() / spacing));
        int perRow = (int) Math.ceil((double) graph.nodeCount() / rowCount);
        double[] rowHeights = new double[rowCount];
        NodeIterator nodes = graph.nodeCursor();
        // Keeps each node's radius so the placing pass reuses it instead of measuring again.
        IntMap widths = IntMaps.ofDoubles(new double[graph.nodeCount()]);
        // measure the nodes and the height of each row
        for (int index = 0; index < rowCount && LinearLayouter.stopFlag == 0; index++) {
            double height = 0;
            for (int inner = 0; inner < perRow; inner++) {
                if (nodes.hasNext() && LinearLayouter.stopFlag == 0) {
                    Node n = nodes.node();
                    double width = LayoutUtils.getNodeRadius(graph, n);
                    widths.set(n, width);
                    height = Math.max(height, width);
                } else {
                    break;
                }
                nodes.advance();
                if (LinearLayouter.stopFlag != 0) {
                    break;
                }
            }
            rowHeights[index] = height;
        }
        // Rewinding makes the placing pass visit nodes in the same order as the measuring pass.
        nodes.rewind();
        // place the rows one below the other, alternating the direction of each row
        double x = widths.getDouble(nodes.node()) * 0.5;
        double y = 0;
        boolean up = true;
        for (int i = 0; i < rowCount && LinearLayouter.stopFlag == 0; i++) {
            y += 0.5 * rowHeights[i];
            double lastWidth = 0;
            for (int j = 0; j < perRow && LinearLayouter.stopFlag == 0 && nodes.hasNext(); j++) {
                Node node = nodes.node();
                double width = widths.getDouble(node);
                // Example: in a forward row, lastWidth 20, width 10 and weight 5 move x by 10 + 5
                // + 5 = 20. No step is taken at j = 0 and x is not reset, so each row starts under
                // the previous row's last node.
                if (j > 0) {
                    x += up ? (0.5 * lastWidth + weight + 0.5 * width) : -(0.5 * lastWidth
                            + weight + 0.5 * width);
                }
                graph.setNodeSizeXY(node, x, y);
                nodes.advance();
                lastWidth = width;
            }
            // Example: row heights 20 and 30 with weight 5 put the first row at y 10 and the
            // second at 10 + 10 + 5 + 15 = 40.
            y += 0.5 * rowHeights[i] + weight;
            up = !up;
        }
    }
}
