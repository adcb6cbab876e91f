package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

/** A text property that holds a whole SQL text (a view's query, a routine's body): an SQL editor area. */
public class DbSqlBigEditor<E extends BasicElement, S extends DbTextModelState> extends DbAdvancedTextEditor<E, S> {
  public DbSqlBigEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);
  }

  @Override
  protected @NotNull EditorTextField createEditor() {
    return DbEditorUtilsKt.createBigSqlEditorField(this);
  }
}
