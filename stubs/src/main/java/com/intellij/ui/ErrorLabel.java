// Stand-in for the host platform: a label that may show an error text.
package com.intellij.ui;

import javax.swing.JLabel;

public class ErrorLabel extends JLabel {
  public ErrorLabel() {
  }
}
