/*
 * Caches, per editor model, whether it is modified, unchanged, new or dropped compared with the
 * matcher's original owner, computing each state lazily on first request. A listener registered at
 * construction calls prune whenever a model is modified or removed. Object-model states are
 * aggregated from the property models that share their identity, and structure-model states are
 * taken from the object model they reference. Because of this, prune must also clear those higher
 * entries whenever a property model changes.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.util.ObjectUtils;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbModelModifiedCache {
  public enum State {
    MODIFIED, NOT_MODIFIED, NEW, DROPPED
  }
  /**
   * Absence of a key means the state was never computed or has been invalidated; getState refills
   * it on demand.
   */
  private final Object2ObjectMap<DbEditorModel<?, ?>, State> myCache;
  private final DbEditorModelController myController;

  DbModelModifiedCache(@NotNull DbEditorModelController controller) {
    myCache = new Object2ObjectOpenHashMap<>();
    myController = controller;
    myController.getEventDispatcher().addListener(new DbEditorModelListener() {
      @Override
      public void modified(@NotNull DbEditorModel<?, ?> model) {
        prune(model);
      }

      @Override
      public void removed(@NotNull DbEditorModel<?, ?> model) {
        prune(model);
      }
    });
  }

  /**
   * Returns a copy, so callers can iterate it while later getState calls keep adding entries.
   */
  public Map<DbEditorModel<?, ?>, State> snapshot() {
    return new HashMap<>(myCache);
  }

  /**
   * Computing an object or structure model calls getState on the models it depends on, so one call
   * can fill several entries.
   */
  public @Nullable State getState(@NotNull DbEditorModel<?, ?> model) {
    State res = myCache.get(model);
    if (res != null) return res;

    res = computeState(model);
    myCache.put(model, res);
    return res;
  }

  public boolean isModified(@NotNull DbEditorModel<?, ?> model) {
    return getState(model) == State.MODIFIED;
  }

  /**
   * Pruning runs in one direction only: a property model prunes its object model, and the object
   * model prunes its structure model. The object model also removes the cached entries of its
   * property models directly, without pruning them. Structure models stop the chain, so the
   * recursion always ends.
   */
  public void prune(@NotNull DbEditorModel<?, ?> model) {
    myCache.remove(model);
    BasicMetaId key = model.getModelInternalKey();
    // For an object model, every model with the same identity is cleared, which includes its
    // property models and itself. The structure model is then pruned because it copies the object
    // model's state.
    if (key == DbObjectModelApplier.ID) {
      for (DbEditorModel<?, ?> m : myController.getAllModels()) {
        // Identities are compared by reference, not by equals.
        if (m.getIdentity() == model.getIdentity()) myCache.remove(m);
      }
      DbEditorModel<?, ? extends DbStructureObjectModelState<?>> sm = myController.getStructureNodeModel(model.getIdentity());
      if (sm != null) prune(sm);
    }
    else if (key == DbStructureObjectModelApplier.ID) {
      // structure models do not propagate to the object model
    }
    else {
      // For a property model, its object model's aggregated state depends on this one, so it is
      // pruned too, and that in turn reaches the structure model.
      DbEditorModel<?, ? extends DbObjectModelState<?>> om = myController.getObjectModel(model.getIdentity());
      if (om != null) prune(om);
    }
  }

  private <E extends BasicElement, S extends DbModelState> @NotNull State computeState(@NotNull DbEditorModel<E, S> model) {
    BasicMetaId key = model.getModelInternalKey();
    // The object model's state is aggregated from the property models that share its identity; a
    // dropped object model is checked against the original only for its existence.
    if (key == DbObjectModelApplier.ID) return computeObjectModelState(model);     // not a model but real object state
    if (key == DbStructureObjectModelApplier.ID) return computeStructureModelState(model);

    ElementIdentity<?> identity = model.getIdentity();
    // Multi-element identities are always reported as not modified.
    if (identity instanceof MultiElementIdentity<?>) {
      return State.NOT_MODIFIED;
    }
    //noinspection unchecked
    DbObjectModelState<E> os =
      myController.getObjectModelState((ElementIdentity<E>)identity);
    if (os == null) return State.NOT_MODIFIED;  // model not registered

    ElementOwner oOwner = myController.getMatcher().getOriginalOwner();

    E orig = oOwner != null ? oOwner.find(model.getIdentity()) : null;

    // The dropped check comes first. A dropped element that has no original is NOT_MODIFIED, and
    // one that has an original is DROPPED. Otherwise, a missing original gives NEW, and the
    // applier comparison decides between MODIFIED and NOT_MODIFIED.
    if (os.isDropped()) return orig == null ? State.NOT_MODIFIED : State.DROPPED;
    if (orig == null) return State.NEW;
    return model.getApplier().differsFrom(model, oOwner) ? State.MODIFIED : State.NOT_MODIFIED;
  }

  /**
   * Precedence works like this: if one property model is NEW and another is MODIFIED, the result
   * is NEW. A dropped object overrides both, becoming DROPPED only if the original owner still has
   * the element.
   */
  private State computeObjectModelState(@NotNull DbEditorModel<?, ?> objectModel) {
    ElementIdentity<?> identity = objectModel.getIdentity();
    boolean modified = false;
    boolean isNew = false;
    for (DbEditorModel<?, ?> model : myController.getAllModels()) {
      if (model.getIdentity() != identity) continue;
      BasicMetaId key = model.getModelInternalKey();
      // Skipping object and structure models keeps this from recursing into itself. Skipping
      // position models keeps reordering from counting as a change.
      if (!isSkippedModel(key)) {
        State state = getState(model);
        modified |= state == State.MODIFIED;
        isNew |= state == State.NEW;
      }
    }
    DbObjectModelState<?> os = ObjectUtils.tryCast(objectModel.getState(), DbObjectModelState.class);
    if (os != null && os.isDropped()) {
      ElementOwner oOwner = myController.getMatcher().getOriginalOwner();
      return oOwner != null && oOwner.find(identity) != null ? State.DROPPED : State.NOT_MODIFIED;
    }
    return isNew ? State.NEW : modified ? State.MODIFIED : State.NOT_MODIFIED;
  }

  private static boolean isSkippedModel(BasicMetaId key) {
    return key == DbObjectModelApplier.ID || key == DbStructureObjectModelApplier.ID || key == BasicModArrangedElement.POSITION;
  }

  private State computeStructureModelState(@NotNull DbEditorModel<?, ?> model) {
    DbStructureObjectModelState<?> ss = ObjectUtils.tryCast(model.getState(), DbStructureObjectModelState.class);
    // Resolves the referenced object model and reuses its cached or computed state; if the model's
    // state is not a structure state, the result is NOT_MODIFIED.
    return ss != null ? getState(ss.getObjectRef().resolve(model.getController())) : State.NOT_MODIFIED;
  }
}
