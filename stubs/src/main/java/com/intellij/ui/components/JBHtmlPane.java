// Stand-in for the host platform: a pane that shows HTML text.
package com.intellij.ui.components;

import javax.swing.JEditorPane;

public class JBHtmlPane extends JEditorPane {
  public JBHtmlPane() {
    super("text/html", "");
  }
}
