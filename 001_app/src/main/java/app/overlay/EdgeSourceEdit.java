/*
 * Undoable edit that moves a bundle to a recorded group node. Each undo records the group of the
 * bundle's first element before reassigning, so repeated calls toggle and redo reuses undo.
 */
package app.overlay;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.group.GraphContext;

class EdgeSourceEdit
   extends UndoableEditBase
{
   EdgeSourceEdit( Node previous, Bundle edge, GraphContext graph)
   {
      this.previousNode=previous;
      this.edge=edge;
      this.graph=graph;
   }

   public void undo()
   {
      Node currentNode=graph.groupOf( edge.first());
      graph.setGroup( edge, previousNode);
      previousNode=currentNode;
   }

   public void redo()
   {
      undo();
   }
   
   Bundle edge;
   Node previousNode;
   final GraphContext graph;
}
