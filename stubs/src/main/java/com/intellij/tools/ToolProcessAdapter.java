// Stand-in for the host platform.
package com.intellij.tools;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/**
 * Ends a tool's run: says that the tool completed, with its exit code (the host's status bar message, here in the log).
 * The files the tool wrote need no refresh: the host reads files from disk each time.
 */
public class ToolProcessAdapter implements ProcessListener {
  private static final Logger LOG = Logger.getInstance(ToolProcessAdapter.class);
  private final Project project;
  private final boolean synchronizeAfterRun;
  private final String name;

  public ToolProcessAdapter(Project project, boolean synchronizeAfterRun, String name) {
    this.project = project;
    this.synchronizeAfterRun = synchronizeAfterRun;
    this.name = name;
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    LOG.info(name + " completed with exit code " + event.getExitCode() + " in " + project.getName());
  }
}
