// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import java.nio.charset.Charset;

/** A process handler that ends its process with its whole tree. */
public class KillableProcessHandler extends OSProcessHandler {
  public KillableProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  public KillableProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /** Ends the process and its children at once (SIGKILL). */
  public void killProcess() {
    myProcess.descendants().forEach(ProcessHandle::destroyForcibly);
    myProcess.destroyForcibly();
  }

  @Override
  protected void destroyProcessImpl() {
    OSProcessUtil.killProcessTree(myProcess);
  }
}
