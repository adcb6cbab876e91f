// Stand-in for the host platform.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A popup; closing it tells its listeners. */
public class AbstractPopup {
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(JBPopupListener listener) {
    listeners.add(listener);
  }

  public void cancel() {
    for (JBPopupListener l : listeners) l.onClosed(new LightweightWindowEvent(this));
  }

  private boolean myShowHints;

  public void setShowHints(boolean show) {
    myShowHints = show;
  }
}
