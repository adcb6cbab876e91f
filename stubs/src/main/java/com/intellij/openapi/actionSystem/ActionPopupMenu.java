// Stand-in for the host platform: a popup menu of an action group.
package com.intellij.openapi.actionSystem;

public interface ActionPopupMenu {
  javax.swing.JPopupMenu getComponent();
}
