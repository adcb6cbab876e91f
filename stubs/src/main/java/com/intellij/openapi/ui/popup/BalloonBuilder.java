// Stand-in for the host platform: makes balloons (an HTML text or a component in a small window by a point).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.GraphicsEnvironment;

public class BalloonBuilder {
  private final String myHtml;
  private final JComponent myContent;
  private final HyperlinkListener myListener;
  private Disposable myDisposable;
  private Color myFillColor;

  public BalloonBuilder(String html, HyperlinkListener listener) {
    myHtml = html;
    myContent = null;
    myListener = listener;
  }

  public BalloonBuilder(JComponent content) {
    myHtml = null;
    myContent = content;
    myListener = null;
  }

  public BalloonBuilder setDisposable(Disposable disposable) {
    myDisposable = disposable;
    return this;
  }

  /** The compact look of the balloon (the stand-in draws one look). */
  public BalloonBuilder setSmallVariant(boolean small) {
    return this;
  }

  public BalloonBuilder setFillColor(Color color) {
    myFillColor = color;
    return this;
  }

  public BalloonBuilder setBorderColor(Color color) { return this; }
  public BalloonBuilder setFadeoutTime(long time) { return this; }
  public BalloonBuilder setHideOnClickOutside(boolean hide) { return this; }
  public BalloonBuilder setHideOnKeyOutside(boolean hide) { return this; }
  public BalloonBuilder setHideOnAction(boolean hide) { return this; }
  public BalloonBuilder setHideOnLinkClick(boolean hide) { return this; }
  public BalloonBuilder setHideOnCloseClick(boolean hide) { return this; }
  public BalloonBuilder setHideOnFrameResize(boolean hide) { return this; }
  public BalloonBuilder setShowCallout(boolean show) { return this; }
  public BalloonBuilder setAnimationCycle(int time) { return this; }
  public BalloonBuilder setCloseButtonEnabled(boolean enabled) { return this; }
  public BalloonBuilder setBlockClicksThroughBalloon(boolean block) { return this; }
  public BalloonBuilder setRequestFocus(boolean requestFocus) { return this; }
  public BalloonBuilder setTitle(String title) { return this; }

  /** The HTML text of the balloon (null for a component balloon). */
  public String getHtml() {
    return myHtml;
  }

  public Balloon createBalloon() {
    Balloon balloon = new Balloon() {
      private JWindow myWindow;
      private boolean myDisposed;

      private JComponent content() {
        if (myContent != null) return myContent;
        JEditorPane pane = new JEditorPane("text/html", myHtml == null ? "" : myHtml);
        pane.setEditable(false);
        if (myFillColor != null) pane.setBackground(myFillColor);
        if (myListener != null) {
          pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) myListener.hyperlinkUpdate(e);
          });
        }
        return pane;
      }

      @Override
      public void show(RelativePoint target, Position preferredPosition) {
        if (myDisposed || GraphicsEnvironment.isHeadless() || target == null || target.getComponent() == null) return;
        myWindow = new JWindow(SwingUtilities.getWindowAncestor(target.getComponent()));
        myWindow.add(content());
        myWindow.pack();
        myWindow.setLocation(target.getScreenPoint());
        myWindow.setVisible(true);
      }

      @Override
      public void hide() {
        myDisposed = true;
        if (myWindow != null) myWindow.dispose();
        myWindow = null;
      }

      @Override
      public boolean isDisposed() {
        return myDisposed;
      }
    };
    if (myDisposable != null) Disposer.register(myDisposable, balloon::hide);
    return balloon;
  }
}
