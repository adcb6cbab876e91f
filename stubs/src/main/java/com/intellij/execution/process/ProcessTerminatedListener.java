// Stand-in for the host platform.
package com.intellij.execution.process;

/** Prints "Process finished with exit code N" when the process ends. */
public final class ProcessTerminatedListener implements ProcessListener {
  private ProcessTerminatedListener() {}

  public static void attach(ProcessHandler handler) {
    handler.addProcessListener(new ProcessTerminatedListener());
  }

  public static void attach(ProcessHandler handler, com.intellij.openapi.project.Project project) {
    attach(handler);
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    event.getProcessHandler().notifyTextAvailable(
      "\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
  }
}
