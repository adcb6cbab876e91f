/*
 * Runs a GDB debug session against a remote target and ties a separately started GDB server
 * process to it. doLoadTarget runs the installer, then has the GDB driver load the expanded symbol
 * file through the expanded remote command, using the path mapping and extra commands.
 * installServerProcess links the two process handlers: server output goes into the session
 * console, the server's exit stops the session, and the session handler's start and end start and
 * stop the server. doStartTarget first runs the warm-up hook under a cancellable background
 * progress indicator, then starts the target as the parent does.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.TaskInfo;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;
import com.jetbrains.cidr.system.SystemUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GdbWithGdbServerProcess extends CidrDebugProcess {
  protected final CidrRemoteDebugParameters myRemoteParameters;
  @Nullable
  private volatile BaseProcessHandler<?> myGdbServerProcess;

  public GdbWithGdbServerProcess(@NotNull RunParameters runParameters,
                                 @NotNull CidrRemoteDebugParameters remoteParameters,
                                 @NotNull XDebugSession session,
                                 @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, session, consoleBuilder);
    myRemoteParameters = remoteParameters;
  }

  @NotNull
  public DebuggerDriver.Inferior doLoadTarget(@NotNull DebuggerDriver driver) throws ExecutionException {
    // Only a GDBDriver is accepted; any other driver fails this cast with ClassCastException.
    GDBDriver gdb = (GDBDriver)driver;

    String symbolFile = myRemoteParameters.expandSymbolFile(getProject());
    File targetFile = new File(symbolFile);

    // The installer runs before GDB is pointed at the target.
    myRunParameters.getInstaller().install();
    DebuggerDriver.Inferior targetFileLoadedInferior = gdb.loadForRemote(
      myRemoteParameters.expandRemoteCommand(getProject()),
      targetFile,
      null,
      myRemoteParameters.driverPathMapping(),
      myRemoteParameters.getAdditionalCommands()
    );
    return targetFileLoadedInferior;
  }

  @Override
  public boolean isDetachDefault() {
    return true;
  }

  public void installServerProcess(@NotNull BaseProcessHandler<?> gdbServerProcess) {
    myGdbServerProcess = gdbServerProcess;
    gdbServerProcess.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // The session is stopped first, then the exit code is printed to the console.
        getSession().stop();
        printlnToConsole("GDB Server stopped, exit code " + event.getExitCode());
      }

      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        // Server output is forwarded with its original output type, so it shows in the session
        // console beside the debugger's own output.
        getProcessHandler().notifyTextAvailable(event.getText(), outputType);
      }
    });

    getProcessHandler().addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Reads the field rather than the parameter, so it stops whichever server handler is
        // currently installed.
        stopGdbServerProcess(myGdbServerProcess);
        // Removes itself so the shutdown runs only once.
        event.getProcessHandler().removeProcessListener(this);
      }

      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        // The server handler's startNotify waits until the session handler has been started.
        gdbServerProcess.startNotify();
      }
    });
  }

  @Override
  protected long doStartTarget(@NotNull DebuggerDriver.Inferior inferior) throws ExecutionException {
    // runProcess returns the lambda's result; a checked ExecutionException cannot leave the
    // lambda, so it is returned as a value and rethrown once the indicator has finished.
    ExecutionException warmupException =
      ProgressManager.getInstance().runProcess(
        () -> {
          try {
            warmup();
          }
          catch (ExecutionException e) {
            return e;
          }
          return null;
        },
        new BackgroundableProcessIndicator(getProject(), new TaskInfo() {
          @NotNull
          @Override
          public String getTitle() {
            return CLionExecutionBundle.message("gdbserver.starting");
          }

          @Override
          public String getCancelText() {
            return null;
          }

          @Override
          public String getCancelTooltipText() {
            return CLionExecutionBundle.message("tooltip.stop.waiting");
          }

          @Override
          public boolean isCancellable() {
            return true;
          }
        }));

    if (warmupException != null) {
      throw warmupException;
    }

    // The target starts only after the warm-up completed without an exception.
    return super.doStartTarget(inferior);
  }

  /**
   * Empty by default; subclasses override it to run work before the target starts, under the
   * progress indicator.
   */
  protected void warmup() throws ExecutionException {
  }

  private static void stopGdbServerProcess(@Nullable BaseProcessHandler<?> gdbServerProcess) {
    // Does nothing when no server was installed or it has already exited.
    if (gdbServerProcess == null || gdbServerProcess.isProcessTerminated()) {
      return;
    }
    try {
      gdbServerProcess.destroyProcess();
      // Waits up to 5000 ms after the destroy request; the finally block then kills the whole
      // process tree even if destroyProcess or waitFor threw.
      gdbServerProcess.waitFor(5000);
    }
    finally {
      SystemUtil.killProcessTree(gdbServerProcess);
    }
  }
}
