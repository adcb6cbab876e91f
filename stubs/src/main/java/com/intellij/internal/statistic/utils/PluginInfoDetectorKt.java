// Stand-in for the host platform: finds where a plugin comes from, for usage statistics.
package com.intellij.internal.statistic.utils;

import com.intellij.ide.plugins.IdeaPluginDescriptor;

public final class PluginInfoDetectorKt {
  private PluginInfoDetectorKt() {}

  /** The plugins loaded from this program's classpath are its own and safe to report; others are not. */
  public static PluginInfo getPluginInfoByDescriptor(IdeaPluginDescriptor descriptor) {
    return new PluginInfo(descriptor != null && descriptor.isBundled());
  }
}
