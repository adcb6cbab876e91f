package com.jetbrains.cidr.lang.workspace;

import com.jetbrains.cidr.lang.OCLanguageKind;

import org.jetbrains.annotations.NotNull;

/**
 * The compiler settings a build system gives the sources of one of its targets in one of its build configurations.
 */
public interface OCResolveConfiguration {
  @NotNull String getName();

  @NotNull OCCompilerSettings getCompilerSettings(@NotNull OCLanguageKind kind);
}
