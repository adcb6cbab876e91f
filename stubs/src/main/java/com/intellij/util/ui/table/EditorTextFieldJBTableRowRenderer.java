// Stand-in for the host platform: a row renderer that shows a row's text as an editor would (see EditorTextFieldCellRenderer).
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextFieldCellRenderer;

import javax.swing.JComponent;
import javax.swing.JTable;

public abstract class EditorTextFieldJBTableRowRenderer extends EditorTextFieldCellRenderer implements JBTableRowRenderer {
  private final Project myProject;
  private RendererComponent myRendererComponent;

  protected EditorTextFieldJBTableRowRenderer(Project project, Disposable parent) {
    super(project, null, parent);
    myProject = project;
  }

  /** The row's text, also put in the renderer's editor and marked up there by customizeEditor. */
  @Override
  public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    java.awt.Component component = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    if (myRendererComponent == null) myRendererComponent = createRendererComponent(myProject, null, true);
    com.intellij.openapi.editor.ex.EditorEx editor = myRendererComponent.getEditor();
    editor.getDocument().setText(getText(table, row));
    customizeEditor(editor, table, value, selected, row, column);
    return component;
  }

  protected abstract String getText(JTable table, int row);

  @Override
  protected String getText(JTable table, Object value, int row, int column) {
    return getText(table, row);
  }

  @Override
  public JComponent getRowRendererComponent(JTable table, int row, boolean selected, boolean focused) {
    return (JComponent)getTableCellRendererComponent(table, table.getValueAt(row, 0), selected, focused, row, 0);
  }
}
