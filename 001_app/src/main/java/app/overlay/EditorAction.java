package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.graph.Node;
import app.graph.group.GraphContext;

/**
 * The base of the actions on the graph of a view: they work on the view they were made with, or,
 * made without one, on the view the action event comes from (the view or a component in it).
 */
public abstract class EditorAction extends AbstractAction {
   private final Coordinate view;

   protected EditorAction(String name, Coordinate view) {
      super(name);
      this.view = view;
   }

   /** The view the action works on, or null when there is none. */
   protected Coordinate getPanel(ActionEvent e) {
      return ViewLookup.find(e, view);
   }

   /** The group structure of the graph, or null when it has none. */
   protected GraphContext getContext(EditableValue graph) {
      return GraphContext.of(graph);
   }

   /** Called on a node before the action changes it; a subclass adds its own step. */
   protected void prepareNode(Node node, EditableValue graph) {
   }

   /** Called on a node after the action changed it. */
   protected void finishNode(Node node, EditableValue graph) {
   }

   /** Whether the nodes selected before the action are selected again after it. */
   protected boolean isSelecting() {
      return true;
   }
}
