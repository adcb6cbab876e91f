/*
 * Collects the models that a controller reports as created, modified or removed into an
 * insertion-ordered synchronized set, so callers can check for changes, read them and clear them.
 * Subclasses choose the value stored for each model reference through add(DbModelRef); ByRef
 * stores the reference itself. The tracker is disposed with the controller, and its listener
 * registration ends with the tracker.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbEditorModelTracker<T> implements Disposable, DbEditorModelListener {
  private final DbEditorModelController myController;
  private final Set<T> myModified;
  private String myAssertionOnModification = null;
  private String myAssertionOnExtraModification = null;

  public DbEditorModelTracker(@NotNull DbEditorModelController controller) {
    myModified = Collections.synchronizedSet(new LinkedHashSet<>());
    myController = controller;
    Disposer.register(myController, this);
    myController.getEventDispatcher().addListener(this, this);
  }

  public void addModifications(@NotNull Iterable<T> models) {
    ContainerUtil.addAll(myModified, models);
  }

  @Override
  public void created(@NotNull DbEditorModel<?, ?> model) {
    add(model);
  }

  @Override
  public void modified(@NotNull DbEditorModel<?, ?> model) {
    add(model);
  }

  @Override
  public void removed(@NotNull DbEditorModel<?, ?> model) {
    add(model);
  }

  protected void add(@NotNull DbEditorModel<?, ?> model) {
    add(DbModelRef.create(model));
  }

  protected abstract void add(@NotNull DbModelRef<?, ?> ref);

  /**
   * Set.add returns true only for a new value, so the extra-modification assertion fires on first
   * insertion only, while the plain one fires on every call. For example, adding the same ref
   * twice with only the extra assertion set throws just once.
   */
  protected void addImpl(T v) {
    if (myModified.add(v) && myAssertionOnExtraModification != null) {
      throw new AssertionError(myAssertionOnExtraModification);
    }
    if (myAssertionOnModification != null) {
      throw new AssertionError(myAssertionOnModification);
    }
  }

  public void setAssertionOnModification(@Nullable String assertionOnModification) {
    myAssertionOnModification = assertionOnModification;
  }

  public void setAssertionOnExtraModification(@Nullable String assertionOnExtraModification) {
    myAssertionOnExtraModification = assertionOnExtraModification;
  }

  @Override
  public void dispose() {
  }

  /**
   * Returns the backing set itself, so later adds and clears show through to the caller.
   */
  public @NotNull Iterable<T> getModified() {
    return myModified;
  }

  public boolean hasModifications() {
    return !myModified.isEmpty();
  }

  public void clearModified() {
    myModified.clear();
  }

  /**
   * Clearing first drops entries that the controller no longer lists. Going through add keeps both
   * assertions active.
   */
  public void modifyAll() {
    myModified.clear();
    for (DbModelRef<?, ?> ref : myController.getAllModelsRefs()) {
      add(ref);
    }
  }

  public static class ByRef extends DbEditorModelTracker<DbModelRef<?, ?>> {
    public ByRef(@NotNull DbEditorModelController controller) {
      super(controller);
    }

    @Override
    protected void add(@NotNull DbModelRef<?, ?> ref) {
      addImpl(ref);
    }
  }
}
