package com.intellij.database.explorer.structure;

import org.jetbrains.annotations.NotNull;

/** Hears of changes of the explorer's view options. */
@FunctionalInterface
public interface DvViewOptionsListener {
  void optionsChanged(@NotNull DvViewOptionsChange change);
}
