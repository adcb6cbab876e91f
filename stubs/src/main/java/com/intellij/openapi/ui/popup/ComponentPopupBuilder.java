// Stand-in for the host platform: builds a popup around a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.util.Computable;

import javax.swing.JComponent;
import java.awt.Dimension;

public interface ComponentPopupBuilder {
  ComponentPopupBuilder setTitle(String title);

  ComponentPopupBuilder setResizable(boolean resizable);

  ComponentPopupBuilder setMovable(boolean movable);

  ComponentPopupBuilder setRequestFocus(boolean requestFocus);

  ComponentPopupBuilder setFocusable(boolean focusable);

  ComponentPopupBuilder setMinSize(Dimension minSize);

  ComponentPopupBuilder setDimensionServiceKey(com.intellij.openapi.project.Project project, String key, boolean useForXYLocation);

  ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

  ComponentPopupBuilder setCancelCallback(Computable<Boolean> shouldProceed);

  ComponentPopupBuilder setAdText(String text);

  ComponentPopupBuilder setKeyEventHandler(com.intellij.util.BooleanFunction<? super java.awt.event.KeyEvent> handler);

  ComponentPopupBuilder addListener(JBPopupListener listener);

  ComponentPopupBuilder setFocusCycle(boolean focusCycle);

  ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

  ComponentPopupBuilder setBelongsToGlobalPopupStack(boolean isInStack);

  JBPopup createPopup();

  /** Whether Escape closes the popup; these popups take no keys of their own. */
  default ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) {
    return this;
  }

  /** What closing with OK does (closeOk); the popup closes after it. */
  default ComponentPopupBuilder setOkHandler(Runnable okHandler) {
    return this;
  }

  default ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
    return this;
  }

  default ComponentPopupBuilder setShowBorder(boolean show) {
    return this;
  }

  default ComponentPopupBuilder setProject(com.intellij.openapi.project.Project project) {
    return this;
  }

  default ComponentPopupBuilder setFocusOwners(java.awt.Component @org.jetbrains.annotations.NotNull [] focusOwners) {
    return this;
  }
}
