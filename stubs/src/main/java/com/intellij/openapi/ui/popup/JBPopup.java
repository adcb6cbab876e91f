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
}
