package com.jetbrains.cidr.cpp.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;

import java.io.File;
import java.nio.file.Path;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the program of a CMake application (run or debug): the product file of its executable target in the profile of
 * the execution target, in that profile's toolchain environment.
 */
public class CMakeLauncher extends CLionLauncher {
  public CMakeLauncher(@NotNull ExecutionEnvironment environment, @NotNull CMakeAppRunConfiguration configuration) {
    super(environment, configuration);
  }

  @Override
  public @Nullable File getProjectBaseDir() {
    return CMakeWorkspace.getInstance(getProject()).getProjectPath().toFile();
  }

  @Override
  public @NotNull Pair<File, CPPEnvironment> getRunFileAndEnvironment() throws ExecutionException {
    return CMakeRunConfigurationUtil.getRunFileAndEnvironment(this);
  }

  @Override
  protected @Nullable String getDefaultWorkingDir(@NotNull Path runPath) throws ExecutionException {
    return CMakeRunConfigurationUtil.getDefaultWorkingDir(this);
  }
}
