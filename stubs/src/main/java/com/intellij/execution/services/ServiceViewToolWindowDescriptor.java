// Stand-in for the host platform: a contributor with a tool window of its own.
package com.intellij.execution.services;

import javax.swing.Icon;

public interface ServiceViewToolWindowDescriptor {
  String getToolWindowId();

  Icon getToolWindowIcon();

  String getStripeTitle();

  default boolean isExcludedByDefault() {
    return false;
  }
}
