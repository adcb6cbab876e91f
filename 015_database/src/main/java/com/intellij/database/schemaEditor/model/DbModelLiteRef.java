/*
 * Models a reference to an editor model that a controller may or may not resolve. The identity and
 * the internal key are both read from the model identity, so implementers supply only that
 * identity and the resolution.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.state.DbModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbModelLiteRef<E extends BasicElement, S extends DbModelState> {
  @Nullable
  DbEditorModel<E, S> resolveOpt(@NotNull DbEditorModelController controller);

  default @NotNull ElementIdentity<E> getIdentity() {
    return getModelIdentity().getIdentity();
  }

  default @NotNull BasicMetaId getModelInternalKey() {
    return getModelIdentity().getInternalKey();
  }

  @NotNull
  DbModelIdentity<E, S> getModelIdentity();

  default boolean isRegistered(@NotNull DbEditorModelController controller) {
    // If the controller resolves no model, this returns false instead of failing.
    DbEditorModel<E, S> model = resolveOpt(controller);
    return model != null && model.isRegistered();
  }
}
