// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** Where a popup for the editor goes: its top left corner. */
  public RelativePoint guessBestPopupLocation(Editor editor) {
    return new RelativePoint(editor.getComponent(), new Point(0, 0));
  }

  /** A builder of a popup around the component. */
  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder() {
      private String title;
      private java.awt.Dimension minSize;
      private com.intellij.openapi.util.Computable<Boolean> cancelCallback;
      private final java.util.List<JBPopupListener> listeners = new java.util.ArrayList<>();

      @Override public ComponentPopupBuilder setTitle(String t) { title = t; return this; }
      @Override public ComponentPopupBuilder setResizable(boolean resizable) { return this; }
      @Override public ComponentPopupBuilder setMovable(boolean movable) { return this; }
      @Override public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
      @Override public ComponentPopupBuilder setFocusable(boolean focusable) { return this; }
      @Override public ComponentPopupBuilder setMinSize(java.awt.Dimension size) { minSize = size; return this; }
      @Override public ComponentPopupBuilder setDimensionServiceKey(com.intellij.openapi.project.Project project, String key, boolean xy) { return this; }
      @Override public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { return this; }
      @Override public ComponentPopupBuilder setCancelCallback(com.intellij.openapi.util.Computable<Boolean> callback) { cancelCallback = callback; return this; }
      @Override public ComponentPopupBuilder setAdText(String text) { return this; }
      @Override public ComponentPopupBuilder setKeyEventHandler(com.intellij.util.BooleanFunction<? super java.awt.event.KeyEvent> handler) { return this; }
      @Override public ComponentPopupBuilder addListener(JBPopupListener listener) { listeners.add(listener); return this; }
      @Override public ComponentPopupBuilder setFocusCycle(boolean focusCycle) { return this; }
      @Override public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) { return this; }
      @Override public ComponentPopupBuilder setBelongsToGlobalPopupStack(boolean isInStack) { return this; }

      @Override
      public JBPopup createPopup() {
        return new com.intellij.ui.popup.ComponentPopup(content, preferableFocusComponent, title, listeners, cancelCallback, minSize);
      }
    };
  }
}
