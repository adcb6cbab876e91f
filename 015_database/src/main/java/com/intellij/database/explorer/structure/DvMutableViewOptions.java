package com.intellij.database.explorer.structure;

import org.jetbrains.annotations.NotNull;

/** View options that can be changed; a change is announced to the tree. */
public interface DvMutableViewOptions extends DvViewOptions {
  void set(@NotNull DvViewOption option, boolean value);

  void fireChanged(@NotNull DvViewOptionsChange change);
}
