/*
 * Base for appliers tied to a single meta property. The property's id serves as the applier key,
 * and the default value and value type both come from that property. The enabled check also passes
 * the property id along.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbPropertyModelApplierBase<E extends BasicElement, T, S extends DbModelState> extends DbEditorModelBase.ApplierBase<E, S> {
  private final BasicMetaProperty<E, T> myProperty;

  protected DbPropertyModelApplierBase(@NotNull BasicMetaProperty<E, T> property) {
    // The applier's key is the property id, so each property gets a separate applier key.
    super(property.id);
    myProperty = property;
  }

  @NotNull
  public BasicMetaProperty<E, T> getProperty() {
    return myProperty;
  }

  public T getDefault() {
    return myProperty.getDefaultValue();
  }

  @Nullable
  @Override
  public BasicMetaType<?> getValueType() {
    // The value type is taken from the property id, not from the default value.
    return myProperty.id.type;
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @Nullable E e) {
    // Unlike the object-level appliers, this check also passes owner, element and property id, so
    // it can differ from one property to the next.
    return isEnabledImpl(model, owner, e, getProperty().id);
  }
}
