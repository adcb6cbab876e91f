package com.jetbrains.cidr.lang.workspace;

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the sources of one language of a resolve configuration are compiled: the compiler, its kind, its switches and
 * the folder it runs in.
 */
public interface OCCompilerSettings {
  @Nullable OCCompilerKind getCompilerKind();

  @Nullable File getCompilerExecutable();

  @Nullable File getCompilerWorkingDir();

  @Nullable CidrCompilerSwitches getCompilerSwitches();

  /** What the build system tells of the compiler beside its switches. */
  default @NotNull OCCompilerFeatures getCompilerFeatures() {
    return OCCompilerFeatures.EMPTY;
  }
}
