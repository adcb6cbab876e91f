// Stand-in for the host platform: one side of a diff.
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.Nullable;

public interface DiffContent extends UserDataHolder {
  @Nullable FileType getContentType();

  /** Called with true when a diff request showing the content is assigned to a window, with false when it is let go. */
  default void onAssigned(boolean isAssigned) {
  }
}
