// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

/** Renders a table cell's text as an editor of the language would show it (the stand-in: as a plain label with the cell's text). */
public abstract class EditorTextFieldCellRenderer extends DefaultTableCellRenderer {
  protected EditorTextFieldCellRenderer(Project project, Language language, Disposable parent) {
  }

  protected abstract String getText(JTable table, Object value, int row, int column);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    JLabel label = (JLabel)super.getTableCellRendererComponent(table, null, selected, focused, row, column);
    label.setText(getText(table, value, row, column));
    return label;
  }
}
