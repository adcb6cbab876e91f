// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

/** An action shown in a toolbar by its own component. */
public interface CustomComponentAction {
  JComponent createCustomComponent(Presentation presentation, String place);

  default void updateCustomComponent(JComponent component, Presentation presentation) {}
}
