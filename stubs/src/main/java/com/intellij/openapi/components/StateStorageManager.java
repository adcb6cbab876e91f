// Stand-in for the host platform: where a project's settings files are (its .idea folder).
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public record StateStorageManager(@NotNull Path folder) {
  /** The path of a settings file given by its name in the settings folder. */
  public @NotNull Path expandMacro(@NotNull String fileSpec) {
    return folder.resolve(fileSpec);
  }
}
