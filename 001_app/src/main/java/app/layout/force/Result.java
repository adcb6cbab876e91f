package app.layout.force;

import app.layout2.LayoutGraph;

/**
 * A graph together with the view of its partition grid, as the lane assignments read them.
 */
class Result {
   private final LayoutGraph graph;
   private final GraphLayoutModel model;

   Result( final LayoutGraph graph, final GraphLayoutModel model ) {
      this.graph = graph;
      this.model = model;
   }

   LayoutGraph getGraph() {
      return graph;
   }

   LayoutGraph getLayout() {
      return graph;
   }

   GraphLayoutModel getModel() {
      return model;
   }

   GraphLayoutModel getLayoutModel() {
      return model;
   }
}
