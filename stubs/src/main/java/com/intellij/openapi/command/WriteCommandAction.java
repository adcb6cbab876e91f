// Stand-in for the host platform.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;

/** A write action run as a named command (an undoable step). */
public final class WriteCommandAction {
  private WriteCommandAction() {}

  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new Builder(project, null);
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    WriteAction.runAndWait(runnable::run);
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    WriteAction.runAndWait(runnable::run);
  }

  public static <T> T runWriteCommandAction(Project project, com.intellij.openapi.util.Computable<T> computable) {
    return WriteAction.computeAndWait(computable::compute);
  }

  public static <T, E extends Throwable> T runWriteCommandAction(Project project, ThrowableComputable<T, E> computable) throws E {
    return WriteAction.computeAndWait(computable);
  }

  /** The command's name and group, then the code it runs. */
  public static final class Builder {
    private final Project myProject;
    private final String myName;

    Builder(Project project, String name) {
      myProject = project;
      myName = name;
    }

    public Builder withName(String name) {
      return new Builder(myProject, name);
    }

    public Builder withGroupId(String groupId) {
      return this;
    }

    public Builder withGlobalUndo() {
      return this;
    }

    public Builder shouldRecordActionForActiveDocument(boolean value) {
      return this;
    }

    public Builder withUndoConfirmationPolicy(Object policy) {
      return this;
    }

    public <E extends Throwable> void run(ReadAction.ThrowableRunnable<E> action) throws E {
      WriteAction.runAndWait(action);
    }

    public <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
      return WriteAction.computeAndWait(action);
    }
  }
}
