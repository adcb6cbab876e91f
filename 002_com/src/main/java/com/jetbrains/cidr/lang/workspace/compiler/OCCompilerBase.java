package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** A compiler's executable, the folder it runs in, its environment and the pool of its probe files. */
public abstract class OCCompilerBase {
  protected final @NotNull File myExecutable;
  protected final @NotNull File myWorkingDirectory;
  protected final @NotNull CidrToolEnvironment myEnvironment;
  protected final @NotNull BaseTempFilesPool myTempFilesPool;

  protected OCCompilerBase(@NotNull File executable,
                           @NotNull File workingDirectory,
                           @NotNull CidrToolEnvironment environment,
                           @NotNull BaseTempFilesPool tempFilesPool) {
    myExecutable = executable;
    myWorkingDirectory = workingDirectory;
    myEnvironment = environment;
    myTempFilesPool = tempFilesPool;
  }
}
