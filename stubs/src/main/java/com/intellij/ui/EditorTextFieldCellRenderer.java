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

  /** Marks up the renderer's editor for the row (the stand-in's label shows the text; the markup stays in the editor). */
  protected void customizeEditor(com.intellij.openapi.editor.ex.EditorEx editor, JTable table, Object value, boolean selected, int row, int column) {}

  protected RendererComponent createRendererComponent(Project project, Language language, boolean useFontFromLaF) {
    return new SimpleRendererComponent(project, language, useFontFromLaF);
  }

  /** The component that holds the renderer's editor (a viewer of its own document). */
  public abstract static class RendererComponent extends javax.swing.JPanel {
    private final com.intellij.openapi.editor.ex.EditorEx myEditor;

    protected RendererComponent(Project project, Language language, boolean useFontFromLaF) {
      com.intellij.openapi.editor.EditorFactory factory = com.intellij.openapi.editor.EditorFactory.getInstance();
      myEditor = (com.intellij.openapi.editor.ex.EditorEx)factory.createViewer(factory.createDocument(""), project);
    }

    public com.intellij.openapi.editor.ex.EditorEx getEditor() {
      return myEditor;
    }
  }

  public static class SimpleRendererComponent extends RendererComponent {
    public SimpleRendererComponent(Project project, Language language, boolean useFontFromLaF) {
      super(project, language, useFontFromLaF);
    }
  }
}
