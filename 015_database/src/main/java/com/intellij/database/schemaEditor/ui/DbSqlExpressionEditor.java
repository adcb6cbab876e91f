package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

/** A text property that holds an SQL expression (a default, a check): a field of the data source's SQL dialect, with completion. */
public class DbSqlExpressionEditor<E extends BasicElement, S extends DbTextModelState> extends DbAdvancedTextEditor<E, S> {
  public DbSqlExpressionEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);
  }

  @Override
  protected @NotNull EditorTextField createEditor() {
    EditorTextField field = DbEditorUtilsKt.createExpressionEditorField(this);
    AutoSelectListener.INSTANCE.install(field);
    return field;
  }
}
