// Stand-in for the host platform: the process handler of a debug session that stops its debugger first.
package org.jetbrains.debugger;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugProcess;

import java.io.OutputStream;

/**
 * Stands for the debugged process in its session: ending it stops the debug process, then destroys or detaches the
 * process; the process's output and end are told to this handler's listeners.
 */
public class ProcessHandlerWrapper extends ProcessHandler {
  private final XDebugProcess debugProcess;
  private final ProcessHandler handler;

  public ProcessHandlerWrapper(XDebugProcess debugProcess, ProcessHandler handler) {
    this.debugProcess = debugProcess;
    this.handler = handler;
    if (handler.isProcessTerminated()) {
      notifyProcessTerminated(handler.getExitCode());
      return;
    }
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        notifyTextAvailable(event.getText(), outputType);
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        notifyProcessTerminated(event.getExitCode());
      }
    });
  }

  @Override
  public void startNotify() {
    super.startNotify();
    handler.startNotify();
  }

  @Override
  protected void destroyProcessImpl() {
    debugProcess.stopAsync().onProcessed(ignored -> handler.destroyProcess());
  }

  @Override
  protected void detachProcessImpl() {
    debugProcess.stopAsync().onProcessed(ignored -> handler.detachProcess());
  }

  @Override
  public boolean detachIsDefault() {
    return handler.detachIsDefault();
  }

  @Override
  public OutputStream getProcessInput() {
    return handler.getProcessInput();
  }
}
