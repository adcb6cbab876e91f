/*
 * Gives access to a schema editor dialog's UI and centre panel.
 */
package com.intellij.database.schemaEditor;

import javax.swing.JComponent;

public interface DbEditorDialog {
  DbEditorDialogUi getEditorDialogUi();

  JComponent getCenterPanel();
}
