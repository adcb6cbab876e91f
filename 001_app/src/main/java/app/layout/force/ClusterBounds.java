/*
 * Collects nodes under a grid key and keeps the bounding box of their rectangles from the layout
 * graph. It then reports size and center with the key's margins added: the column supplies left
 * and right margins, the row top and bottom.
 */
package app.layout.force;

import app.geom.Rect;
import app.graph.Bundle;
import app.graph.Node;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout2.LayoutGraph;

class ClusterBounds {

   private final Bundle nodes;
   private final NodeSideKey key;
   private final LayoutGraph graph;
   /**
    * The box starts inverted so the first addNode sets every bound. Read sizes only after adding
    * at least one node, since an empty box gives a width of negative infinity.
    */
   private double minX = Double.MAX_VALUE;
   private double maxX = -Double.MAX_VALUE;
   private double minY = Double.MAX_VALUE;
   private double maxY = -Double.MAX_VALUE;

   ClusterBounds( final NodeSideKey k, final LayoutGraph graph ) {
      this.key = k;
      nodes = new Bundle();
      this.graph = graph;
   }

   public NodeSideKey getKey() {
      return key;
   }

   public Bundle getNodes() {
      return nodes;
   }

   public void addNode( final Node node ) {
      nodes.add( node );
      final Rect bounds = graph.getNodeBounds( node );
      minX = Math.min( minX, bounds.getX() );
      maxX = Math.max( maxX, bounds.getX() + bounds.getWidth() );
      minY = Math.min( minY, bounds.getY() );
      maxY = Math.max( maxY, bounds.getY() + bounds.getHeight() );

   }


   public int getNodeIndex() {
      return key.getNode().getIndex();
   }

   public int getEdgeIndex() {
      return key.getEdge().getIndex();
   }


   public double getWidth() {
      final GridColumn column = key.getNode();
      return ( maxX - minX + column.getLeft() + column.getRight() );
   }

   public double getHeight() {
      final GridCell row = key.getEdge();
      // Adds the row's getTop and getBottom to the box height.
      return ( maxY - minY + row.getTop() + row.getBottom() );
   }

   public double getCenterX() {
      final GridColumn column = key.getNode();
      // Moving the left edge out by the column's left margin and adding half the padded width
      // centers the padded span. For example, x from 10 to 50 with margins 5 and 15 gives width 60
      // and center 10 − 5 + 30 = 35.
      return ( minX - column.getLeft() + getWidth() / 2d );
   }

   public double getCenterY() {
      final GridCell row = key.getEdge();
      return ( minY - row.getTop() + getHeight() / 2d );
   }

}
