// Stand-in for the host platform.
package com.intellij.task;

/** The plain results of a task run. */
public final class TaskRunnerResults {
  public static final ProjectTaskRunner.Result SUCCESS = result(false, false);
  public static final ProjectTaskRunner.Result FAILURE = result(false, true);
  public static final ProjectTaskRunner.Result ABORTED = result(true, false);

  private TaskRunnerResults() {}

  private static ProjectTaskRunner.Result result(boolean aborted, boolean errors) {
    return new ProjectTaskRunner.Result() {
      @Override public boolean isAborted() { return aborted; }
      @Override public boolean hasErrors() { return errors; }
    };
  }
}
