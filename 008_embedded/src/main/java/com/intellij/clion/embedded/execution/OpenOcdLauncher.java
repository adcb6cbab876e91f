/*
 * Runs OpenOCD for an embedded target in two ways: createProcess starts it once to flash the run
 * file, reset the target and exit, while getGdbServerParameters builds the argument string for a
 * long-running GDB server session. Both ways find the script folder from the server executable's
 * location and pass the board config file with -f. In server mode a program command is added only
 * when the download type calls for it, followed by the configured reset command and, last, an echo
 * of a fixed marker text. createGdbServerProcess and collectAdditionalActions add the OpenOCD
 * debug process and a reset action to the inherited launch flow.
 */
package com.intellij.clion.embedded.execution;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.EmbeddedUsagesCollector;
import com.intellij.clion.embedded.execution.custom.McuActionUtil;
import com.intellij.clion.embedded.execution.ui.EmbeddedMessages;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.execution.gdbserver.Utils;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class OpenOcdLauncher extends GdbServerLauncher {

  OpenOcdLauncher(@NotNull ExecutionEnvironment environment,
                  @NotNull OpenOcdConfiguration configuration,
                  @NotNull CPPToolchains.Toolchain debuggerToolchain) {
    super(environment, configuration, debuggerToolchain);
  }

  @Override
  public @NotNull OpenOcdConfiguration getConfiguration() {
    // The constructor accepts only an OpenOcdConfiguration, so this cast holds as long as the
    // superclass returns the configuration it was given.
    return (OpenOcdConfiguration)super.getConfiguration();
  }

  @Override
  public @NotNull ProcessHandler createProcess(@NotNull CommandLineState state) throws ExecutionException {
    OpenOcdConfiguration configuration = getConfiguration();

    File openocd = new File(configuration.getServerExecutable());
    // The first element of the pair is the binary to flash; the environment part is not used here.
    File runFile = getRunFileAndEnvironment().getFirst();

    // Checked before any command line is built, so a missing binary fails at once with a message
    // naming its path.
    if (!runFile.exists()) {
      throw new ExecutionException(EmbeddedBundle.message("openocd.invalid.run.file", runFile.getPath()));
    }

    // Without a board config file OpenOCD would have no -f target to load, so the launch stops
    // here.
    if (StringUtil.isEmpty(configuration.getBoardConfigFile())) {
      throw new ExecutionException(EmbeddedBundle.message("openocd.board.config.not.defined"));
    }

    File scriptFolder = OpenOcdConfiguration.requireAndReport(getProject(), OpenOcdConfiguration.findOcdScripts(openocd));

    // Tcl treats backslashes as escapes, so separators become forward slashes, e.g. C:\fw\app.elf
    // gives program "C:/fw/app.elf".
    String programCommand = "program \"" + runFile.getAbsolutePath().replace(File.separatorChar, '/') + '\"';

    // All three ports are disabled because this run only flashes and serves no clients; the -c
    // commands run in order, program then reset then shutdown, so the process exits on its own.
    GeneralCommandLine commandLine = new PtyCommandLine()
      .withExePath(openocd.getAbsolutePath())
      .withWorkingDirectory(openocd.getParentFile().toPath())
      .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
      .withParameters("-s", scriptFolder.getAbsolutePath(), "-f", configuration.getBoardConfigFile())
      .withParameters("-c", "tcl_port disabled", "-c", "gdb_port disabled", "-c", "telnet_port disabled")
      .withParameters("-c", programCommand, "-c", "reset", "-c", "shutdown");

    OSProcessHandler handler = new OSProcessHandler(commandLine);

    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // The success notice is shown only for exit code 0; any other exit code shows nothing from
        // this listener.
        if (event.getExitCode() == 0) {
          EmbeddedMessages.showSuccessfulDownloadNotification(getProject());
        }
      }
    });

    return handler;
  }

  @Override
  protected @NotNull String getGdbServerParameters(@NotNull GdbServerRunConfiguration runConfig) throws ExecutionException {
    OpenOcdConfiguration configuration = (OpenOcdConfiguration)runConfig;
    File openocd = new File(runConfig.getServerExecutable());
    File scriptFolder = OpenOcdConfiguration.findOcdScripts(openocd);

    // Locale.ROOT keeps the port numbers plain, e.g. 3333 and never a grouped form such as 3,333,
    // which OpenOCD could not parse.
    String params = String.format(Locale.ROOT,
                                  "-c \"tcl_port disabled\"  -c \"gdb_port %d\"  -c \"telnet_port %d\" -s \"%s\" -f \"%s\"",
                                  configuration.getGdbPort(), configuration.getTelnetPort(), scriptFolder.getAbsolutePath(),
                                  configuration.getBoardConfigFile());

    kotlin.Pair<File, ?> fileAndEnv = getRunFileAndEnvironment();
    File fileToLoad = fileAndEnv.getFirst();
    String path = null;
    // ALWAYS always adds the path; UPDATED_ONLY adds it only when the file differs from the last
    // upload; any other download type leaves path null, so no program command is emitted.
    switch (runConfig.getDownloadType()) {
      case ALWAYS:
        path = fileToLoad.getAbsolutePath();
        break;
      case UPDATED_ONLY:
        boolean downloadNeeded = !Utils.isLatestUploaded(fileToLoad);
        path = downloadNeeded ? fileToLoad.getAbsolutePath() : null;
        break;
    }
    // The path is wrapped in Tcl braces so a path with spaces stays one word.
    if (path != null) {
      String exePathArg = path.replace(File.separatorChar, '/');
      params += String.format(Locale.ROOT, " -c \"program {%s}\"", exePathArg);
    }

    // An empty or blank reset command is skipped, so no empty -c argument reaches OpenOCD.
    String resetCommand = getConfiguration().getResetType().getCommand();
    if (!StringUtil.isEmptyOrSpaces(resetCommand)) {
      params += String.format(Locale.ROOT, " -c \"%s\"", resetCommand);
    }

    // Added last, so the marker is printed only after the program and reset commands that come
    // before it.
    params += " -c \"echo (((READY)))\"";
    return params;
  }

  @Override
  protected @NotNull OpenOcdGdbProcess createGdbServerProcess(@NotNull RunParameters runParameters,
                                                              @NotNull CidrRemoteDebugParameters remoteParameters,
                                                              @NotNull XDebugSession session,
                                                              @NotNull TextConsoleBuilder consoleBuilder)
    throws ExecutionException {
    // The usage event is tagged with the fixed server name "openocd" before the debug process is
    // created.
    EmbeddedUsagesCollector.triggerGdbServerRun(getProject(), "openocd");
    return new OpenOcdGdbProcess(runParameters, remoteParameters, session, consoleBuilder);
  }

  @Override
  protected void collectAdditionalActions(@NotNull CommandLineState state,
                                          @NotNull ProcessHandler handler,
                                          @NotNull ExecutionConsole console,
                                          @NotNull List<? super AnAction> actions) throws ExecutionException {
    super.collectAdditionalActions(state, handler, console, actions);

    // Adds a reset action to the inherited ones; it is given the fixed GDB monitor command
    // "monitor reset halt" and the server's process handler.
    McuActionUtil.addResetMcuAction(actions, handler, "monitor reset halt");
  }
}
