package com.intellij.database.explorer.structure;

import org.jetbrains.annotations.NotNull;

/** View options that can be changed; a change is announced to the tree. */
public interface DvMutableViewOptions extends DvViewOptions {
  void set(@NotNull DvViewOption option, boolean value);

  void fireChanged(@NotNull DvViewOptionsChange change);

  /** Announces a change of one option: the nodes' look and the structure may change. */
  default void fireChanged(@NotNull DvViewOption option) {
    fireChanged(new DvViewOptionsChange(true, true, false, false, option));
  }

  default boolean getAutoScrollingFromSources() {
    return get(autoScrollingFromSourcesOption);
  }

  default void setAutoScrollingFromSources(boolean enabled) {
    set(autoScrollingFromSourcesOption, enabled);
  }

  /** Whether the tree's filter is on, kept with the options so that it stays on for the next time. */
  @NotNull com.intellij.database.util.common.BooleanVar getFilterStickyStateVar();
}
