/*
 * Keeps the registry of editors attached to one model controller and hands out editors for model
 * refs. Registering or unregistering an editor updates a set of all editors in insertion order.
 * For structure node editors it also updates a map holding one editor per model ref, then
 * announces the change to DbEditorListener subscribers through the event dispatcher. Project,
 * builder, modality state and data holder all come from the wrapped model controller. createEditor
 * reuses a registered structure node editor for the ref and otherwise asks the builder for a new
 * one.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEditorController implements Disposable {
  private final DbEditorModelController myModelController;
  private final Set<DbEditor<?, ?>> myAllEditors = new LinkedHashSet<>();
  /**
   * Structure node editors keyed by their model ref; registerEditor allows at most one per ref.
   */
  private final Map<DbModelRef<?, ?>, DbStructureNodeEditor<?, ?>> myStructureEditors = new LinkedHashMap<>();
  private final EventDispatcher<DbEditorListener> myEventDispatcher = EventDispatcher.create(DbEditorListener.class);

  public DbEditorController(@NotNull DbEditorModelController modelController) {
    myModelController = modelController;
  }

  public @NotNull UserDataHolder getDataHolder() {
    return myModelController.getDataHolder();
  }

  /**
   * Returns false and fires nothing when the editor is already registered. Otherwise it adds the
   * editor, indexes it by model ref if it is a structure node editor, and multicasts created to
   * listeners such as DbEditorResetHelper and DbEditorTracker.
   */
  @RequiresEdt
  public boolean registerEditor(@NotNull DbEditor<?, ?> editor) {
    ThreadingAssertions.assertEventDispatchThread();
    if (!myAllEditors.add(editor)) return false;
    DbStructureNodeEditor<?, ?> structureEditor = ObjectUtils.tryCast(editor, DbStructureNodeEditor.class);
    if (structureEditor != null) {
      DbStructureNodeEditor<?, ?> prev = myStructureEditors.put(structureEditor.getModelRef(), structureEditor);
      // A second structure node editor for an already mapped ref raises AssertionError instead of
      // firing created.
      if (prev != null) throw new AssertionError("Already have structure editor");
    }
    getEventDispatcher().getMulticaster().created(editor);
    return true;
  }

  /**
   * Mirrors registerEditor: an editor that is not registered gives false and no event; otherwise
   * it is dropped from the set and the ref map and removed is fired.
   */
  @RequiresEdt
  public boolean unregisterEditor(@NotNull DbEditor<?, ?> editor) {
    ThreadingAssertions.assertEventDispatchThread();
    if (!myAllEditors.remove(editor)) return false;
    DbStructureNodeEditor<?, ?> structureEditor = ObjectUtils.tryCast(editor, DbStructureNodeEditor.class);
    if (structureEditor != null) {
      myStructureEditors.remove(structureEditor.getModelRef());
    }
    getEventDispatcher().getMulticaster().removed(editor);
    return true;
  }

  public boolean isEditorRegistered(@NotNull DbEditor<?, ?> editor) {
    return myAllEditors.contains(editor);
  }

  /**
   * Returns the live backing set rather than a copy, so registering or unregistering while
   * iterating it breaks the iteration; DbEditorResetHelper.resetAll copies it first.
   */
  public @NotNull Iterable<DbEditor<?, ?>> getAllEditors() {
    return myAllEditors;
  }

  @Override
  public void dispose() {
  }

  public @NotNull Project getProject() {
    return myModelController.getProject();
  }

  public @NotNull DbObjectEditorBuilder getBuilder() {
    return myModelController.getBuilder();
  }

  public @NotNull DbEditorModelController getModelController() {
    return myModelController;
  }

  public @NotNull ModalityState getModalityState() {
    return myModelController.getModalityState();
  }

  public <T> T accessModel(@NotNull Function<@NotNull DbEditorModelController, T> processor) {
    return processor.apply(myModelController);
  }

  /**
   * A null identity yields null without consulting the matcher.
   */
  public @Nullable ElementIdentity<?> getParent(@Nullable ElementIdentity<?> identity) {
    return identity == null ? null : getModelController().getMatcher().getParent(identity);
  }

  /**
   * Only looks up registered structure node editors and never creates one, returning null when
   * none is mapped to the ref.
   */
  @RequiresEdt
  public <E extends BasicElement, S extends DbStructureNodeState<?, ?>> @Nullable DbStructureNodeEditor<E, S> getStructureNodeEditor(@NotNull DbModelRef<E, S> modelRef) {
    ThreadingAssertions.assertEventDispatchThread();
    DbStructureNodeEditor<?, ?> editor = myStructureEditors.get(modelRef);
    @SuppressWarnings("unchecked") DbStructureNodeEditor<E, S> result = (DbStructureNodeEditor<E, S>)editor;
    return result;
  }

  /**
   * Throws NullPointerException when createEditor yields null, and the cast expects the result to
   * be a structure node editor.
   */
  @SuppressWarnings("unchecked")
  public <E extends BasicElement, S extends DbStructureNodeState<?, ?>>
  @NotNull DbStructureNodeEditor<E, S> createStructureNodeEditor(@NotNull DbModelRef<E, S> modelRef) {
    return (DbStructureNodeEditor<E, S>)Objects.requireNonNull(this.<E, S>createEditor(modelRef));
  }

  /**
   * A ref whose state is a structure node state gets the already registered editor for that ref.
   * That lookup goes through getStructureNodeEditor, which asserts the event dispatch thread. Any
   * other ref, or one with no registered editor, gets a fresh editor from the builder.
   */
  public <E extends BasicElement, S extends DbModelState>
  @Nullable DbEditor<E, S> createEditor(@NotNull DbModelRef<E, S> modelRef) {
    if (modelRef.getState() instanceof DbStructureNodeState<?, ?> structureState) {
      DbEditor<E, ?> editor = getStructureNodeEditor(modelRef.castState(structureState));
      if (editor != null) {
        @SuppressWarnings("unchecked") DbEditor<E, S> result = (DbEditor<E, S>)editor;
        return result;
      }
    }
    return getBuilder().createObjectEditor(this, modelRef);
  }

  public boolean shouldHaveEditor(@NotNull DbModelRef<?, ?> model) {
    return getBuilder().shouldHaveEditor(model);
  }

  public @NotNull EventDispatcher<DbEditorListener> getEventDispatcher() {
    return myEventDispatcher;
  }

  /**
   * First registered DbStructureEditor in registration order, or null if there is none.
   */
  public @Nullable DbStructureEditor<?> findStructureEditor() {
    return ContainerUtil.findInstance(getAllEditors(), DbStructureEditor.class);
  }
}
