// Stand-in for the host platform: makes the entries of ignored files.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class IgnoredBeanFactory {
  private IgnoredBeanFactory() {}

  /** The folder at the path, with everything under it. */
  public static @NotNull IgnoredFileBean ignoreUnderDirectory(@NotNull String path, @NotNull Project project) {
    return new IgnoredFileBean(path.replace('\\', '/'), true);
  }

  /** The file at the path. */
  public static @NotNull IgnoredFileBean ignoreFile(@NotNull String path, @NotNull Project project) {
    return new IgnoredFileBean(path.replace('\\', '/'), false);
  }
}
