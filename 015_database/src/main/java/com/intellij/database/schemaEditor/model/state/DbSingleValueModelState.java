/*
 * Holds one value of type T and notifies listeners through modified() only when setValue receives
 * a value that differs by Objects.equals. setValueImpl is the plain store without notification,
 * used by the constructor and available to subclasses. Static helpers look up such a state through
 * the controller and read a default value from an applier.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbSinglePropModelApplier;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSingleValueModelState<T> extends DbEditorModelBase.StateBase {
  private T myValue;

  public DbSingleValueModelState(T initial) {
    // The initial value is stored through setValueImpl, so construction never fires modified().
    setValueImpl(initial);
  }

  public T getValue() {
    return myValue;
  }

  public void setValue(T value) {
    // Objects.equals treats two nulls as equal, so setting null over null does nothing.
    if (Objects.equals(myValue, value)) return;
    setValueImpl(value);
    modified();
  }

  protected void setValueImpl(T value) {
    myValue = value;
  }

  public static @Nullable <T> DbSingleValueModelState<T> resolve(@NotNull DbEditorModelController controller,
                                                                 @Nullable ElementIdentity<?> identity,
                                                                 @NotNull BasicMetaPropertyId<T> propId)
  {
    // The identity may be null and is passed to the controller unchanged.
    return controller.resolveState(identity, propId, DbSingleValueModelState.class);
  }

  /**
   * A default exists only for DbSinglePropModelApplier; any other applier yields null, and the
   * unchecked cast means a wrong T shows up only at the caller.
   */
  public static <T> @Nullable T getDefaultValue(@NotNull DbModelApplier<?, ?> applier) {
    //noinspection unchecked
    return applier instanceof DbSinglePropModelApplier ? (T)((DbSinglePropModelApplier<?, ?>)applier).getDefault() : null;
  }
}
