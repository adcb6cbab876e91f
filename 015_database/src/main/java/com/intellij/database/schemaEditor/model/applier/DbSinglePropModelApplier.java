/*
 * Moves one property value between an element and a single-value editor state. Reset stores the
 * property's raw value. Apply and comparison replace a null state value with the default from
 * getDefault, and extractValue can be overridden to change how the element's value is read.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;

import org.jetbrains.annotations.NotNull;

public class DbSinglePropModelApplier<E extends BasicElement, T>
  extends DbPropertyModelApplierBase<E, T, DbSingleValueModelState<T>> {

  public DbSinglePropModelApplier(@NotNull BasicMetaProperty<E, T> property) {
    super(property);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbSingleValueModelState<T>> from, @NotNull DbEditorModel<E, DbSingleValueModelState<T>> to) {
    super.copyState(from, to);
    to.getState().setValue(from.getState().getValue());
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    getProperty().set(e, getValue(model.getState()));
  }

  /**
   * A null state value becomes the default. For example, a null value with a default of 10 gives
   * 10.
   */
  private T getValue(@NotNull DbSingleValueModelState<T> state) {
    T def = getDefault();
    T value = state.getValue();
    return value == null ? def : value;
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The raw value is stored with no default substituted, so the state can stay null.
    model.getState().setValue(extractValue(e));
  }

  protected T extractValue(@NotNull E e) {
    return getProperty().get(e);
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The comparison uses the hStrategy of the property's type on the effective value. An element
    // holding the default therefore matches a null state.
    return !getProperty().id.type.hStrategy.equals(extractValue(e), getValue(model.getState()));
  }
}
