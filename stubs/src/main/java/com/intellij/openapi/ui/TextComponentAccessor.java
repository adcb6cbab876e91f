// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

/** Reads and writes the text of a component that holds a path (for a browse button). */
public interface TextComponentAccessor<T> {
  String getText(T component);

  void setText(T component, String text);

  /** The text of a combo box: its editor's text when editable, else its selected item's. */
  TextComponentAccessor<JComboBox<?>> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JComboBox<?> comboBox) {
      Object item = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
      return item == null ? "" : item.toString();
    }

    @Override
    public void setText(JComboBox<?> comboBox, String text) {
      comboBox.getModel().setSelectedItem(text);
    }
  };
}
