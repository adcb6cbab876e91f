package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;
import java.io.File;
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

  public void attachToProcess(@NotNull OCRunConfiguration<?, ?> configuration,
                              @NotNull ProcessHandler handler,
                              @NotNull CidrToolEnvironment environment,
                              @NotNull String runnerId,
                              @NotNull ConfigurationExtensionContext context) {
  }
}
