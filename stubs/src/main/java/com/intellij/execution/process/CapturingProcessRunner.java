// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Runs a process handler to its end and collects what the process printed. */
public class CapturingProcessRunner {
  private final ProcessHandler handler;
  private final ProcessOutput output = new ProcessOutput();

  public CapturingProcessRunner(ProcessHandler handler) {
    this.handler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        output.setExitCode(event.getExitCode());
      }
    });
  }

  public ProcessOutput runProcess() {
    handler.startNotify();
    handler.waitFor();
    return output;
  }
}
