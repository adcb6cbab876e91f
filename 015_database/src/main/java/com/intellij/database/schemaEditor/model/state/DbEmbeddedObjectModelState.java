/*
 * Holds the editor state of an embedded object: an optional reference to a target object model,
 * plus an activation flag that the target's dropped flag always mirrors in reverse. The
 * constructor binds the target to the fallback identity. setTargetId drops and unregisters the
 * previous target model before it creates a new one. setActivated updates the current target's
 * dropped flag and asks the controller to update the structure. The static helpers derive a
 * fallback target identity from an owner identity and a meta reference. For multi-selections they
 * reuse the fallback ids stored in already registered embedded states; otherwise they build an
 * inline identity or one anchored at a shared ancestor.
 */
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

import java.util.List;

/**
 * @noinspection rawtypes, unchecked
 */
public class DbEmbeddedObjectModelState<T extends BasicElement> extends DbEditorModelBase.StateBase {
  /**
   * Fixed at construction and may be null, in which case the state starts with no target.
   */
  private final ElementIdentity<T> myFallbackIdentity;
  private DbModelRef<T, DbObjectModelState<T>> myTargetRef;
  private boolean myActivated;

  public DbEmbeddedObjectModelState(@Nullable ElementIdentity<T> fallbackIdentity,
                                    @NotNull DbEditorModelController controller) {
    myFallbackIdentity = fallbackIdentity;
    // myActivated is still false here, so a target created now starts out dropped.
    setTargetId(myFallbackIdentity, controller);
  }

  public void setActivated(@NotNull DbEditorModelController controller, boolean activated) {
    // Repeating the same value is a no-op, so modified() and the structure update do not fire
    // twice.
    if (myActivated == activated) return;
    myActivated = activated;

    DbModelRef<T, DbObjectModelState<T>> ref = getTargetRef();
    if (ref != null) {
      DbEditorModel<T, DbObjectModelState<T>> model = ref.resolve(controller);
      model.getState().setDropped(!activated);
      updateStructure(controller, ref.getIdentity(), activated);
    }
    // Fires even when there is no target, because the flag itself changed.
    modified();
  }

  private void updateStructure(@NotNull DbEditorModelController controller, ElementIdentity<T> identity, boolean created) {
    if (identity == null) return;
    controller.updateStructure(identity, created);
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
    DbModelRef<T, DbObjectModelState<T>> ref = getTargetRef();
    return ref == null ? null : ref.getIdentity();
  }

  public void setTargetId(@Nullable ElementIdentity<T> value, @NotNull DbEditorModelController controller) {
    // Compares identities by reference, so an equal but distinct identity still replaces the
    // target model.
    if (getTargetId() == value) return;
    if (myTargetRef != null) {
      DbEditorModel<T, DbObjectModelState<T>> model = myTargetRef.resolve(controller);
      // The old target is marked dropped before it is unregistered, so it does not remain a live
      // object.
      model.getState().setDropped(true);
      myTargetRef.unregister(controller);
    }

    myTargetRef = value == null ? null : new DbModelRef(controller.createObjectEditorModel(value));
    if (myTargetRef != null) {
      myTargetRef.resolve(controller);
      // The new target follows the current activation: a target set while inactive is dropped.
      myTargetRef.getState().setDropped(!myActivated);
    }
  }

  @Nullable
  public DbModelRef<T, DbObjectModelState<T>> getTargetRef() {
    return myTargetRef;
  }

  //-- Helper Factories Methods
  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createFallbackId(
    @NotNull DbEditorModelController controller,
    @NotNull ElementIdentity<E> identity,
    @NotNull BasicMetaReference<E, T> reference,
    boolean inline) {
    // A multi-selection gets no new identity; each element's fallback id is read from its already
    // registered embedded state.
    if (identity instanceof MultiElementIdentity) {
      return extractFallbackId(controller, new DbModelIdentity(identity, reference.id));
    }

    // The lambda defers building the identity to the controller, which keys the result by owner
    // identity and reference.
    return controller.getOrCreateFallbackIdentity(
      identity, reference, () -> inline
                              ? createInlineIdentity(controller, identity, reference)
                              : createIdentity(controller, identity, reference));
  }

