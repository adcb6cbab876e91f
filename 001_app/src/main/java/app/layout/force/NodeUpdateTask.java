package app.layout.force;

import app.graph.Node;
import app.layout2.GraphModelBuilder;

/**
 * Brings a changed node of the source graph into the layout's copy and refreshes the weights of
 * its neighbours.
 */
class NodeUpdateTask implements Runnable {
   private final LayoutEventListener listener;
   private final Node node;

   NodeUpdateTask( final LayoutEventListener listener, final Node node ) {
      this.listener = listener;
      this.node = node;
   }

   public void run() {
      final GraphModelBuilder graph = LayoutEventListener.getGraph( listener );
      Node copy = graph.getNodeFor( node );
      if ( copy == null ) {
         copy = graph.addNode( node );
      }
      listener.onNodeMoved( copy, copy );
   }
}
