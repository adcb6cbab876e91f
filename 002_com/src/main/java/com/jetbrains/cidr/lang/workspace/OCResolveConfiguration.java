package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compiler settings a build system gives the sources of one of its targets in one of its build configurations.
 */
public interface OCResolveConfiguration {
  @NotNull String getName();

  /** The project whose build system gives the configuration. */
  @NotNull Project getProject();

  @NotNull OCCompilerSettings getCompilerSettings(@NotNull OCLanguageKind kind);

  /** How the file is compiled as a source of that language (its own switches with those of the language). */
  default @NotNull OCCompilerSettings getCompilerSettings(@NotNull OCLanguageKind kind, @NotNull VirtualFile file) {
    return getCompilerSettings(kind);
  }

  /** The language the build system compiles the file as; null when it does not say. */
  default @Nullable OCLanguageKind getDeclaredLanguageKind(@NotNull VirtualFile file) {
    return null;
  }

  /** Tells the configuration apart from the others of the project. */
  default @NotNull String getUniqueId() {
    return getName();
  }
}
