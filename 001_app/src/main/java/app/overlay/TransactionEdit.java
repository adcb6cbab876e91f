/*
 * Undoable edit whose undo opens a graph edit with beginEdit and whose redo closes it with
 * endEdit.
 */
package app.overlay;

import app.graph.Graph;

class TransactionEdit
   extends UndoableEditBase
{
   TransactionEdit( Graph gr)
   {
      graph=gr;
   }

   public void undo()
   {
      graph.beginEdit();
   }

   public void redo()
   {
      graph.endEdit();
   }

   private Graph graph;
}
