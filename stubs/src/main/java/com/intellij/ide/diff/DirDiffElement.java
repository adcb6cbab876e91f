// Stand-in for the host platform: a row of a directory diff: its two sides and the operation chosen for it.
package com.intellij.ide.diff;

import org.jetbrains.annotations.Nullable;

public interface DirDiffElement {
  @Nullable DiffElement<?> getSource();

  @Nullable DiffElement<?> getTarget();

  DirDiffOperation getOperation();
}
