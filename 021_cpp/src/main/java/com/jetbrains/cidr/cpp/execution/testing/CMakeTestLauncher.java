/*
 * Launches CMake test run configurations, building on the shared test launcher with CMake-specific
 * lookups. The project base directory comes from the project's CMake workspace. The executable,
 * its toolchain environment and the default working directory are each delegated to
 * CMakeRunConfigurationUtil, which receives this launcher itself.
 */
package com.jetbrains.cidr.cpp.execution.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationUtil;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;

import java.io.File;
import java.nio.file.Path;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMakeTestLauncher extends CLionTestLauncher {

  public CMakeTestLauncher(@NotNull ExecutionEnvironment environment,
                           @NotNull CMakeTestRunConfiguration configuration) {
    super(environment, configuration);
  }

  @Nullable
  @Override
  public File getProjectBaseDir() {
    // Converts the workspace's project path from a Path to a File, matching the base launcher's
    // signature.
    return CMakeWorkspace.getInstance(getProject()).getProjectPath().toFile();
  }

  @NotNull
  @Override
  public Pair<File, CPPEnvironment> getRunFileAndEnvironment() throws ExecutionException {
    // The pair holds the file to run and the C++ environment to run it in.
    Pair<File, CPPEnvironment> info = CMakeRunConfigurationUtil.getRunFileAndEnvironment(this);
    return info;
  }

  @Override
  protected @Nullable String getDefaultWorkingDir(@NotNull Path runPath) throws ExecutionException {
    // Ignores runPath; the utility works out the directory from this launcher alone.
    return CMakeRunConfigurationUtil.getDefaultWorkingDir(this);
  }
}