  @Nullable
  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createInlineIdentity(
    @NotNull DbEditorModelController controller,
    @NotNull ElementIdentity<E> identity,
    @NotNull BasicMetaReference<E, T> reference) {
    BasicMetaObject<? extends T>[] targets = reference.getReferenceDesc().targets;
    // Only the first target meta of the reference is used; a reference with no targets yields
    // null.
    BasicMetaObject<T> meta = targets.length == 0 ? null : (BasicMetaObject<T>)targets[0];
    ElementMatcher matcher = controller.getMatcher();

    return meta == null ? null : matcher.createInlineRef(identity, reference, meta);
  }

  @Nullable
  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createIdentity(
    @NotNull DbEditorModelController controller,
    @NotNull ElementIdentity<E> identity,
    @NotNull BasicMetaReference<E, T> reference) {
    BasicMetaObject<? extends T>[] targets = reference.getReferenceDesc().targets;
    BasicMetaObject<T> targetMeta = targets.length == 0 ? null : (BasicMetaObject<T>)targets[0];

    ElementIdentity<?> identityToCheck = identity;

    // Finds where the owner's meta chain and the target's meta chain meet; with no shared
    // ancestor, no identity can be built.
    BasicMetaObject<?> sharedMeta = BasicMetaUtils.commonAncestor(identityToCheck.getMetaObject(), targetMeta);
    if (sharedMeta == null) return null;

    // walk up to the ancestor identity whose meta object is the common ancestor
    ElementMatcher matcher = controller.getMatcher();
    // Climbs the owner identity through the matcher until its meta object is that ancestor, and
    // gives null if the parents run out first.
    while (identityToCheck != null && identityToCheck.getMetaObject() != sharedMeta) {
      identityToCheck = matcher.getParent(identityToCheck);
    }
    if (identityToCheck == null) return null;

    identity = (ElementIdentity<E>)identityToCheck;
    return createIdentityImpl(matcher, identity, targetMeta);
  }

  public static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> createMultiFallbackId(
    @NotNull DbEditorModelController controller,
    MultiElementIdentity<E> multiId,
    BasicMetaId modelId
  ) {
    DbModelIdentity<E, DbEmbeddedObjectModelState<T>> modelIdentity = new DbModelIdentity<>(multiId, modelId);

    return extractFallbackId(controller, modelIdentity);
  }

  @Nullable
  private static <E extends BasicElement, T extends BasicElement> ElementIdentity<T> extractFallbackId(
    @NotNull DbEditorModelController controller,
    @NotNull DbModelIdentity<E, DbEmbeddedObjectModelState<T>> modelIdentity) {
    if (modelIdentity.getIdentity() instanceof MultiElementIdentity) {
      MultiElementIdentity<E> elements = (MultiElementIdentity<E>)modelIdentity.getIdentity();
      // Recurses once per expanded element, keeping null elements as null so positions line up
      // when create recombines them.
      List<ElementIdentity<T>> result = MultiElementIdentity
        .expand(elements)
        .map(identity -> identity == null ? null : extractFallbackId(controller, modelIdentity.switchTo(identity)))
        .toList();
      return MultiElementIdentity.create(result);
    }

    // Only models that are already registered or cached are consulted; none yields null rather
    // than creating one.
    DbEditorModel<E, DbEmbeddedObjectModelState<T>> model = controller.resolveRegisteredOrCachedModel(modelIdentity);
    DbEmbeddedObjectModelState<T> state = model == null ? null : model.getState();

    return state == null ? null : state.getFallbackTargetId();
  }

  private static <U extends BasicElement> ElementIdentity<U> createIdentityImpl(
    ElementMatcher matcher,
    ElementIdentity<?> id,
    BasicMetaObject<U> meta) {
    // Builds the identity top-down. For the meta chain S→T→C with id at S, the call for C recurses
    // to T and then to S, which returns id. The method then creates the T child of id, and then
    // its C child.
    if (id.getMetaObject() == meta) {
      //noinspection unchecked
      return (ElementIdentity<U>)id;
    }

    // Reaching a root meta without meeting id's meta means id is not an ancestor, so the result is
    // null.
    if (meta.getParent() == null) return null;

    ElementIdentity<?> parentId = createIdentityImpl(matcher, id, meta.getParent());

    return parentId == null ? null : matcher.create(parentId, meta);
  }
}
