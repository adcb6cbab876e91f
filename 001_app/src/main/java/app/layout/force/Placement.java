package app.layout.force;

import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgePair;

/**
 * The cell of the partition grid a group of nodes is laid out in.
 */
final class Placement {
   private final GridColumn column;
   private final GridCell row;

   Placement( final GridColumn column, final GridCell row ) {
      this.column = column;
      this.row = row;
   }

   Placement( final NodeEdgePair pair ) {
      this( pair.getEdge(), pair.getNode() );
   }

   GridColumn getColumn() {
      return column;
   }

   GridCell getRow() {
      return row;
   }

   public boolean equals( final Object o ) {
      return o instanceof Placement && ( (Placement) o ).column == column && ( (Placement) o ).row == row;
   }

   public int hashCode() {
      return 31 * column.getIndex() + row.getIndex();
   }
}
