// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/** An editable combo box's editor: a text field that can show an empty text. */
public class FixedComboBoxEditor extends BasicComboBoxEditor {
  public FixedComboBoxEditor() {
    editor = new JBTextField();
  }

  public JBTextField getField() {
    return (JBTextField)editor;
  }
}
