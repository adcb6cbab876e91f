// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

/** A balloon-shaped popup; where it points from its anchor. */
public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  /** Shows the balloon at the point, pointing from that side. */
  default void show(com.intellij.ui.awt.RelativePoint target, Position preferredPosition) {
  }

  default void showInCenterOf(javax.swing.JComponent component) {
    show(com.intellij.ui.awt.RelativePoint.getCenterOf(component), Position.below);
  }

  default void hide() {
  }

  default boolean isDisposed() {
    return false;
  }

  default void addListener(JBPopupListener listener) {
  }

  default void dispose() {
    hide();
  }
}
