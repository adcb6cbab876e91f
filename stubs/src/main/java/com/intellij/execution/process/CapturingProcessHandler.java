// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import java.nio.charset.Charset;

/** Runs a process to its end and collects what it printed. */
public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput output = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    capture();
  }

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    super(process, commandLine, charset);
    capture();
  }

  private void capture() {
    addProcessListener(new ProcessListener() {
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
    startNotify();
    waitFor();
    return output;
  }

  /** Runs the process for at most timeoutMillis; a process still running then is destroyed. */
  public ProcessOutput runProcess(int timeoutMillis) {
    startNotify();
    if (!waitFor(timeoutMillis)) {
      output.setTimeout();
      destroyProcess();
      waitFor();
    }
    return output;
  }
}
