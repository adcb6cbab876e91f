/*
 * Describes an editor model that binds a database element type to a typed state, exposing its
 * controller, identities, DBMS, state, appliers, title and registration calls. The default methods
 * retype the generics after a check and return this same instance, or null.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbModelMultiApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.openapi.util.NlsContexts;

import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbEditorModel<E extends BasicElement, S extends DbModelState> {
  @NotNull
  DbEditorModelController getController();

  @NotNull
  ElementIdentity<E> getIdentity();

  @NotNull
  BasicMetaId getModelInternalKey();

  @NotNull
  DbModelIdentity<E, S> getModelIdentity();

  @NotNull
  Dbms getDbms();

  @NotNull
  S getState();

  @NotNull
  DbModelApplier<E, S> getApplier();

  @Nullable
  DbModelMultiApplier<E, S> getMultiApplier();

  @NlsContexts.Label
  @Nullable
  String getTitle();

  @Nullable
  default <E2 extends BasicElement> DbEditorModel<E2, S> tryCastElement(@NotNull Class<E2> clazz) {
    // Nothing is copied: when ElementIdentity.tryCast yields non-null, the unchecked cast returns
    // this model; otherwise the result is null.
    return ElementIdentity.tryCast(getIdentity(), clazz) == null ? null : (DbEditorModel<E2, S>)this;
  }

  @Nullable
  default <E2 extends BasicElement> DbEditorModel<E2, S> tryCastElement(@NotNull BasicMetaObject<E2> meta) {
    // Same check, matched against a meta object instead of a class.
    return ElementIdentity.tryCast(getIdentity(), meta) == null ? null : (DbEditorModel<E2, S>)this;
  }

  @Nullable
  default <S2 extends DbModelState> DbEditorModel<E, S2> tryCastState(@NotNull Function<S, @Nullable S2> conv) {
    // A converter that returns null makes the whole result null through castState.
    return castState(conv.apply(getState()));
  }

  @Contract(value = "!null->!null;null->null")
  default <S2 extends DbModelState> DbEditorModel<E, S2> castState(@Nullable S2 casted) {
    if (casted == null) return null;
    // The converted state must be the very instance held, only viewed as S2, so a converter that
    // builds a copy trips this assertion when assertions are enabled.
    assert getState() == casted;
    return (DbEditorModel<E, S2>)this;
  }

  boolean register();

  boolean unregister();

  boolean isRegistered();
}
