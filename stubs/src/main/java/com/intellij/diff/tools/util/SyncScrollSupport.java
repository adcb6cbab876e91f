// Stand-in for the host platform: scrolling the sides of a diff together.
package com.intellij.diff.tools.util;

import com.intellij.diff.util.Side;
import org.jetbrains.annotations.NotNull;

public final class SyncScrollSupport {
  private SyncScrollSupport() {
  }

  public interface SyncScrollable {
    boolean isSyncScrollEnabled();

    /** The line of the other side that matches the line of this side. */
    int transfer(@NotNull Side baseSide, int line);
  }
}
