// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

/** An action shown in a toolbar by its own component. */
public interface CustomComponentAction {
  /** The component made for the action's presentation (a client property of the presentation). */
  com.intellij.openapi.util.Key<JComponent> COMPONENT_KEY = com.intellij.openapi.util.Key.create("customComponent");

  JComponent createCustomComponent(Presentation presentation, String place);

  default void updateCustomComponent(JComponent component, Presentation presentation) {}
}
