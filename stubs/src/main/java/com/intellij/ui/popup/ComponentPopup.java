// Stand-in for the host platform: a popup window around a component; the host keeps the popup shown last (HostUi).
package com.intellij.ui.popup;

import com.intellij.host.HostUi;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

public class ComponentPopup implements JBPopup {
  private final JComponent myContent;
  private final JComponent myFocus;
  private final String myTitle;
  private final List<JBPopupListener> myListeners;
  private final Computable<Boolean> myCancelCallback;
  private final Dimension myMinSize;
  private JWindow myWindow;
  private JPanel myPanel;
  private boolean myDisposed;

  public ComponentPopup(JComponent content, JComponent focus, String title, List<JBPopupListener> listeners,
                        Computable<Boolean> cancelCallback, Dimension minSize) {
    myContent = content;
    myFocus = focus;
    myTitle = title;
    myListeners = new ArrayList<>(listeners);
    myCancelCallback = cancelCallback;
    myMinSize = minSize;
  }

  @Override
  public JComponent getContent() {
    if (myPanel == null) {
      myPanel = new JPanel(new BorderLayout());
      if (myTitle != null) myPanel.add(new JLabel(myTitle), BorderLayout.NORTH);
      myPanel.add(myContent, BorderLayout.CENTER);
    }
    return myPanel;
  }

  public String getTitle() {
    return myTitle;
  }

  @Override
  public void show(RelativePoint point) {
    HostUi.popupShown(this);
    for (JBPopupListener l : myListeners) l.beforeShown(new LightweightWindowEvent(this));
    // one closed as it was shown (answered) shows no window
    if (GraphicsEnvironment.isHeadless() || myDisposed) return;
    myWindow = new JWindow(point == null ? null : SwingUtilities.getWindowAncestor(point.getComponent()));
    myWindow.add(getContent());
    myWindow.pack();
    if (myMinSize != null) myWindow.setMinimumSize(myMinSize);
    if (point != null) myWindow.setLocation(point.getScreenPoint());
    else myWindow.setLocationRelativeTo(null);
    myWindow.setFocusableWindowState(true);
    myWindow.setVisible(true);
    if (myFocus != null) myFocus.requestFocusInWindow();
  }

  @Override
  public void addListener(JBPopupListener listener) {
    myListeners.add(listener);
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public boolean isVisible() {
    return myWindow != null && myWindow.isVisible();
  }

  @Override
  public void cancel() {
    if (myCancelCallback != null && !Boolean.TRUE.equals(myCancelCallback.compute())) return;
    dispose();
  }

  @Override
  public void closeOk(java.awt.event.InputEvent e) {
    dispose();
  }

  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    if (myWindow != null) myWindow.dispose();
    for (JBPopupListener l : myListeners) l.onClosed(new LightweightWindowEvent(this));
  }
}
