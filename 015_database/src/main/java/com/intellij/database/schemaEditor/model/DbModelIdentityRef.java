package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to an editor model by its model identity alone, for a model that may be gone (forgotten) from the
 * controller it came from; resolved against any controller by that identity.
 */
public final class DbModelIdentityRef<E extends BasicElement, S extends DbModelState> implements DbModelLiteRef<E, S> {
  private final DbModelIdentity<E, S> myModelIdentity;

  public DbModelIdentityRef(@NotNull DbModelIdentity<E, S> modelIdentity) {
    myModelIdentity = modelIdentity;
  }

  @Override
  public @Nullable DbEditorModel<E, S> resolveOpt(@NotNull DbEditorModelController controller) {
    return controller.resolveRegisteredOrCachedModel(myModelIdentity);
  }

  @Override
  public @NotNull DbModelIdentity<E, S> getModelIdentity() {
    return myModelIdentity;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DbModelIdentityRef<?, ?> ref && myModelIdentity.equals(ref.myModelIdentity);
  }

  @Override
  public int hashCode() {
    return myModelIdentity.hashCode();
  }

  @Override
  public String toString() {
    return "identity ref: " + myModelIdentity;
  }
}
