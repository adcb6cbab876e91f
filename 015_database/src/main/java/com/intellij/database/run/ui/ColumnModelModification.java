// Stand-in for the data grid platform: a grid that counts the changes of its columns (added, removed, their attributes).
package com.intellij.database.run.ui;

import com.intellij.openapi.util.ModificationTracker;
import org.jetbrains.annotations.NotNull;

public interface ColumnModelModification {
  @NotNull ModificationTracker getColumnModelModificationTracker();
}
