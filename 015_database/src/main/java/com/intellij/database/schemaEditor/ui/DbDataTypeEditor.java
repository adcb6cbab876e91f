/*
 * Editor for a schema element's data type as text: its text field comes from the shared
 * type-editor factory, and completion is attached to that field after the base constructor
 * returns.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.NotNull;

public class DbDataTypeEditor<E extends BasicElement> extends DbAdvancedTextEditor<E, DbTextModelState> {
  public DbDataTypeEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbTextModelState> model) {
    super(controller, model);
    DbEditorUtilsKt.initCompletion(this, myEditor);
  }

  /**
   * Replaces the base editor's field factory, so the text field this editor uses is a type-editor
   * field.
   */
  @Override
  protected @NotNull EditorTextField createEditor() {
    return DbEditorUtilsKt.createTypeEditorField(this);
  }
}
