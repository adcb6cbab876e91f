// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;

public final class HintUtil {
  private HintUtil() {}

  public static JComponent createInformationLabel(String text) {
    JLabel label = new JLabel(text);
    label.setOpaque(true);
    label.setBackground(new Color(0xF7F7F7));
    label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    return label;
  }
}
