// Stand-in for the host platform: how index data may be read while indexes are built (the stand-in builds none: it runs at once).
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public enum DumbModeAccessType {
  RELIABLE_DATA_ONLY, RAW_INDEX_DATA_ACCEPTABLE;

  public void ignoreDumbMode(@NotNull Runnable runnable) {
    runnable.run();
  }
}
