// Stand-in for the host platform.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/** A task run with a progress indicator: in the background (Backgroundable) or before the caller goes on (Modal). */
public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  /** Called on the UI thread after run() returned normally. */
  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  /** Called on the UI thread after run() ended, however it ended. */
  public void onFinished() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public Task setTitle(String title) {
    myTitle = title;
    return this;
  }

  public boolean isCancellable() {
    return myCanBeCancelled;
  }

  public boolean isModal() {
    return false;
  }

  public final void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled, Object backgroundOption) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    public Modal(Project project, javax.swing.JComponent parentComponent, String title, boolean canBeCancelled) {
      this(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }
}
