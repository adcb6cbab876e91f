package app.layout.force;

import app.config.ConstraintWrapper;
import app.layout2.LayoutGraph;
import app.spatial.grid.NodeGrid;
import app.spatial.grid.NodeGridIndex;

/**
 * Creates the node grid of a NodeGridFeature at the start of a run (cells of the feature's grid
 * size, the nodes weighted by their z), stores it on the graph and keeps it up to date as the
 * nodes move.
 */
class GridNodeHandler implements Constraint {
   private final NodeGridFeature feature;

   GridNodeHandler( final NodeGridFeature feature ) {
      this.feature = feature;
   }

   static NodeGridFeature featureOf( final GridNodeHandler handler ) {
      return handler.feature;
   }

   public void apply( final LayoutContext context, final GraphModel model ) {
      final LayoutGraph graph = model.getLayoutGraph();
      final int size = NodeGridFeature.getGridSize( feature );
      final NodeGrid grid = new NodeGrid( size, size, new NodeRadiusProvider( model, model ) );
      NodeGridFeature.setGrid( feature, grid );
      NodeGridFeature.setGridIndex( feature, new NodeGridIndex( grid ) );
      graph.setAttribute( NodeGridFeature.DP_KEY_NODE_GRID, ConstraintWrapper.constant( grid ) );
      model.addGraphEventListener( new NodeMovedListener( this ) );
   }
}
