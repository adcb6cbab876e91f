/*
 * A modal dialog for editing print options. It shows the first component of the option handler's
 * editor. OK commits the edited values into the handler before closing, Reset calls the handler's
 * `resetValues` without closing, and Cancel closes without committing.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PrintOptionsDialog extends DialogWrapper {
  private final OptionHandler myHandler;
  private final JComponent myPanel;

  PrintOptionsDialog(Project project, OptionHandler handler) {
    super(project);
    setTitle(GraphBundle.message("dialog.title.print.graph2"));
    myHandler = handler;
    // Assumes the editor's first child is a `JComponent`; otherwise the cast throws.
    myPanel = (JComponent)myHandler.getEditor().getComponent(0);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }

  @Override
  protected void doOKAction() {
    // The values are committed before the dialog closes, so a caller that sees `showAndGet` return
    // true reads the new values.
    myHandler.commitValues();
    super.doOKAction();
  }

  @Override
  protected Action @NotNull [] createActions() {
    // The buttons appear in this order: OK, Reset, Cancel.
    return new Action[]{getOKAction(), createResetAction(), getCancelAction()};
  }

  private Action createResetAction() {
    return new DialogWrapperAction(ActionsBundle.message("action.Graph.print.reset")) {
      @Override
      protected void doAction(ActionEvent e) {
        myHandler.resetValues();
      }
    };
  }
}
