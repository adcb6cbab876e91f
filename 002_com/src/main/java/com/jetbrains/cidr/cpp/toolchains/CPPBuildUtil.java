package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the command lines of the build tools (compilers, make) of a toolchain's environment.
 */
public final class CPPBuildUtil {
  private CPPBuildUtil() {}

  /** Whether build tools run in a terminal of their own: not here. */
  public static boolean usePty(@NotNull CPPEnvironment environment) {
    return false;
  }

  /**
   * The command line of a tool in the working directory, with the environment variables added to those of this program
   * (or to none), prepared for the environment.
   */
  public static @NotNull GeneralCommandLine buildCommandLine(@NotNull CPPEnvironment environment,
                                                             @NotNull String executable,
                                                             @Nullable Path workingDirectory,
                                                             @NotNull List<String> parameters,
                                                             boolean passParentEnvironment,
                                                             @NotNull Map<String, String> environmentVariables,
                                                             boolean usePty) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine(executable).withParameters(parameters).withEnvironment(environmentVariables);
    if (workingDirectory != null) commandLine.withWorkingDirectory(workingDirectory);
    commandLine.setPassParentEnvironment(passParentEnvironment);
    environment.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD);
    return commandLine;
  }

  /** Build tools report in English, so that the places in their messages are found the same way everywhere. */
  public static void setAdditionalBuildEnvironment(@NotNull GeneralCommandLine commandLine) {
    commandLine.getEnvironment().put("LC_MESSAGES", "C");
  }
}
