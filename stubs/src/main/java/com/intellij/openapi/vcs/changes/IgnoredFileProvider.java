// Stand-in for the host platform: tells which files version control ignores (registered as ignoredFileProvider; the project
// view marks a file one of them ignores).
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface IgnoredFileProvider {
  ExtensionPointName<IgnoredFileProvider> IGNORE_FILE = ExtensionPointName.create("com.intellij.ignoredFileProvider");

  boolean isIgnoredFile(@NotNull Project project, @NotNull FilePath filePath);

  /** What the provider ignores, as the entries an ignore file gets. */
  @NotNull Set<IgnoredFileDescriptor> getIgnoredFiles(@NotNull Project project);

  @NotNull String getIgnoredGroupDescription();
}
