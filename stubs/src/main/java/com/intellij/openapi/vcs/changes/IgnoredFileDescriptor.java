// Stand-in for the host platform: an entry of the ignored files: a file, or a folder with what is under it.
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.NotNull;

public interface IgnoredFileDescriptor {
  /** The system-independent path of the file or folder. */
  @NotNull String getPath();

  /** Whether the entry ignores what is under the folder rather than one file. */
  boolean isUnderDirectory();
}
