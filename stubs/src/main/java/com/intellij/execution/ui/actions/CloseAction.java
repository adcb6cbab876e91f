// Stand-in for the host platform: closes a run's content.
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class CloseAction extends DumbAwareAction {
  private final Executor myExecutor;
  private RunContentDescriptor myContentDescriptor;
  private final Project myProject;

  public CloseAction(Executor executor, RunContentDescriptor contentDescriptor, Project project) {
    super("Close");
    myExecutor = executor;
    myContentDescriptor = contentDescriptor;
    myProject = project;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(myContentDescriptor != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (myContentDescriptor == null) return;
    if (myContentDescriptor.getProcessHandler() != null && !myContentDescriptor.getProcessHandler().isProcessTerminated()) {
      myContentDescriptor.getProcessHandler().destroyProcess();
    }
    if (myContentDescriptor.getExecutionConsole() != null) com.intellij.openapi.util.Disposer.dispose(myContentDescriptor.getExecutionConsole());
    myContentDescriptor = null;
  }
}
