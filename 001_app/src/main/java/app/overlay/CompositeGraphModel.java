/*
 * Node-typed selection model that forwards graph access and the copying and restoring of nodes and
 * arcs to one GraphDelegate. That delegate is built from the model graph, a copy factory and a
 * layout graph.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Node;

abstract class CompositeGraphModel
   extends TypedElementSet
{
   CompositeGraphModel( EditableValue graph,
      CopyFactory layoutCopyFactory,
      EditableValue layoutGraph)
   {
      super( NODE_TYPE);
      delegate=new GraphDelegate( graph, layoutCopyFactory, layoutGraph);
   }

   public EditableValue getGraph()
   {
      return delegate.graph;
   }

   public EditableValue getLayoutGraph()
   {
      return delegate.layoutGraph;
   }

   public Node copyNode( Node n)
   {
      return delegate.copyNode( n);
   }

   public Node restoreNode( Node c)
   {
      return delegate.restoreNode( c);
   }

   public Arc copyEdge( Arc a)
   {
      return delegate.copyEdge( a);
   }
   
   public Arc restoreEdge( Arc c)
   {
      return delegate.restoreEdge( c);
   }

   void resetGraph( EditableValue v)
   {
      super.resetGraph( v);
      // Runs after the base reset, so the delegate is cleared only once the base has taken the new
      // value.
      delegate.reset();
   }

   final GraphDelegate delegate;
}
