// Stand-in for the host platform: a table cell editor of a local file's path.
package com.intellij.util.ui;

import com.intellij.openapi.project.Project;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** Edits a cell's path as text. */
public class LocalPathCellEditor extends DefaultCellEditor {
  public LocalPathCellEditor(Project project) {
    super(new JTextField());
    setClickCountToStart(2);
  }
}
