// Stand-in for the host platform: the state of an item of the services view.
package com.intellij.execution.services;

public interface ServiceViewItemState {
  boolean isSelected();

  boolean isExpanded();

  boolean isLeaf();

  boolean hasFocus();
}
