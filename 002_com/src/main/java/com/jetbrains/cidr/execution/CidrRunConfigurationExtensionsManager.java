package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;
import java.io.File;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Hands a C/C++ launch to the registered run configuration extensions that apply to its configuration and are enabled. */
public final class CidrRunConfigurationExtensionsManager {
  private static final ExtensionPointName<CidrRunConfigurationExtensionBase> EP_NAME =
    ExtensionPointName.create("cidr.runConfigurationExtension");
  private static final CidrRunConfigurationExtensionsManager INSTANCE = new CidrRunConfigurationExtensionsManager();

  public static @NotNull CidrRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  private static List<CidrRunConfigurationExtensionBase> enabled(OCRunConfiguration<?, ?> configuration,
                                                                 CidrToolEnvironment environment,
                                                                 @Nullable RunnerSettings runnerSettings) {
    return EP_NAME.getExtensionList().stream()
      .filter(it -> it.isApplicableFor(configuration) && it.isEnabledFor(configuration, environment, runnerSettings))
      .toList();
  }

  public void patchCommandLineState(@NotNull OCRunConfiguration<?, ?> configuration,
                                    @Nullable RunnerSettings runnerSettings,
                                    @NotNull CidrToolEnvironment environment,
                                    @Nullable File projectHome,
                                    @NotNull CommandLineState state,
                                    @NotNull String runnerId,
                                    @NotNull ConfigurationExtensionContext context) throws ExecutionException {
    for (CidrRunConfigurationExtensionBase extension : enabled(configuration, environment, runnerSettings)) {
      extension.patchCommandLineState(configuration, environment, projectHome, state, runnerId, context);
    }
  }

  public void attachExtensionsToProcess(@NotNull OCRunConfiguration<?, ?> configuration,
                                        @NotNull ProcessHandler handler,
                                        @NotNull CidrToolEnvironment environment,
                                        @Nullable RunnerSettings runnerSettings,
                                        @NotNull String runnerId,
                                        @NotNull ConfigurationExtensionContext context) {
    for (CidrRunConfigurationExtensionBase extension : enabled(configuration, environment, runnerSettings)) {
      extension.attachToProcess(configuration, handler, environment, runnerId, context);
    }
  }
}
