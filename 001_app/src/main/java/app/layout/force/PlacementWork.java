package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * The nodes of one cell after their layout: their bounds give the size the cell needs (with the
 * padding of its column and row), and apply moves them into the cell once the columns and rows are
 * placed.
 */
final class PlacementWork {
   private final Placement placement;
   private final LayoutGraph graph;
   private final Bundle nodes;
   private double minX = Double.MAX_VALUE;
   private double minY = Double.MAX_VALUE;
   private double maxX = -Double.MAX_VALUE;
   private double maxY = -Double.MAX_VALUE;

   /**
    * The graph shows just the cell's nodes.
    */
   PlacementWork( final Placement placement, final LayoutGraph graph ) {
      this.placement = placement;
      this.graph = graph;
      this.nodes = new Bundle( graph.nodes() );
      for ( NodeIterator it = graph.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         minX = Math.min( minX, graph.getNodeX( node ) );
         minY = Math.min( minY, graph.getNodeY( node ) );
         maxX = Math.max( maxX, graph.getNodeX( node ) + graph.getNodeWidth( node ) );
         maxY = Math.max( maxY, graph.getNodeY( node ) + graph.getNodeHeight( node ) );
      }
      if ( nodes.isEmpty() ) {
         minX = minY = maxX = maxY = 0.0;
      }
   }

   int getColumnIndex() {
      return placement.getColumn().getIndex();
   }

   int getRowIndex() {
      return placement.getRow().getIndex();
   }

   double getColumnSize() {
      return maxX - minX + placement.getColumn().getStartPad() + placement.getColumn().getEndPad();
   }

   double getRowSize() {
      return maxY - minY + placement.getRow().getStartPad() + placement.getRow().getEndPad();
   }

   /**
    * Moves the nodes so that their bounds start at the cell's padded origin.
    */
   void apply() {
      final double dx = placement.getColumn().getStart() + placement.getColumn().getStartPad() - minX;
      final double dy = placement.getRow().getStart() + placement.getRow().getStartPad() - minY;
      for ( NodeIterator it = nodes.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         graph.setNodeSizeXY( node, graph.getNodeX( node ) + dx, graph.getNodeY( node ) + dy );
      }
   }
}
