package com.jetbrains.cidr.cpp.execution;

import com.intellij.cidr.debugger.profiles.CidrDebugProfile;
import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.execution.CidrConsoleBuilder;
import com.jetbrains.cidr.execution.CidrLauncher;
import com.jetbrains.cidr.execution.CidrProgramParameters;
import com.jetbrains.cidr.execution.CidrProgramParametersConfigurator;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;
import java.nio.file.Path;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Launches the program of a C/C++ run configuration in its toolchain's environment: the configuration's arguments,
 * working directory and environment variables on the command line, its output in a console that links the project's
 * files.
 */
public abstract class CLionLauncher extends CidrLauncher implements CLionDebugProfileAwareLauncher {
  private final @NotNull ExecutionEnvironment myExecutionEnvironment;
  private final @NotNull RunConfiguration myConfiguration;
  protected @Nullable CidrDebugProfile<?> myDebugProfile;

  public CLionLauncher(@NotNull ExecutionEnvironment executionEnvironment, @NotNull RunConfiguration configuration) {
    myExecutionEnvironment = executionEnvironment;
    myConfiguration = configuration;
  }

  public @NotNull ExecutionEnvironment getExecutionEnvironment() {
    return myExecutionEnvironment;
  }

  public @NotNull RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  @Override
  public @NotNull Project getProject() {
    return myConfiguration.getProject();
  }

  /** The program to run and the environment it runs in. */
  public abstract @NotNull Pair<File, CPPEnvironment> getRunFileAndEnvironment() throws ExecutionException;

  /** The project's folder. */
  public @Nullable File getProjectBaseDir() {
    String basePath = getProject().getBasePath();
    return basePath != null ? new File(basePath) : null;
  }

  /** The working directory of a program whose folder cannot serve; null leaves it to the configuration's default. */
  protected @Nullable String getDefaultWorkingDir(@NotNull Path runPath) throws ExecutionException {
    return null;
  }

  @Override
  public void setDebugProfile(@Nullable CidrDebugProfile<?> debugProfile) {
    myDebugProfile = debugProfile;
  }

  public @Nullable CidrDebugProfile<?> getDebugProfile() {
    return myDebugProfile;
  }

  /** Whether the program runs in a terminal of its own. */
  public boolean usePty() {
    return false;
  }

  /** Whether the colours the program prints are shown. */
  public boolean parseColors() {
    return true;
  }

  /** Whether the console emulates a terminal for the program. */
  public boolean emulateTerminal(@NotNull CPPEnvironment environment, boolean isDebugMode) {
    return false;
  }

  /** The command line of the program: the configuration's parameters put on it, prepared for the environment. */
  protected @NotNull GeneralCommandLine createCommandLine(@NotNull CommandLineState state,
                                                         @NotNull File runFile,
                                                         @NotNull CPPEnvironment environment,
                                                         boolean usePty,
                                                         boolean emulateTerminal) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine(runFile.getPath());
    CidrProgramParameters parameters = new CidrProgramParameters();
    if (myConfiguration instanceof CommonProgramRunConfigurationParameters configuration) {
      getParametersConfigurator(runFile.toPath()).configureConfiguration(parameters, configuration);
    }
    new CLionCommandLineConfigurator(runFile.toPath(), environment, getProject(), parameters).configureCommandLine(commandLine);
    environment.prepare(commandLine, CidrToolEnvironment.PrepareFor.RUN);
    return commandLine;
  }

  protected @NotNull CidrProgramParametersConfigurator getParametersConfigurator(@NotNull Path runPath) {
    return new CLionLauncherGetParametersConfiguratorClosure(runPath, this);
  }

  protected @NotNull TextConsoleBuilder createConsoleBuilder(@NotNull CommandLineState state,
                                                             @NotNull CidrToolEnvironment environment,
                                                             @Nullable File projectBaseDir,
                                                             boolean emulateTerminal) {
    return new CidrConsoleBuilder(getProject(), environment, projectBaseDir != null ? projectBaseDir.toPath() : null);
  }

  /**
   * A handler of the command line's process on the environment's machine: in a terminal of its own, as root, with the
   * run or debug environment set up, as asked; an emulated terminal gets a terminal too.
   */
  protected @NotNull BaseProcessHandler<?> createProcessHandler(@NotNull CPPEnvironment environment,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               boolean usePty,
                                                               boolean elevated,
                                                               boolean setupRunDebugEnv,
                                                               boolean emulateTerminal) throws ExecutionException {
    return environment.getHostMachine().createProcessBuilder()
      .withColoredOutput(parseColors())
      .withPty(usePty || emulateTerminal)
      .withElevated(elevated)
      .withRunDebugEnvSetup(setupRunDebugEnv)
      .build(commandLine);
  }

  @Override
  protected @NotNull ProcessHandler createProcess(@NotNull CommandLineState state) throws ExecutionException {
    Pair<File, CPPEnvironment> runFileAndEnvironment = getRunFileAndEnvironment();
    CPPEnvironment environment = runFileAndEnvironment.getSecond();
    boolean usePty = usePty();
    boolean emulateTerminal = emulateTerminal(environment, false);
    GeneralCommandLine commandLine = createCommandLine(state, runFileAndEnvironment.getFirst(), environment, usePty, emulateTerminal);
    state.setConsoleBuilder(createConsoleBuilder(state, environment, getProjectBaseDir(), emulateTerminal));
    ProcessHandler handler = environment.getHostMachine().createProcessBuilder()
      .withColoredOutput(parseColors())
      .withPty(usePty)
      .build(commandLine);
    configProcessHandler(handler, false, usePty, getProject());
    return handler;
  }

  @Override
  protected @NotNull XDebugProcess createDebugProcess(@NotNull CommandLineState state, @NotNull XDebugSession session)
    throws ExecutionException {
    return CLionLauncherCreateDebugProcessClosure.createDebugProcess(this, state, session);
  }
}
