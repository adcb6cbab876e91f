/*
 * A span with minimum and maximum values and the node views at each end.
 */
package app.layout.force;

interface NodeSpan {

   public double getMin();

   public double getMax();

   public LayoutNodeView getMinNode();

   public LayoutNodeView getMaxNode();
}
