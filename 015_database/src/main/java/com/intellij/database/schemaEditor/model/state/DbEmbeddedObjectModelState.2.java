package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one target object model whose dropped flag mirrors the activation flag: an active embedded
 * object means its target is not dropped.
 */
public class DbEmbeddedObjectModelState<T extends BasicElement> extends DbEditorModelBase.StateBase {
  private final ElementIdentity<T> myFallbackIdentity;
  private DbModelRef<T, DbObjectModelState<T>> myTargetRef;
  private boolean myActivated;

  public DbEmbeddedObjectModelState(@Nullable ElementIdentity<T> fallbackIdentity, @NotNull DbEditorModelController controller) {
    myFallbackIdentity = fallbackIdentity;
    // The fallback identity is the initial target; with a null fallback there is no target ref.
    setTargetId(myFallbackIdentity, controller);
  }

  public void setActivated(@NotNull DbEditorModelController controller, boolean activated) {
    // Returning early on no change keeps setDropped and modified from firing repeatedly.
    if (myActivated == activated) return;

    myActivated = activated;

    DbModelRef<T, DbObjectModelState<T>> targetRef = getTargetRef();
    if (targetRef != null) {
      DbEditorModel<T, DbObjectModelState<T>> targetModel = targetRef.resolve(controller);
      // The target follows activation, so deactivating drops it and activating restores it.
      targetModel.getState().setDropped(!activated);
    }

    modified();
  }

  private void updateStructure(@NotNull DbEditorModelController controller, ElementIdentity<T> targetId, boolean add) {
    if (targetId == null) return;
    controller.updateStructure(targetId, add);
  }

  public boolean isActivated() {
    return myActivated;
  }

  @Nullable
  public ElementIdentity<T> getFallbackTargetId() {
    return myFallbackIdentity;
  }

  @Nullable
  public ElementIdentity<T> getTargetId() {
    DbModelRef<T, DbObjectModelState<T>> targetRef = getTargetRef();
    return targetRef == null ? null : targetRef.getIdentity();
  }

  public void setTargetId(@Nullable ElementIdentity<T> targetId, @NotNull DbEditorModelController controller) {
    // Compared by reference, not equals, so an equal but distinct identity still replaces the
    // target.
    if (getTargetId() == targetId) return;

    if (myTargetRef != null) {
      DbEditorModel<T, DbObjectModelState<T>> targetModel = myTargetRef.resolve(controller);
      // The old target is marked dropped before unregistering, so a target replaced here is never
      // left looking live.
      targetModel.getState().setDropped(true);
      myTargetRef.unregister(controller);
    }

    myTargetRef = targetId == null ? null : new DbModelRef<>(controller.createObjectEditorModel(targetId));

    if (myTargetRef != null) {
      // Resolved before getState, which reads the resolved model, then the dropped flag is set
      // from the current activation.
      myTargetRef.resolve(controller);
      myTargetRef.getState().setDropped(!myActivated);
    }
  }

  @Nullable
  public DbModelRef<T, DbObjectModelState<T>> getTargetRef() {
    return myTargetRef;
  }

  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createFallbackId(
    @NotNull DbEditorModelController controller,
    @NotNull ElementIdentity<E> identity,
    @NotNull BasicMetaReference<E, T> reference,
    boolean inline) {
    // For multi-selections the fallback is taken from each registered sub-model rather than built
    // from the reference.
    if (identity instanceof MultiElementIdentity) {
      return extractFallbackId(controller, new DbModelIdentity<>(identity, reference.id));
    }

    return controller.getOrCreateFallbackIdentity(
      identity,
      reference,
      () -> inline ? createInlineIdentity(controller, identity, reference) : createIdentity(controller, identity, reference)
    );
  }

  @Nullable
  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createInlineIdentity(@NotNull DbEditorModelController controller,
                                                                                                        @NotNull ElementIdentity<E> identity,
                                                                                                        @NotNull BasicMetaReference<E, T> reference) {
    BasicMetaObject<? extends T>[] targets = reference.getReferenceDesc().targets;
    // Only the first declared target meta is used; no targets gives null.
    BasicMetaObject<T> meta = targets.length == 0 ? null : (BasicMetaObject<T>)targets[0];
    ElementMatcher matcher = controller.getMatcher();
    return meta == null ? null : matcher.createInlineRef(identity, reference, meta);
  }

  @Nullable
  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createIdentity(@NotNull DbEditorModelController controller,
                                                                                                  @NotNull ElementIdentity<E> identity,
                                                                                                  @NotNull BasicMetaReference<E, T> reference) {
    BasicMetaObject<? extends T>[] targets = reference.getReferenceDesc().targets;
    BasicMetaObject<T> meta = targets.length == 0 ? null : (BasicMetaObject<T>)targets[0];
    ElementIdentity<?> id = identity;
    // Walks up from the source to the nearest meta shared with the target, then builds the target
    // path down from that ancestor.
    BasicMetaObject<?> common = BasicMetaUtils.commonAncestor(id.getMetaObject(), meta);
    if (common == null) return null;

    ElementMatcher matcher = controller.getMatcher();
    // Reaching a null parent before the common meta means the identity chain is incomplete, so
    // null is returned.
    while (id != null && id.getMetaObject() != common) {
      id = matcher.getParent(id);
    }
    if (id == null) return null;

    return createIdentityImpl(matcher, id, meta);
  }

  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createMultiFallbackId(@NotNull DbEditorModelController controller,
                                                                                                         MultiElementIdentity<E> multi,
                                                                                                         BasicMetaId modelKey) {
    DbModelIdentity<E, DbEmbeddedObjectModelState<T>> modelId = new DbModelIdentity<>(multi, modelKey);
    return extractFallbackId(controller, modelId);
  }

  @Nullable
  private static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> extractFallbackId(@NotNull DbEditorModelController controller,
                                                                                                      @NotNull DbModelIdentity<E, DbEmbeddedObjectModelState<T>> modelId) {
    if (modelId.getIdentity() instanceof MultiElementIdentity) {
      // Each expanded identity is resolved on its own; null entries stay null in the resulting
      // list.
      return MultiElementIdentity.create(MultiElementIdentity.expand(modelId.getIdentity())
                                           .map(id -> id == null ? null : extractFallbackId(controller, modelId.switchTo(id)))
                                           .toList());
    }

    DbEditorModel<E, DbEmbeddedObjectModelState<T>> subModel = controller.resolveRegisteredOrCachedModel(modelId);
    DbEmbeddedObjectModelState<T> subState = subModel == null ? null : subModel.getState();
    return subState == null ? null : subState.getFallbackTargetId();
  }

  /**
   * Recurses up the target meta's parents until it meets the meta of id, then creates each child
   * identity on the way back down.
   */
  private static <U extends BasicElement> ElementIdentity<U> createIdentityImpl(ElementMatcher matcher, ElementIdentity<?> id, BasicMetaObject<U> meta) {
    if (id.getMetaObject() == meta) {
      @SuppressWarnings("unchecked") ElementIdentity<U> casted = (ElementIdentity<U>)id;
      return casted;
    }

    BasicMetaObject<?> metaParent = meta.getParent();
    // A root meta that never matched id means the target is not under id, so null.
    if (metaParent == null) return null;

    ElementIdentity<?> parentId = createIdentityImpl(matcher, id, metaParent);
    if (parentId == null) return null;

    return matcher.create(parentId, meta);
  }
}
