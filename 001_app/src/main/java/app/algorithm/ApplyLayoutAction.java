package app.algorithm;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import app.overlay.EditableValue;
import app.overlay.ViewHolder;
import app.table.editor.AppContext;

/**
 * This action starts the layout and adds extra interaction with the
 * user.
 */
public class ApplyLayoutAction extends AbstractAction {
  AbstractAlgorithm controller;
  ViewHolder selection;

  /**
   * Creates an action named after the given algorithm.
   */
  public ApplyLayoutAction(ViewHolder selection, AbstractAlgorithm task) {
    super(task.getName());
    controller = task;
    this.selection = selection;
  }

  /**
   * Shows the settings of the algorithm, if it has any, and runs the
   * algorithm on the graph of the current view once they are confirmed.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    controller.setGraph(selection.getView().getLayoutContext());

    // The settings window to propagate properties to the user.
    AppContext table = controller.getSettings();

    // The root is used as dialog owner only if it is a JFrame; otherwise null is passed.
    Component owner = SwingUtilities.getRoot(selection.getView().getComponent());
    JFrame frame = null;

    if (owner instanceof JFrame)
      frame = (JFrame) owner;

    // Read preferences from user.
    if (table == null || table.confirm(frame)) {
      // This runs when there are no settings or the user confirmed them; a cancelled dialog runs
      // nothing.
      EditableValue graph = selection.getView().getLayoutContext();

      // The graph is read from the view again, so it is the current one when the settings are
      // confirmed.
      controller.runSync(graph);
    }
  }
}
