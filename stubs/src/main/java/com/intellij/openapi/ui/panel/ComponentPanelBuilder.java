// Stand-in for the host platform: builds a component's panel with its label and comment.
package com.intellij.openapi.ui.panel;

import com.intellij.ui.components.JBLabel;

import javax.swing.JComponent;

public class ComponentPanelBuilder {
  private ComponentPanelBuilder() {
  }

  /** A comment under a component: small grey text, as HTML when it has tags, wrapped at the width (in characters) when asked. */
  public static JComponent createCommentComponent(String commentText, boolean isCommentBelow, int maxLineLength, boolean allowAutoWrapping) {
    String text = commentText == null ? "" : commentText;
    boolean wrap = allowAutoWrapping && maxLineLength > 0 && text.length() > maxLineLength;
    JBLabel label = new JBLabel(wrap || text.contains("<") ? "<html>" + text + "</html>" : text);
    label.setForeground(java.awt.Color.GRAY);
    return label;
  }
}
