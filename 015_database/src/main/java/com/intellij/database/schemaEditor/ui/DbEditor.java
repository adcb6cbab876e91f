/*
 * Contract for an editor bound to one schema element through a model reference whose state has
 * type S. An editor is registered with its controller, writes its edits into the model with apply,
 * and restores its content from the model with reset. The getters expose the model, applier,
 * identity and database of that element.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbEditor<E extends BasicElement, S extends DbModelState> {
  /**
   * Returns false when the controller does not accept the editor; in that case DbEditorBase
   * attaches nothing.
   */
  boolean register();

  /**
   * keepModel decides whether the model reference stays registered with the model controller after
   * the editor is removed.
   */
  boolean unregister(boolean keepModel);

  void apply();

  void reset();

  @NlsContexts.Label
  @Nullable
  String getTitle();

  @NlsContexts.Label
  @Nullable
  String getModelTitle();

  void updateState();

  @NotNull
  DbModelRef<E, S> getModelRef();

  @NotNull
  S getState();

  @NotNull
  DbModelApplier<E, S> getApplier();

  @NotNull
  DbEditorController getController();

  boolean isEmpty();

  @NotNull
  ElementIdentity<E> getIdentity();

  @NotNull
  BasicMetaId getModelInternalKey();

  @NotNull
  Dbms getDbms();
}
