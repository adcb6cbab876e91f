/*
 * Launcher for compound run configurations that hands base-directory, run-file and
 * working-directory lookups to the context of the configuration's build target. Each override
 * reads getConfiguration().getContext() afresh. When it is null, the project base dir falls back
 * to the superclass, the working dir is null, and resolving the run file fails with an
 * ExecutionException.
 */
package com.jetbrains.cidr.cpp.execution.compound;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.CLionLauncher;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil;

import java.io.File;
import java.nio.file.Path;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CidrCompoundLauncher extends CLionLauncher {

  public CidrCompoundLauncher(@NotNull ExecutionEnvironment executionEnvironment,
                              @NotNull CidrCompoundRunConfiguration configuration) {
    super(executionEnvironment, configuration);
  }

  @Override
  public @NotNull CidrCompoundRunConfiguration getConfiguration() {
    // The cast holds because the constructor only accepts a CidrCompoundRunConfiguration.
    return (CidrCompoundRunConfiguration)super.getConfiguration();
  }

  @Override
  public @Nullable File getProjectBaseDir() {
    CidrCompoundConfigurationContext context = getConfiguration().getContext();
    return context != null ? context.getProjectBaseDir(getProject(), this) : super.getProjectBaseDir();
  }

  @Override
  public @NotNull Pair<File, CPPEnvironment> getRunFileAndEnvironment() throws ExecutionException {
    CidrCompoundConfigurationContext context = getConfiguration().getContext();
    if (context != null) {
      return context.getRunFileAndEnvironment(this);
    }
    // Without a context there is no way to find an executable, so the error names the target when
    // one is set.
    CidrBuildTarget<?> target = CidrRunConfigurationUtil.getTarget(getConfiguration());
    String errorMessage = target != null
                          ? CLionExecutionBundle.message("build.target.is.not.supported.target.name", target.getName())
                          : CLionExecutionBundle.message("build.target.is.not.supported");
    throw new ExecutionException(errorMessage);
  }

  @Override
  protected @Nullable String getDefaultWorkingDir(@NotNull Path runPath) throws ExecutionException {
    CidrCompoundConfigurationContext context = getConfiguration().getContext();
    // Without a context, no default working directory is offered.
    return context != null ? context.getDefaultWorkingDir(this, runPath) : null;
  }
}
