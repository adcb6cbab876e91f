package app.layout.force;

import app.graph.Node;
import app.layout2.GraphModelBuilder;

/**
 * Removes a node the source graph lost from the layout's copy.
 */
class NodeRemoveTask implements Runnable {
   private final LayoutEventListener listener;
   private final Node node;

   NodeRemoveTask( final LayoutEventListener listener, final Node node ) {
      this.listener = listener;
      this.node = node;
   }

   public void run() {
      final GraphModelBuilder graph = LayoutEventListener.getGraph( listener );
      final Node copy = graph.getNodeFor( node );
      if ( copy != null && copy.getGraph() == graph ) {
         graph.removeNode( copy );
      }
   }
}
