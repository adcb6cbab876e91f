// Stand-in for the host platform: a scan of a project's files for the file indexes. The host keeps no file indexes (its searches
// read the files when asked), so a queued scan has nothing to bring up to date.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class UnindexedFilesScanner {
  public UnindexedFilesScanner(@NotNull Project project, @NotNull String reason, boolean hideProgressInSmartMode) {
  }

  public void queue() {
  }
}
