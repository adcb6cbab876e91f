/*
 * Adapts the generic GDB server launcher for a user-defined server. It supplies
 * CustomGdbServerProcess as the debug process, decides which GDB commands load the binary, logs
 * usage under the server executable path, and adds a reset action that uses the configured reset
 * command. getAdditionalCommands places the -target-download MI command between optional reset
 * console commands, according to the reset type.
 */
package com.intellij.clion.embedded.execution.custom;

import com.intellij.clion.embedded.EmbeddedUsagesCollector;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CustomGdbServerLauncher extends GdbServerLauncher {
  /**
   * GDB/MI command that loads the program onto the target; it also serves as the download step in
   * getAdditionalCommands.
   */
  public static final String DOWNLOAD_CMD = "-target-download";

  public CustomGdbServerLauncher(@NotNull ExecutionEnvironment executionEnvironment,
                                 @NotNull CustomGdbServerRunConfiguration runConfiguration,
                                 @NotNull CPPToolchains.Toolchain debuggerToolchain) {
    super(executionEnvironment, runConfiguration, debuggerToolchain);
  }

  @Override
  protected @NotNull GdbWithGdbServerProcess createGdbServerProcess(@NotNull RunParameters parameters,
                                                                    @NotNull CidrRemoteDebugParameters debugParameters,
                                                                    @NotNull XDebugSession session,
                                                                    @NotNull TextConsoleBuilder consoleBuilder)
    throws ExecutionException {
    return new CustomGdbServerProcess(parameters, debugParameters, session, consoleBuilder);
  }

  @Override
  protected @NotNull List<String> getAdditionalCommands(@NotNull File symbolFile) {
    CustomGdbServerRunConfiguration configuration = (CustomGdbServerRunConfiguration)getConfiguration();

    // When the inherited check says no download is needed, the empty list at the end is returned
    // and nothing is loaded or reset.
    if (haveToBeDownloaded(configuration.getDownloadType(), symbolFile)) {
      String resetCommand = configuration.getResetCommand();
      TargetResetType resetType = configuration.getResetType();

      // The reset is used only if a command is set and the type is not NEVER; otherwise the
      // download runs alone as a single-item list.
      if (StringUtil.isNotEmpty(resetCommand) && resetType != TargetResetType.NEVER) {
        List<String> commands = new ArrayList<>();

        // The reset text is wrapped once as a GDB console command, so the same string can be
        // placed before and after the download.
        String consoleCommand = GDBDriver.createConsoleCommand(resetCommand);

        // Traced by type: BEFORE_DOWNLOAD gives [reset, -target-download], AFTER_DOWNLOAD gives
        // [-target-download, reset], BOTH_TIMES gives [reset, -target-download, reset].
        if (resetType == TargetResetType.BEFORE_DOWNLOAD || resetType == TargetResetType.BOTH_TIMES) {
          commands.add(consoleCommand);
        }

        commands.add(DOWNLOAD_CMD);

        if (resetType == TargetResetType.AFTER_DOWNLOAD || resetType == TargetResetType.BOTH_TIMES) {
          commands.add(consoleCommand);
        }

        return commands;
      }

      return Collections.singletonList(DOWNLOAD_CMD);
    }

    return Collections.emptyList();
  }

  @Override
  protected BaseProcessHandler<?> createGdbServerProcess(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    // Usage is logged with the executable path of the server command line before creation is
    // handed to the superclass.
    EmbeddedUsagesCollector.triggerGdbServerRun(getProject(), commandLine.getExePath());
    return super.createGdbServerProcess(commandLine);
  }

  @Override
  protected void collectAdditionalActions(@NotNull CommandLineState state,
                                          @NotNull ProcessHandler handler,
                                          @NotNull ExecutionConsole console,
                                          @NotNull List<? super AnAction> actions) throws ExecutionException {
    super.collectAdditionalActions(state, handler, console, actions);

    // The configured reset command is trimmed of surrounding whitespace before it is passed to the
    // reset action.
    String resetCommand = ((CustomGdbServerRunConfiguration)getConfiguration()).getResetCommand().trim();

    McuActionUtil.addResetMcuAction(actions, handler, resetCommand);
  }
}
