// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;

/** A popup window. */
public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  JComponent getContent();

  boolean isDisposed();

  void cancel();

  /** Shows the popup under the component. */
  default void showUnderneathOf(java.awt.Component component) {
    show(new RelativePoint(component, new java.awt.Point(0, component.getHeight())));
  }

  /** Shows the popup at the point of the screen (the component gives the window it belongs to). */
  default void showInScreenCoordinates(java.awt.Component component, java.awt.Point point) {
    java.awt.Point local = new java.awt.Point(point);
    javax.swing.SwingUtilities.convertPointFromScreen(local, component);
    show(new RelativePoint(component, local));
  }

  default void showInCenterOf(java.awt.Component component) {
    show(new RelativePoint(component, new java.awt.Point(component.getWidth() / 2, component.getHeight() / 2)));
  }

  /** Shows the popup at the data context's component (where the host shows popups, without one). */
  default void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext) {
    com.intellij.openapi.editor.Editor editor = com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.getData(dataContext);
    if (editor != null) {
      showInBestPositionFor(editor);
      return;
    }
    java.awt.Component c = com.intellij.openapi.actionSystem.PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    show(c == null ? null : new RelativePoint(c, new java.awt.Point(0, 0)));
  }

  default void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) {
    show(JBPopupFactory.getInstance().guessBestPopupLocation(editor));
  }

  default void showInFocusCenter() {
    show(null);
  }

  default boolean isVisible() {
    return !isDisposed();
  }

  default void addListener(JBPopupListener listener) {}

  default void setMinimumSize(java.awt.Dimension size) {}

  default void closeOk(java.awt.event.InputEvent e) {
    cancel();
  }

  default void setAdText(String text) {
  }

  default void setAdText(String text, int alignment) {
  }

  /** Runs when the popup closes (after the choice, if any). */
  default void setFinalRunnable(Runnable runnable) {
  }

  default void setRequestFocus(boolean requestFocus) {
  }

  default void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) {
    showInFocusCenter();
  }

  default void setCaption(String title) {
  }

  default java.awt.Dimension getSize() {
    JComponent c = getContent();
    return c == null ? new java.awt.Dimension() : c.getSize();
  }

  default void setSize(java.awt.Dimension size) {
  }

  default void moveToFitScreen() {
  }
}
