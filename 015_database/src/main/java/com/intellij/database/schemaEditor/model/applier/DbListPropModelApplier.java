/*
 * Binds a list-valued meta property directly to the collection state. Reset copies the property
 * value into the state, apply sets the state list on the element, and differs compares the two
 * lists. No name resolution takes place.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DbListPropModelApplier<E extends BasicElement, T> extends DbCollectionModelApplier<E, T> {
  private final BasicMetaProperty<E, List<T>> myProperty;

  public DbListPropModelApplier(@NotNull BasicMetaProperty<E, List<T>> property) {
    // The property's id is the key the superclass is registered under.
    super(property.id);
    myProperty = property;
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbCollectionModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    myProperty.set(e, model.getState().getItems());
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbCollectionModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    model.getState().setItems(myProperty.get(e));
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, DbCollectionModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // List equality, so item order and each item's equals both count.
    return !model.getState().getItems().equals(myProperty.get(e));
  }
}
