// Stand-in for the host platform: a label that is a link; clicking it tells the listener.
package com.intellij.ui.components.labels;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
  private LinkListener<T> myListener;
  private T myLinkData;

  public LinkLabel() {
    this("", null);
  }

  public LinkLabel(String text, Icon icon) {
    this(text, icon, null, null);
  }

  public LinkLabel(String text, Icon icon, LinkListener<T> listener) {
    this(text, icon, listener, null);
  }

  public LinkLabel(String text, Icon icon, LinkListener<T> listener, T linkData) {
    super(text, icon, LEADING);
    myListener = listener;
    myLinkData = linkData;
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (isEnabled()) doClick();
      }
    });
  }

  public static LinkLabel<?> create(String text, Runnable action) {
    return new LinkLabel<>(text, null, (source, data) -> action.run());
  }

  public void setListener(LinkListener<T> listener, T linkData) {
    myListener = listener;
    myLinkData = linkData;
  }

  /** Clicks the link: the listener hears of it. */
  public void doClick() {
    if (myListener != null) myListener.linkSelected(this, myLinkData);
  }

  public void setPaintUnderline(boolean paintUnderline) {}

  protected Color getTextColor() {
    return getForeground();
  }

  protected Color getNormal() {
    return new Color(0x2470B3);
  }

  protected Color getActive() {
    return getNormal();
  }

  protected Color getHover() {
    return getNormal();
  }

  protected Color getVisited() {
    return getNormal();
  }
}
