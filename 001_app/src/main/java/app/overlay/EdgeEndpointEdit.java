/*
 * Undoable edit that puts an arc back on the endpoints saved at construction. undo saves the
 * current pair before restoring, so redo calling undo again swaps back.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class EdgeEndpointEdit
   extends UndoableEditBase
{
   EdgeEndpointEdit( Graph gr, Arc a)
   {
      graph=gr;
      edge=a;
      oldSource=a.getSource();
      oldTarget=a.getTarget();
   }

   public void undo()
   {
      Node source=edge.getSource(), target=edge.getTarget();
      graph.changeEdge( edge, oldSource, oldTarget);
      oldSource=source;
      oldTarget=target;
   }

   public void redo()
   {
      undo();
   }

   Arc edge;
   Graph graph;
   Node oldSource, oldTarget;
}
