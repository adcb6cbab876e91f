// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JButton;
import java.awt.Color;
import java.awt.Cursor;

/** A text link; clicking it runs its action. */
public class HyperlinkLabel extends JButton {
  public HyperlinkLabel(String text, Runnable action) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addActionListener(e -> action.run());
  }

  public HyperlinkLabel() {
    this("");
  }

  /** A link on that background. */
  public HyperlinkLabel(String text, Color background) {
    this(text);
    setBackground(background);
  }

  /** The font of that size. */
  public void setFontSize(com.intellij.util.ui.UIUtil.FontSize size) {
    setFont(com.intellij.util.ui.UIUtil.getLabelFont(size));
  }

  /** The link's text (all of the label is the link). */
  public void setHyperlinkText(String text) {
    setText(text);
  }

  public HyperlinkLabel(String text) {
    this(text, () -> {});
    addActionListener(e -> {
      javax.swing.event.HyperlinkEvent event = new javax.swing.event.HyperlinkEvent(this, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, getText());
      for (javax.swing.event.HyperlinkListener l : listenerList.getListeners(javax.swing.event.HyperlinkListener.class)) l.hyperlinkUpdate(event);
    });
  }

  /** Hears a click on the link as an ACTIVATED hyperlink event. */
  public void addHyperlinkListener(javax.swing.event.HyperlinkListener listener) {
    listenerList.add(javax.swing.event.HyperlinkListener.class, listener);
  }

  /** The text (HTML, with the link in it). */
  public void setHtmlText(String text) {
    setText(text == null ? "" : "<html>" + text + "</html>");
  }
}
