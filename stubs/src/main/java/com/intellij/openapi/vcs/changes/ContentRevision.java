// Stand-in for the host platform: a file's content at one revision.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public interface ContentRevision {
  /** The text at the revision; null when there is none. */
  @Nullable String getContent() throws IOException;

  @NotNull FilePath getFile();

  @NotNull VcsRevisionNumber getRevisionNumber();
}
