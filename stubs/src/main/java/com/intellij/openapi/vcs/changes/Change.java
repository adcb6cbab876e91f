// Stand-in for the host platform: a change of a file, from its revision before (null: added) to the one after (null: deleted).
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FileStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Change {
  private final ContentRevision myBeforeRevision;
  private final ContentRevision myAfterRevision;
  private final FileStatus myFileStatus;

  public Change(@Nullable ContentRevision beforeRevision, @Nullable ContentRevision afterRevision, @Nullable FileStatus fileStatus) {
    myBeforeRevision = beforeRevision;
    myAfterRevision = afterRevision;
    myFileStatus = fileStatus != null ? fileStatus :
                   beforeRevision == null ? FileStatus.ADDED : afterRevision == null ? FileStatus.DELETED : FileStatus.MODIFIED;
  }

  public @Nullable ContentRevision getBeforeRevision() {
    return myBeforeRevision;
  }

  public @Nullable ContentRevision getAfterRevision() {
    return myAfterRevision;
  }

  public @NotNull FileStatus getFileStatus() {
    return myFileStatus;
  }

  @Override
  public String toString() {
    ContentRevision revision = myAfterRevision != null ? myAfterRevision : myBeforeRevision;
    return myFileStatus + ": " + (revision == null ? "" : revision.getFile().getPath());
  }
}
