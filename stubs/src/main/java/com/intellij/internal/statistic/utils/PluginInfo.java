// Stand-in for the host platform: where a class comes from, for usage statistics.
package com.intellij.internal.statistic.utils;

public final class PluginInfo {
  private final boolean mySafe;

  public PluginInfo(boolean safe) {
    mySafe = safe;
  }

  /** Whether values from this plugin may be reported as they are (the plugins of this program may). */
  public boolean isSafeToReport() {
    return mySafe;
  }
}
