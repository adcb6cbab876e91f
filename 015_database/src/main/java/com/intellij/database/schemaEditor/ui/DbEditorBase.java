/*
 * Base editor that owns a controller and a model reference, and forwards identity, state and
 * applier queries to that reference. register attaches the editor to the controller, then any
 * optional listeners, then the model reference. unregister undoes those steps and can leave the
 * model reference registered. apply and reset wrap the subclass hooks, call updateState after
 * them, and mark the duration of apply with a flag. The model itself is resolved through the model
 * controller on each call.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbEditorBase<E extends BasicElement, S extends DbModelState> implements DbEditor<E, S> {
  private final DbEditorController myController;
  private final DbModelRef<E, S> myModelRef;
  private final DbEditorListener myEditorListener;
  private final DbEditorModelListener myModelListener;
  /**
   * True only while apply() runs; subclasses read it through isApplying().
   */
  private boolean myApplying;

  @SuppressWarnings("UnstableApiUsage")
  protected DbEditorBase(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> modelRef) {
    myController = controller;
    myModelRef = modelRef;

    // These factories run inside the constructor, so subclass overrides execute before the
    // subclass's own fields are initialized. A null result means no listener is added.
    myModelListener = createModelListener();
    myEditorListener = createEditorListener();
  }

  protected @Nullable DbEditorListener createEditorListener() {
    return null;
  }

  protected @Nullable DbEditorModelListener createModelListener() {
    return null;
  }

  @SuppressWarnings("UnstableApiUsage")
  @Override
  public boolean register() {
    // If the controller rejects the editor, no listener or model registration happens and the
    // method returns false.
    if (!myController.registerEditor(this)) {
      return false;
    }
    if (myEditorListener != null) {
      myController.getEventDispatcher().addListener(myEditorListener);
    }
    if (myModelListener != null) {
      myController.getModelController().getEventDispatcher().addListener(myModelListener);
    }
    myModelRef.register(myController.getModelController());
    return true;
  }

  @SuppressWarnings("UnstableApiUsage")
  @Override
  public boolean unregister(boolean keepModel) {
    if (!myController.unregisterEditor(this)) {
      return false;
    }

    if (myEditorListener != null) {
      myController.getEventDispatcher().removeListener(myEditorListener);
    }
    if (myModelListener != null) {
      myController.getModelController().getEventDispatcher().removeListener(myModelListener);
    }
    // With keepModel true, the model reference stays registered with the model controller after
    // this editor is unregistered.
    if (!keepModel) {
      myModelRef.unregister(myController.getModelController());
    }

    return true;
  }

  @Override
  public @NotNull DbEditorController getController() {
    return myController;
  }

  /**
   * Resolves through the model controller on every call instead of caching the model.
   */
  private @NotNull DbEditorModel<E, S> getModel() {
    return myModelRef.resolve(myController.getModelController());
  }

  @Override
  public @NotNull DbModelRef<E, S> getModelRef() {
    return myModelRef;
  }

  @Override
  public @NotNull DbModelApplier<E, S> getApplier() {
    return myModelRef.getApplier();
  }

  @Override
  public @Nullable String getTitle() {
    return getModelTitle();
  }

  @Override
  public final @Nullable String getModelTitle() {
    return getModel().getTitle();
  }

  @Override
  public final @NotNull ElementIdentity<E> getIdentity() {
    return myModelRef.getIdentity();
  }

  @Override
  public final @NotNull BasicMetaId getModelInternalKey() {
    return myModelRef.getModelInternalKey();
  }

  @Override
  public @NotNull Dbms getDbms() {
    return getModel().getDbms();
  }

  @Override
  public @NotNull S getState() {
    return myModelRef.getState();
  }

  protected boolean isApplying() {
    return myApplying;
  }

  @Override
  public final void apply() {
    // The flag is cleared in finally, so it is false again even if applyImpl or updateState
    // throws; updateState runs only when applyImpl completes.
    myApplying = true;
    try {
      applyImpl();
      updateState();
    } finally {
      myApplying = false;
    }
  }

  @Override
  public final void reset() {
    // Unlike apply, reset does not set the applying flag, so isApplying() stays false during
    // resetImpl.
    resetImpl();
    updateState();
  }

  protected abstract void applyImpl();

  protected abstract void resetImpl();

  public void modified() {
    // An unregistered editor sends no event; a registered one notifies every editor listener
    // through the dispatcher's multicaster.
    if (!getController().isEditorRegistered(this)) return;
    getController().getEventDispatcher().getMulticaster().modified(this);
  }

  protected String getDebugString() {
    String title = getTitle();
    // Falls back to the class's simple name, for example DbDataTypeEditor, when there is no title.
    return title == null ? getClass().getSimpleName() : title;
  }

  @Override
  public String toString() {
    // Resolves the model, so it needs the model controller to resolve this reference.
    return getModel() + " " + getDebugString();
  }
}
