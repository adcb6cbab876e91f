// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;

public final class HintUtil {
  private HintUtil() {}

  public static Color getErrorColor() {
    return new Color(0xFFDCDC);
  }

  public static Color getInformationColor() {
    return new Color(0xF7F7F7);
  }

  /**
   * An information label of HTML text whose links go to the listener; the consumer set into the ref replaces the text.
   */
  public static JComponent createInformationLabel(String text, javax.swing.event.HyperlinkListener listener,
                                                  java.awt.event.MouseListener mouseListener,
                                                  com.intellij.openapi.util.Ref<? super com.intellij.util.Consumer<? super String>> updater) {
    javax.swing.JEditorPane pane = new javax.swing.JEditorPane("text/html", text);
    pane.setEditable(false);
    pane.setOpaque(true);
    pane.setBackground(getInformationColor());
    pane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    if (listener != null) pane.addHyperlinkListener(listener);
    if (mouseListener != null) pane.addMouseListener(mouseListener);
    if (updater != null) updater.set((com.intellij.util.Consumer<String>)pane::setText);
    return pane;
  }

  public static JComponent createInformationLabel(String text) {
    JLabel label = new JLabel(text);
    label.setOpaque(true);
    label.setBackground(new Color(0xF7F7F7));
    label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    return label;
  }
}
