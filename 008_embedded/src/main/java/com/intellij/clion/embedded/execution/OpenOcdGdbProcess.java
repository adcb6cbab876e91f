package com.intellij.clion.embedded.execution;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Debugs through OpenOCD: gdb connects once OpenOCD has printed the ready marker that the launcher's last
 * command echoes (after programming and reset), or fails when OpenOCD ends before it.
 */
class OpenOcdGdbProcess extends GdbWithGdbServerProcess {
  static final String READY_MARKER = "(((READY)))";

  private final CountDownLatch myServerDone = new CountDownLatch(1);
  private volatile boolean myReady;
  private final StringBuilder myServerOutput = new StringBuilder();

  OpenOcdGdbProcess(@NotNull RunParameters runParameters,
                    @NotNull CidrRemoteDebugParameters remoteParameters,
                    @NotNull XDebugSession session,
                    @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, remoteParameters, session, consoleBuilder);
  }

  @Override
  public void installServerProcess(@NotNull BaseProcessHandler<?> gdbServerProcess) {
    gdbServerProcess.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        synchronized (myServerOutput) {
          myServerOutput.append(event.getText());
          if (myServerOutput.indexOf(READY_MARKER) >= 0) {
            myReady = true;
            myServerDone.countDown();
          }
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        myServerDone.countDown();
      }
    });
    super.installServerProcess(gdbServerProcess);
  }

  @Override
  protected void warmup() throws ExecutionException {
    try {
      while (!myServerDone.await(100, TimeUnit.MILLISECONDS)) {
        ProgressManager.checkCanceled();
      }
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
    if (!myReady) {
      synchronized (myServerOutput) {
        throw new ExecutionException(EmbeddedBundle.message("openocd.failed.to.start", myServerOutput.toString().trim()));
      }
    }
  }
}
