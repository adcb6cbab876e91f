package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source file's change while the server changed the object meanwhile: from the base the user started from to the user's text,
 * with the server's text beside them.
 */
public class DbConflictChange extends Change {
  private final ContentRevision myServerRevision;

  public DbConflictChange(@NotNull ContentRevision baseRevision, @NotNull ContentRevision localRevision,
                          @Nullable ContentRevision serverRevision, @Nullable FileStatus status) {
    super(baseRevision, localRevision, status);
    myServerRevision = serverRevision;
  }

  public @Nullable ContentRevision getServerRevision() {
    return myServerRevision;
  }
}
