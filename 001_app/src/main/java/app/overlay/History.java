package app.overlay;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Command;
import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;

/**
 * The undo support of a graph of the view: it records the nodes and edges created and removed,
 * and the realizers backed up before a change, so that each step can be undone and redone.
 * Steps recorded between beginCompound and endCompound, or between the graph's beginUpdate and
 * endUpdate (its pre and post events), are undone together.
 */
public class History implements GraphListener {
   private final EditableValue graph;
   private final UndoHistory history = new UndoHistory();
   private final Action undoAction;
   private final Action redoAction;
   private List compound;
   private int compoundDepth;
   /** Set while undoing or redoing, so that the graph's own events are not recorded again. */
   private boolean replaying;

   public History(EditableValue graph) {
      this.graph = graph;
      graph.addGraphListener(this);
      undoAction = new AbstractAction("Undo") {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            undo();
            refreshState(History.this);
         }
      };
      undoAction.setEnabled(false);
      redoAction = new RedoAction(this);
   }

   /** Enables the undo and redo actions when there is something to undo or redo. */
   static void refreshState(History h) {
      h.undoAction.setEnabled(h.canUndo());
      h.redoAction.setEnabled(h.canRedo());
   }

   public Action getUndoAction() {
      return undoAction;
   }

   public Action getRedoAction() {
      return redoAction;
   }

   public boolean canUndo() {
      return history.canUndo();
   }

   public boolean canRedo() {
      return history.canRedo();
   }

   public void undo() {
      replaying = true;
      graph.beginUpdate();
      try {
         history.undo();
      } finally {
         graph.endUpdate();
         replaying = false;
      }
      refreshState(this);
   }

   public void redo() {
      replaying = true;
      graph.beginUpdate();
      try {
         history.redo();
      } finally {
         graph.endUpdate();
         replaying = false;
      }
      refreshState(this);
   }

   /** Steps recorded until the matching endCompound form one step. */
   public void beginCompound() {
      if (compoundDepth++ == 0)
         compound = new ArrayList();
   }

   public void endCompound() {
      if (compoundDepth > 0 && --compoundDepth == 0) {
         final List steps = compound;
         compound = null;
         if (!steps.isEmpty())
            record(new UndoableEditBase() {
               public void undo() {
                  for (int i = steps.size() - 1; i >= 0; i--)
                     ((Command) steps.get(i)).undo();
               }

               public void redo() {
                  for (int i = 0; i < steps.size(); i++)
                     ((Command) steps.get(i)).redo();
               }
            });
      }
   }

   void record(Command c) {
      if (replaying)
         return;
      if (compound != null)
         compound.add(c);
      else {
         history.record(c);
         refreshState(this);
      }
   }

   /**
    * Keeps copies of the realizers of the nodes or edges the cursor yields: undo puts the copies
    * back, redo the realizers as they are then.
    */
   public void backupRealizers(PathIterator items) {
      beginCompound();
      try {
         for (items.rewind(); items.hasCurrent(); items.next()) {
            Object o = items.getCurrent();
            if (o instanceof Node) {
               ConnectionEnd r = graph.getRealizer((Node) o);
               ConnectionEnd copy = r.copy();
               copy.setPosition(r.getPosition());
               graph.setRealizer((Node) o, copy);
               record(new ElementMoveEdit(r, copy, true));
            } else if (o instanceof Arc) {
               ConnectorBase r = graph.getRealizer((Arc) o);
               ConnectorBase copy = r.copy();
               copy.setSelected(r.isSelected());
               graph.setRealizer((Arc) o, copy);
               record(new NodeMoveEdit(r, copy, true));
            }
         }
      } finally {
         endCompound();
      }
   }

   public void onGraphEvent(GraphEvent e) {
      Object item = e.getSource();
      switch (e.getType()) {
         case GraphEvent.NODE_CREATED:
            record(new NodeAddEdit(graph, (Node) item));
            break;
         case GraphEvent.NODE_REMOVING:
            // the node's edges go first; they and the node form one step
            if (!replaying)
               beginCompound();
            break;
         case GraphEvent.NODE_REMOVED:
            record(new NodeRemoveEdit(graph, (Node) item));
            if (!replaying)
               endCompound();
            break;
         case GraphEvent.ARC_CREATED:
            record(new EdgeAddEdit(graph, (Arc) item));
            break;
         case GraphEvent.ARC_REMOVED:
            record(new EdgeRemoveEdit(graph, (Arc) item));
            break;
         case GraphEvent.ARC_REVERSED:
            record(new EdgeToggleEdit(graph, (Arc) item));
            break;
         case GraphEvent.PRE_EVENT:
            if (!replaying)
               beginCompound();
            break;
         case GraphEvent.POST_EVENT:
            if (!replaying)
               endCompound();
            break;
         default:
            break;
      }
   }
}
