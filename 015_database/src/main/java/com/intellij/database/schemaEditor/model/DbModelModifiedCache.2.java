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

/**
 * Memoizes a modification state per model; entries are dropped through the controller's modified
 * and removed events.
 */
@SuppressWarnings({"RedundantCast"})
public class DbModelModifiedCache {

  public enum State {
    MODIFIED, NOT_MODIFIED, NEW, DROPPED
  }

  private final Object2ObjectMap<DbEditorModel<?, ?>, State> myCache = new Object2ObjectOpenHashMap<>();
  private final DbEditorModelController myController;

  DbModelModifiedCache(@NotNull DbEditorModelController controller) {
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

  // Returns a copy, so later caching or pruning does not change the returned map.
  public Map<DbEditorModel<?, ?>, State> snapshot() {
    return new HashMap<>(myCache);
  }

  // Computes on a cache miss and stores the result, so each model is computed once until pruned.
  @Nullable
  public State getState(@NotNull DbEditorModel<?, ?> model) {
    State res = myCache.get(model);
    if (res != null) return res;
    res = computeState(model);
    myCache.put(model, res);
    return res;
  }

  public boolean isModified(@NotNull DbEditorModel<?, ?> model) {
    return getState(model) == State.MODIFIED;
  }

  // Object and structure-node models for one identity depend on each other, so pruning cascades
  // between them. Pruning an object model also prunes its structure node; pruning a property model
  // prunes its object model, which in turn prunes the structure node.
  public void prune(@NotNull DbEditorModel<?, ?> model) {
    myCache.remove(model);
    BasicMetaId key = model.getModelInternalKey();
    if (key == DbObjectModelApplier.ID) {
      DbEditorModel<?, ? extends DbStructureObjectModelState<?>> sm = myController.getStructureNodeModel(model.getIdentity());
      if (sm != null) prune(sm);
    }
    else if (key != DbStructureObjectModelApplier.ID) {
      DbEditorModel<?, ? extends DbObjectModelState<?>> om = myController.getObjectModel(model.getIdentity());
      if (om != null) prune(om);
    }
  }

  // Object models aggregate their property models, and structure models delegate to the object
  // they reference. Any other model is compared directly against the original owner.
  private <E extends BasicElement, S extends DbModelState> State computeState(@NotNull DbEditorModel<E, S> model) {
    BasicMetaId key = model.getModelInternalKey();
    if (key == DbObjectModelApplier.ID) {
      return computeObjectModelState(model);
    }
    if (key == DbStructureObjectModelApplier.ID) {
      return computeStructureModelState(model);
    }
    // Multi-element identities are never reported as changed.
    if (model.getIdentity() instanceof MultiElementIdentity) return State.NOT_MODIFIED;
    DbObjectModelState<E> os = myController.getObjectModelState(model.getIdentity());
    if (os == null) return State.NOT_MODIFIED;
    ElementOwner oOwner = myController.getMatcher().getOriginalOwner();
    E orig = oOwner != null ? oOwner.find(model.getIdentity()) : null;
    if (os.isDropped()) {
      // a dropped element only counts as dropped if it really exists in the original
      return orig == null ? State.NOT_MODIFIED : State.DROPPED;
    }
    // An element that is not dropped but is absent from the original counts as new.
    if (orig == null) return State.NEW;
    return model.getApplier().differsFrom(model, oOwner) ? State.MODIFIED : State.NOT_MODIFIED;
  }

  // NEW takes precedence over MODIFIED: if any property model of this identity is new, the whole
  // object is new.
  private State computeObjectModelState(@NotNull DbEditorModel<?, ?> objectModel) {
    boolean modified = false;
    boolean isNew = false;
    ElementIdentity identity = objectModel.getIdentity();
    for (DbEditorModel<?, ?> m : myController.getAllModels()) {
      // Identities are compared by reference, so only models sharing the same identity instance
      // are aggregated.
      if (m.getIdentity() != identity) continue;
      BasicMetaId key = m.getModelInternalKey();
      // Skips the object and structure models themselves, which would otherwise recurse into this
      // computation, and also skips position models.
      if (isSkippedModel(key)) continue;
      State state = getState(m);
      modified |= state == State.MODIFIED;
      isNew |= state == State.NEW;
    }
    // The result is discarded; the call is made only for its checks on the model's state.
    objectModel.getState(); // check for correctness
    return isNew ? State.NEW : modified ? State.MODIFIED : State.NOT_MODIFIED;
  }

  private static boolean isSkippedModel(BasicMetaId key) {
    return key == DbObjectModelApplier.ID || key == DbStructureObjectModelApplier.ID || key == BasicModArrangedElement.POSITION;
  }

  // A state that is not a structure state yields NOT_MODIFIED; otherwise the result is the state
  // of the referenced object model.
  private State computeStructureModelState(@NotNull DbEditorModel<?, ?> model) {
    DbStructureObjectModelState<?> ss = ObjectUtils.tryCast(model.getState(), DbStructureObjectModelState.class);
    return ss != null ? getState(ss.getObjectRef().resolve(model.getController())) : State.NOT_MODIFIED;
  }
}
