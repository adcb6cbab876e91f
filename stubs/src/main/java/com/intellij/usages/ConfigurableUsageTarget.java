// Stand-in for the host platform: a usage target whose search has settings the usage view can show again.
package com.intellij.usages;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface ConfigurableUsageTarget extends UsageTarget {
  void showSettings();

  KeyboardShortcut getShortcut();

  @Nls @NotNull String getLongDescriptiveName();
}
