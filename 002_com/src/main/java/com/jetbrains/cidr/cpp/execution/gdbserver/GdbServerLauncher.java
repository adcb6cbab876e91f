/*
 * Starts a GDB server process from the run configuration and attaches a GDB debug process to it.
 * startDebugProcess builds the server command line from the executable, macro-expanded parameters,
 * environment variables and working directory, and starts the server. It then obtains the debugger
 * process from the parent launcher and hands it the server's process handler. If the debugger side
 * cannot be created, the server process is destroyed. createDebugProcess checks the toolchain,
 * lets run-configuration extensions patch the command line state, and builds remote parameters
 * from the configuration's remote string and the canonical executable path. Protected hooks let
 * subclasses change the driver configuration, remote parameters, extra commands, symbol
 * preparation and server parameters.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ElevationService;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.util.ProgramParametersUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtilRt;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.io.BaseOutputReader;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundLauncher;
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration;
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteExecutionHelperKt;
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteRunConfigurationKt;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.CidrCoroutineHelper;
import com.jetbrains.cidr.execution.CidrLauncher;
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionsManager;
import com.jetbrains.cidr.execution.ConfigurationExtensionContext;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.TrivialRunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GdbServerLauncher extends CidrCompoundLauncher {
  /**
   * Toolchain that is validated in checkDebuggerToolchain and passed to the default GDB driver
   * configuration.
   */
  @NotNull private final CPPToolchains.Toolchain myDebuggerToolchain;

  public GdbServerLauncher(@NotNull ExecutionEnvironment executionEnvironment,
                           @NotNull GdbServerRunConfiguration runConfiguration,
                           @NotNull CPPToolchains.Toolchain debuggerToolchain) {
    super(executionEnvironment, runConfiguration);
    myDebuggerToolchain = debuggerToolchain;
  }

  @NotNull
  @Override
  public GdbServerRunConfiguration getConfiguration() {
    // The cast holds because the constructor only accepts a GdbServerRunConfiguration.
    return (GdbServerRunConfiguration)super.getConfiguration();
  }

  @NotNull
  @Override
  public final GdbWithGdbServerProcess createDebugProcess(@NotNull final CommandLineState state, @NotNull final XDebugSession session)
    throws ExecutionException {
    // Runs first, so an unusable toolchain fails with its problem text before any console or
    // extension state is touched.
    checkDebuggerToolchain();

    Pair<File, CPPEnvironment> runFileAndEnvironment = getRunFileAndEnvironment();

    CidrRunConfigurationExtensionsManager runConfigurationExtensionsManager = CidrRunConfigurationExtensionsManager.getInstance();
    RunnerSettings runnerSettings = getExecutionEnvironment().getRunnerSettings();
    ProgramRunner<?> runner = getExecutionEnvironment().getRunner();
    String runnerId = runner.getRunnerId();
    ConfigurationExtensionContext configurationExtensionContext = new ConfigurationExtensionContext();

    File workingDirFile = getProjectBaseDir();

    CPPEnvironment environment = runFileAndEnvironment.getSecond();
    // The console builder is set before extensions patch the state, and the builder passed to the
    // debug process is read back from the state after patching.
    state.setConsoleBuilder(createConsoleBuilder(state, environment, workingDirFile, false));

    GdbServerRunConfiguration runConfiguration = getConfiguration();
    runConfigurationExtensionsManager.patchCommandLineState(
      runConfiguration, runnerSettings, environment, workingDirFile, state, runnerId, configurationExtensionContext);

    String gdbRemote = runConfiguration.getGdbRemoteString();
    final DebuggerDriverConfiguration driverConfiguration = createDriverConfiguration(environment);
    final GdbWithGdbServerProcess myDebugProcess;
    try {
      // The canonical path resolves relative segments and links, and it can throw IOException,
      // which is wrapped into an ExecutionException below.
      String executable = runFileAndEnvironment.getFirst().getCanonicalPath();
      final File symbolFile = new File(executable);
      final List<String> additionalCommands = getAdditionalCommands(symbolFile);
      final CidrRemoteDebugParameters remoteParameters = createRemoteParameters(gdbRemote, executable, additionalCommands, environment);

      // The run parameters carry the driver configuration together with an installer built from an
      // empty command line.
      final TrivialRunParameters runParameters = new TrivialRunParameters(driverConfiguration, driverConfiguration.createInstaller(
        new GeneralCommandLine()));

      // The debug process is built inside CidrCoroutineHelper.runOnEDT; the lambda returns the
      // process, which becomes the result of the call.
      myDebugProcess = CidrCoroutineHelper.runOnEDT(() ->
                                                      createGdbServerProcess(runParameters, remoteParameters, session, state.getConsoleBuilder()));
      CidrLauncher.configProcessHandler(myDebugProcess.getProcessHandler(), false, true, getProject());

      // Extensions are attached to the same handler that was configured just above, using the
      // context object that was filled during patching.
      runConfigurationExtensionsManager.attachExtensionsToProcess(getConfiguration(), myDebugProcess.getProcessHandler(), environment,
                                                                  runnerSettings, runnerId, configurationExtensionContext);
      // Reached only when every earlier step has succeeded, so a failed launch never marks the
      // symbol file.
      Utils.markDownloaded(symbolFile);
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
    return myDebugProcess;
  }

  protected void checkDebuggerToolchain() throws ExecutionException {
    final String problemString = CLionRemoteRunConfigurationKt.getToolchainDebuggerProblemString(myDebuggerToolchain, true, false);
    // A null or empty problem string means the toolchain is acceptable.
    if (StringUtil.isNotEmpty(problemString)) throw new ExecutionException(problemString);
  }

  @NotNull
  protected DebuggerDriverConfiguration createDriverConfiguration(@NotNull CPPEnvironment environment) throws ExecutionException {
    // Default driver: GDB for the project with the debugger toolchain; the environment argument is
    // unused here, so overrides may use it.
    return new CLionGDBDriverConfiguration(getProject(), myDebuggerToolchain);
  }

  @NotNull
  protected CidrRemoteDebugParameters createRemoteParameters(@NotNull String gdbRemote,
                                                             @NotNull String executable,
                                                             @NotNull List<String> additionalCommands,
                                                             @NotNull CPPEnvironment environment) {
    // Path mappings come from the toolchain environment, and the warm-up delay in milliseconds
    // comes from the run configuration.
    return new CidrRemoteDebugParameters(gdbRemote, executable, "", CLionRemoteExecutionHelperKt.getPathMappings(environment),
                                         getConfiguration().getWarmUpMs(),
                                         additionalCommands);
  }

  @NotNull
  protected GdbWithGdbServerProcess createGdbServerProcess(@NotNull RunParameters runParameters,
                                                           @NotNull CidrRemoteDebugParameters remoteParameters,
                                                           @NotNull XDebugSession session, @NotNull TextConsoleBuilder consoleBuilder)
    throws ExecutionException {
    return new GdbWithGdbServerProcess(runParameters, remoteParameters, session, consoleBuilder);
  }

  @NotNull
  @Override
  public final CidrDebugProcess startDebugProcess(@NotNull CommandLineState state, @NotNull XDebugSession session)
    throws ExecutionException {

    // This path is absolute, not canonical, unlike the path that createDebugProcess passes on as
    // the executable.
    String executable = getRunFileAndEnvironment().getFirst().getAbsolutePath();
    prepareSymbolFile(executable, getConfiguration());
    // Macros and path variables in the configured server path are expanded without a module
    // context.
    String serverExecutable = ProgramParametersUtil.expandPathAndMacros(getConfiguration().getServerExecutable(), null, getProject());
    String workingDirectory = getWorkingDirectory(session, serverExecutable);

    final GeneralCommandLine gdbServerCommandLine = new GeneralCommandLine(serverExecutable).withWorkDirectory(workingDirectory);
    // A null parameter string becomes "", which yields no arguments; otherwise quoted tokens such
    // as "a b" stay one argument.
    ParametersListUtil.parse(
      ProgramParametersUtil.expandPathAndMacros(Objects.toString(getGdbServerParameters(getConfiguration()), ""), null, session.getProject()))
      .forEach(gdbServerCommandLine::addParameter);
    // Configuration variables are added on top of the command line's environment map, and entries
    // with the same name are replaced.
    gdbServerCommandLine.getEnvironment().putAll(getConfiguration().getEnvs());

    // The server is started before the debugger process is created.
    final BaseProcessHandler<?> gdbServerHandler = createGdbServerProcess(gdbServerCommandLine);
    final GdbWithGdbServerProcess createdProcess;
    try {
      createdProcess = (GdbWithGdbServerProcess)super.startDebugProcess(state, session);
    }
    catch (ExecutionException | RuntimeException e) {
      gdbServerHandler.getProcess().destroy();
      throw e;
    }
    // The debugger process takes over the server handler only after it was created successfully.
    createdProcess.installServerProcess(gdbServerHandler);
    return createdProcess;
  }

  @Nullable
  protected String getWorkingDirectory(@NotNull XDebugSession session, String serverExecutable) {
    // An empty or blank configured working directory falls back to the server's folder: for
    // "/opt/tools/gdbserver" it becomes "/opt/tools".
    String result = ProgramParametersUtil.getWorkingDir(getConfiguration(), session.getProject(), null);
    if (StringUtil.isEmptyOrSpaces(result)) {
      // Fall back to the server binary's parent folder
      result = StringUtil.nullize(PathUtilRt.getParentPath(serverExecutable));
    }

    return result;
  }

  @Nullable
  protected String getGdbServerParameters(@NotNull GdbServerRunConfiguration configuration) throws ExecutionException {
    // Default: the configuration's program parameters are the server's arguments; overrides may
    // compute them differently and may throw.
    return configuration.getProgramParameters();
  }

  @NotNull
  protected List<String> getAdditionalCommands(@NotNull File symbolFile) {
    // Default adds no extra debugger commands for the symbol file.
    return Collections.emptyList();
  }

  /**
   * Default does nothing; it is called with the absolute executable path before the server starts.
   */
  protected void prepareSymbolFile(@NotNull String symbolFile,
                                   @NotNull GdbServerRunConfiguration configuration) throws ExecutionException {
  }

  protected BaseProcessHandler<?> createGdbServerProcess(@NotNull GeneralCommandLine gdbServerCommandLine) throws ExecutionException {
    final Process process;
    // Elevated runs go through ElevationService; otherwise the server runs in a pseudo-terminal.
    if (getConfiguration().isElevated()) {
      final ElevationService elevationService = ElevationService.getInstance();
      process = elevationService.createProcess(gdbServerCommandLine);
    }
    else {
      process = new PtyCommandLine(gdbServerCommandLine).createProcess();
    }

    // The handler is labelled with the full command line string and decodes output with the
    // command line's charset.
    return new OSProcessHandler(process, gdbServerCommandLine.getCommandLineString(), gdbServerCommandLine.getCharset()) {
      @Override
      public boolean isSilentlyDestroyOnClose() {
        return true;
      }

      @Override
      @NotNull
      protected BaseOutputReader.Options readerOptions() {
        // Output is read with blocking reads rather than polling.
        return BaseOutputReader.Options.BLOCKING;
      }
    };
  }

  protected boolean haveToBeDownloaded(@NotNull DownloadType downloadType,
                                       @NotNull File symbolFile) {
    // ALWAYS always downloads; UPDATED_ONLY downloads only when Utils reports the file is not the
    // latest upload; any other type never downloads.
    return downloadType == DownloadType.ALWAYS ||
           (downloadType == DownloadType.UPDATED_ONLY && !Utils.isLatestUploaded(symbolFile));
  }
}
