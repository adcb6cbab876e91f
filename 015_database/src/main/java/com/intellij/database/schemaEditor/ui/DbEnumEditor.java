package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** A property whose values are the constants of an enum: a combo box of them. */
public class DbEnumEditor<E extends BasicElement, S extends DbSingleValueModelState<Enum<?>>> extends DbComboBoxEditor<E, Enum<?>, S> {
  public DbEnumEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);
  }

  @Override
  protected JBIterable<Enum<?>> prepareItems() {
    BasicMetaType<?> type = getApplier().getValueType();
    Object[] constants = type == null ? null : type.getBoxedValueClass().getEnumConstants();
    return constants == null ? JBIterable.empty() : JBIterable.of(constants).map(c -> (Enum<?>)c);
  }
}
