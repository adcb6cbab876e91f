/*
 * Keeps a parent element's collection of child objects in step with an editor model that holds one
 * DbModelRef per child. Reset rebuilds that list from the element's current children. Apply calls
 * the subclass's mark hook, applies each child model in turn, then calls the remove hook.
 * copyState rebuilds the list in the target model against the target's controller. Subclasses
 * decide how children are extracted, modelled and applied, and which meta object they are.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectCollectionModelState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbObjectCollectionModelApplier<E extends BasicElement, C extends BasicElement, CS extends DbModelState, S extends DbObjectCollectionModelState<C, CS>>
  extends DbEditorModelBase.ApplierBase<E, S> {
  protected DbObjectCollectionModelApplier(@NotNull BasicMetaId modelInternalKey) {
    super(modelInternalKey);
  }

  /**
   * Gets a new child identity from the controller's matcher, placed under this model's identity
   * and typed by getMetaObject().
   */
  @NotNull
  public ElementIdentity<C> createObject(@NotNull DbEditorModel<E, S> model) {
    //noinspection ConstantConditions
    return model.getController().getMatcher().create(model.getIdentity(), getMetaObject());
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, S> from, @NotNull DbEditorModel<E, S> to) {
    super.copyState(from, to);
    DbEditorModelController controller = to.getController();
    // Each source entry is resolved against the target's controller; where DbModelRef.create
    // returns null, a fresh model is created for the same identity, so the target ends with one
    // ref per source entry in the same order.
    to.getState().setCollection(controller, ContainerUtil.map(from.getState().getCollection(), c -> {
      DbModelRef<C, CS> modelRef = DbModelRef.create(c.resolveOpt(controller));
      if (modelRef == null) modelRef = createModel(to, c.getIdentity());
      return modelRef;
    }));
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The mark and remove hooks run before and after the child loop, so subclasses can treat
    // children not reached during the loop apart from those that were.
    markChildrenSyncPending(owner, e);
    // Iterates over a snapshot, so the loop covers the entries present at the start even if
    // applyChild changes the state.
    List<DbModelRef<C, CS>> items = ContainerUtil.newArrayList(model.getState().getIterable());
    for (DbModelRef<C, CS> item : items) {
      applyChild(owner, e, item);
    }
    removeChildrenSyncPending(owner, e);
  }

  protected abstract void removeChildrenSyncPending(@NotNull ElementOwner owner, @NotNull E e);

  protected abstract void markChildrenSyncPending(@NotNull ElementOwner owner, @NotNull E e);

  protected abstract void applyChild(@NotNull ElementOwner owner, @NotNull E e, @NotNull DbModelRef<C, CS> item);

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Reset throws away the existing list and builds one sub-model per extracted element, in
    // extraction order, using the identity the owner gives that element.
    Iterable<C> elements = extractObjects(model, owner, e);
    List<DbModelRef<C, CS>> models = new ArrayList<>();
    for (C element : elements) {
      DbModelRef<C, CS> subModel = createModel(model, owner.identify(element));
      models.add(subModel);
    }
    model.getState().setCollection(model.getController(), models);
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @Nullable E e) {
    // Only the model decides this; owner and element are ignored.
    return isEnabledImpl(model);
  }

  @NotNull
  protected abstract Iterable<C> extractObjects(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e);

  @NotNull
  public abstract DbModelRef<C, CS> createModel(@NotNull DbEditorModel<E, S> model, @Nullable ElementIdentity<C> identity);

  public abstract BasicMetaObject<C> getMetaObject();
}
