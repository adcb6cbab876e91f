// Stand-in for the host platform: selects in a view what the editor shows, when the view's option is on.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public abstract class AutoScrollFromSourceHandler {
  protected final Project myProject;
  protected final JComponent myComponent;
  protected final Disposable myParentDisposable;

  protected AutoScrollFromSourceHandler(Project project, JComponent view, Disposable parentDisposable) {
    myProject = project;
    myComponent = view;
    myParentDisposable = parentDisposable;
  }

  /** Runs the selections a little after the editor's changes, so quick moves lead to one selection. */
  protected final com.intellij.util.Alarm myAlarm = new com.intellij.util.Alarm();

  protected int getAlarmDelay() {
    return 300;
  }

  protected com.intellij.openapi.application.ModalityState getModalityState() {
    return com.intellij.openapi.application.ModalityState.defaultModalityState();
  }

  protected abstract boolean isAutoScrollEnabled();

  protected abstract void setAutoScrollEnabled(boolean enabled);

  protected abstract void selectElementFromEditor(com.intellij.openapi.fileEditor.FileEditor editor);

  /** Starts hearing the editors (subclasses add what they hear). */
  public void install() {}

  public ToggleAction createToggleAction() {
    return new ToggleAction("Always Select Opened Element") {
      @Override
      public boolean isSelected(AnActionEvent e) {
        return isAutoScrollEnabled();
      }

      @Override
      public void setSelected(AnActionEvent e, boolean state) {
        setAutoScrollEnabled(state);
      }
    };
  }

  public void scrollFromSource() {
    com.intellij.openapi.fileEditor.FileEditor editor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(myProject).getSelectedEditor();
    if (editor != null) selectElementFromEditor(editor);
  }
}
