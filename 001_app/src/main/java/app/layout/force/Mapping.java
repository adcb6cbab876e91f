package app.layout.force;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;
import app.layout2.LayoutGraph;

/**
 * Sets up the lanes of a ForcePassContext from the graph's partition grid. Before the model is built it
 * adds one axis node per column border and per row border; once the model exists it makes the
 * bound groups of these axes (x lanes are selected nodes, y lanes hidden ones) and the side bounds
 * of every other node; after the run it removes the axis nodes again.
 */
final class Mapping implements Constraint, Props {
   private final ForcePassContext owner;
   private final List xAxes = new ArrayList();
   private final List yAxes = new ArrayList();

   Mapping( final ForcePassContext owner ) {
      this.owner = owner;
   }

   public void run( final LayoutGraph graph ) {
      xAxes.clear();
      yAxes.clear();
      final CellGrid grid = CellGrid.of( graph );
      ForcePassContext.setGraph( owner, grid );
      if ( grid == null ) {
         return;
      }
      for ( int i = 0; i <= grid.getColumns().size(); i++ ) {
         xAxes.add( graph.createNode() );
      }
      for ( int i = 0; i <= grid.getRows().size(); i++ ) {
         yAxes.add( graph.createNode() );
      }
   }

   public void apply( final LayoutContext context, final GraphModel model ) {
      final CellGrid grid = ForcePassContext.getGraph( owner );
      if ( grid == null ) {
         return;
      }
      final GridColumn[] columns = (GridColumn[]) grid.getColumns().toArray( new GridColumn[0] );
      final GridCell[] rows = (GridCell[]) grid.getRows().toArray( new GridCell[0] );
      ForcePassContext.setNodeBoxes( owner, columns );
      ForcePassContext.setEdgeBoxes( owner, rows );
      final HorizontalBoundGroup[] xNodes = new HorizontalBoundGroup[xAxes.size()];
      for ( int i = 0; i < xNodes.length; i++ ) {
         final LayoutNode axis = model.getLayoutNode( (Node) xAxes.get( i ) );
         axis.markSelected();
         xNodes[i] = new HorizontalBoundGroup( axis, i, i > 0 ? columns[i - 1] : null, i < columns.length ? columns[i] : null, null );
      }
      final VerticalBoundGroup[] yNodes = new VerticalBoundGroup[yAxes.size()];
      for ( int i = 0; i < yNodes.length; i++ ) {
         final LayoutNode axis = model.getLayoutNode( (Node) yAxes.get( i ) );
         axis.markHidden();
         yNodes[i] = new VerticalBoundGroup( axis, i, i > 0 ? rows[i - 1] : null, i < rows.length ? rows[i] : null, null );
      }
      ForcePassContext.setXNodes( owner, xNodes );
      ForcePassContext.setYNodes( owner, yNodes );
      ForcePassContext.setNodeSpacing( owner, 0.0 );
      final HashMap boundsByPart = new HashMap();
      ForcePassContext.setBoundsByPart( owner, boundsByPart );
      final LayoutGraph graph = model.getLayoutGraph();
      final Attributes cells = graph.getAttribute( CellGrid.LAYOUT_KEY );
      for ( NodeIterator it = graph.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         if ( xAxes.contains( node ) || yAxes.contains( node ) ) {
            continue;
         }
         final LayoutNode part = model.getLayoutNode( node );
         final NodeEdgeMatching matching = cells == null ? null : (NodeEdgeMatching) cells.get( node );
         boundsByPart.put( part, new SideBounds( owner, part, matching ) );
      }
   }

   public void end( final LayoutGraph graph ) {
      for ( int i = 0; i < xAxes.size(); i++ ) {
         graph.removeNode( (Node) xAxes.get( i ) );
      }
      for ( int i = 0; i < yAxes.size(); i++ ) {
         graph.removeNode( (Node) yAxes.get( i ) );
      }
      xAxes.clear();
      yAxes.clear();
   }
}
