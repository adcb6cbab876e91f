package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import java.io.File;
import java.nio.file.Path;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension of C/C++ run configurations (registered at cidr.runConfigurationExtension): for the configurations it applies
 * to and is enabled for, it may change a launch's state before the process starts and follow the process once it runs.
 */
public abstract class CidrRunConfigurationExtensionBase {
  public abstract boolean isApplicableFor(@NotNull OCRunConfiguration<?, ?> configuration);

  public abstract boolean isEnabledFor(@NotNull OCRunConfiguration<?, ?> applicableConfiguration,
                                       @NotNull CidrToolEnvironment environment,
                                       @Nullable RunnerSettings runnerSettings);

  public void patchCommandLineState(@NotNull OCRunConfiguration<?, ?> configuration,
                                    @NotNull CidrToolEnvironment environment,
                                    @Nullable File projectHome,
                                    @NotNull CommandLineState state,
                                    @NotNull String runnerId,
                                    @NotNull ConfigurationExtensionContext context) throws ExecutionException {
  }

  /**
   * The debug process of a launch, when the extension makes it instead of the launcher (with the program's command line,
   * environment and the session's console); null leaves it to the launcher.
   */
  public @Nullable XDebugProcess createDebugProcess(@NotNull Project project,
                                                    @NotNull Path file,
                                                    @NotNull GeneralCommandLine commandLine,
                                                    @NotNull CidrToolEnvironment environment,
                                                    @NotNull RunParameters parameters,
                                                    @NotNull XDebugSession session,
                                                    @NotNull TextConsoleBuilder consoleBuilder,
                                                    boolean isEmulatedTerminal) throws ExecutionException {
    return null;
  }

  public void attachToProcess(@NotNull OCRunConfiguration<?, ?> configuration,
                              @NotNull ProcessHandler handler,
                              @NotNull CidrToolEnvironment environment,
                              @NotNull String runnerId,
                              @NotNull ConfigurationExtensionContext context) {
  }
}
