// Stand-in for the host platform.
package com.intellij.execution.process;

import java.util.EventObject;

/** What a process handler tells its listeners: the text it printed or the exit code it ended with. */
public class ProcessEvent extends EventObject {
  private final String text;
  private final int exitCode;

  public ProcessEvent(ProcessHandler source) {
    this(source, null, 0);
  }

  public ProcessEvent(ProcessHandler source, String text) {
    this(source, text, 0);
  }

  public ProcessEvent(ProcessHandler source, int exitCode) {
    this(source, null, exitCode);
  }

  private ProcessEvent(ProcessHandler source, String text, int exitCode) {
    super(source);
    this.text = text;
    this.exitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() {
    return (ProcessHandler)getSource();
  }

  public String getText() {
    return text;
  }

  public int getExitCode() {
    return exitCode;
  }
}
