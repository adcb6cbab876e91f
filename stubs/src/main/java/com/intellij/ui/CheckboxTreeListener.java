// Stand-in for the host platform: hears the check boxes of a checkbox tree change.
package com.intellij.ui;

import java.util.EventListener;

public interface CheckboxTreeListener extends EventListener {
  default void mouseDoubleClicked(CheckedTreeNode node) {}

  default void nodeStateChanged(CheckedTreeNode node) {}

  default void beforeNodeStateChanged(CheckedTreeNode node) {}
}
