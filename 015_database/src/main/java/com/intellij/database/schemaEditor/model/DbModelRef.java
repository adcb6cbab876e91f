/*
 * Holds a direct pointer to one editor model and returns it when asked by the controller that owns
 * it. With any other controller, resolve throws, while resolveOpt looks the model up by identity
 * through that controller. Equality and hashing follow the model identity, but isRefTo compares
 * the exact model instance, so two equal refs can point at different models. The cast helpers
 * retype this same object without building a new one.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"rawtypes"})
public class DbModelRef<E extends BasicElement, S extends DbModelState> implements DbModelLiteRef<E, S> {
  // Set once at construction; every state, applier and identity read goes straight to this model.
  private final DbEditorModel<E, S> myModel;

  public DbModelRef(@NotNull DbEditorModel<E, S> model) {
    myModel = model;
  }

  public @NotNull DbEditorModel<E, S> resolve(@NotNull DbEditorModelController controller) {
    // Only the owning controller is accepted, and any other raises IllegalArgumentException.
    // Register, unregister and resolveRefs inherit this behaviour.
    if (controller != myModel.getController()) throw new IllegalArgumentException("Not supported for now");
    return myModel;
  }

  /**
   * Resolve method with resolve of registered or cached model as fallback.
   */
  @Override
  public @Nullable DbEditorModel<E, S> resolveOpt(@NotNull DbEditorModelController controller) {
    // For a foreign controller, the result is whatever its registered-or-cached lookup returns for
    // this identity, which may be null.
    return controller == myModel.getController() ? myModel : controller.resolveRegisteredOrCachedModel(getModelIdentity());
  }

  public boolean isRefTo(@Nullable DbEditorModel<?, ?> m) {
    return m == myModel;
  }

  @Override
  public @NotNull DbModelIdentity<E, S> getModelIdentity() {
    return myModel.getModelIdentity();
  }

  public @NotNull S getState() {
    return myModel.getState();
  }

  public @NotNull DbModelApplier<E, S> getApplier() {
    return myModel.getApplier();
  }

  @Contract("!null,!null->!null")
  public <E2 extends BasicElement, S2 extends DbModelState> DbModelRef<E2, S2> cast(@Nullable ElementIdentity<E2> castedId,
                                                                                    @Nullable S2 castedState) {
    // A null on either side yields null, as the contract states. Otherwise the assert requires the
    // exact same state object and identity, so only the type arguments change and this object is
    // returned.
    if (castedId == null || castedState == null) return null;
    assert this.getState() == castedState && castedId == getIdentity();
    //noinspection unchecked,rawtypes
    return (DbModelRef<E2, S2>)(DbModelRef)this;
  }

  @Contract("!null->!null;null->null")
  public <S2 extends DbModelState> DbModelRef<E, S2> castState(@Nullable S2 casted) {
    return this.cast(getIdentity(), casted);
  }

  @Contract("!null->!null;null->null")
  public <E2 extends BasicElement> DbModelRef<E2, S> castIdentity(@Nullable ElementIdentity<E2> casted) {
    return this.cast(casted, getState());
  }

  public boolean isBoundTo(@NotNull DbEditorModelController controller) {
    return myModel.getController() == controller;
  }

  public static @NotNull JBIterable<DbEditorModel<?, ?>> resolveRefs(DbEditorModelController controller,
                                                                     Iterable<DbModelRef<?, ?>> states) {
    // Each ref goes through resolve, so a ref bound to a different controller throws when it is
    // reached.
    return JBIterable.from(states).map(ref->ref.resolve(controller));
  }

  public static boolean isRefTo(@Nullable DbModelRef<?, ?> r, @Nullable DbEditorModel<?, ?> m) {
    // Two nulls count as a match, while a null ref paired with a non-null model does not.
    return r == null ? m == null : r.isRefTo(m);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DbModelRef)) return false;
    DbModelRef<?, ?> ref = (DbModelRef<?, ?>)o;
    // Compares identities rather than model instances, which keeps equals consistent with hashCode
    // below.
    return Objects.equals(getModelIdentity(), ref.getModelIdentity());
  }

  @Override
  public int hashCode() {
    return getModelIdentity().hashCode();
  }

  @Override
  public String toString() {
    return "ref: " + myModel;
  }

  public boolean register(@NotNull DbEditorModelController controller) {
    // Goes through resolve, so passing a controller other than the owner throws instead of doing
    // nothing.
    return resolve(controller).register();
  }

  public boolean unregister(@NotNull DbEditorModelController controller) {
    return resolve(controller).unregister();
  }

  @Contract("!null->!null;null->null")
  public static <E extends BasicElement, S extends DbModelState> DbModelRef<E, S> create(@Nullable DbEditorModel<E, S> model) {
    return model == null ? null : new DbModelRef<>(model);
  }
}
