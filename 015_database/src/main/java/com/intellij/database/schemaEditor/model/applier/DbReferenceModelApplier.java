/*
 * Writes one reference property from an editor model's state onto a database element, and reports
 * whether the element's current reference already matches that state. The target comes from the
 * state's target identity, looked up through the element owner; if no target is found, the state's
 * stored actual reference is used instead. A found target is turned into a portable reference
 * through BasicMetaUtils with the owner's resolve assistant, then combined with the target
 * identity by DbEditorElementReference.createOpt. The static helpers build such references from
 * plain targets and recover identities from stored references, reading the identity straight from
 * an editor reference when one is present.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import com.intellij.database.model.meta.BasicMetaReferenceId;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.DbEditorElementReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * E is the element holding the reference, T is the referenced element type, and S is the state
 * that supplies the target identity and the fallback reference.
 */
public abstract class DbReferenceModelApplier<@NotNull E extends BasicElement,
                                              @NotNull T extends BasicElement,
                                              @NotNull S extends DbReferenceModelState<T>>
  extends DbPropertyModelApplierBase<E, BasicReference, S> {

  /**
   * The meta reference is stored as the base class's property, and getReference casts it back, so
   * this constructor is the only source of that property.
   */
  public DbReferenceModelApplier(@NotNull BasicMetaReference<E, T> reference) {
    super(reference);
  }

  @Override
  protected void applyImpl(final @NotNull DbEditorModel<E, S> model, final @NotNull ElementOwner owner, final @NotNull E e) {
    // The computed value is written as is, including null when the state gives neither a findable
    // target nor an actual reference.
    BasicReference ref = getReferenceValue(model, owner, e);
    getReference().set(e, ref);
  }

  @Override
  public boolean differsFromImpl(final @NotNull DbEditorModel<E, S> model,
                                 final @NotNull ElementOwner owner,
                                 final @NotNull E e) {

    BasicReference targetRef = getReferenceValue(model, owner, e);
    BasicReference currentRef = getReference().get(e);

    // When either side is null, the values differ unless both are null. For example, a null target
    // with a non-null current value returns true.
    if (targetRef == null || currentRef == null) {
      return targetRef != currentRef;
    }

    // Non-null values are compared with BasicMetaUtils.isEquivalent under the reference
    // descriptor, using e as the context on both sides, rather than by object equality.
    return !BasicMetaUtils.isEquivalent(e, e, getReference().getReferenceDesc(), targetRef, currentRef);
  }

  protected @Nullable BasicReference getReferenceValue(@NotNull DbEditorModel<E, S> model,
                                                       @NotNull ElementOwner owner,
                                                       @NotNull E e) {
    // Delegates to the static overload with the model's current state and this applier's meta
    // reference.
    return getReferenceValue(owner, e, model.getState(), getReference());
  }

  private static <E extends BasicElement, T extends BasicElement> BasicReference getReferenceValue(@NotNull ElementOwner owner,
                                                                                                  @NotNull E e,
                                                                                                  @NotNull DbReferenceModelState<T> state,
                                                                                                  @NotNull BasicMetaReference<E, T> metaRef) {
    // The state's identity is attached to the result even when the reference part came from the
    // actual-reference fallback.
    ElementIdentity<T> targetId = state.getTargetId();
    BasicReference ref = getPortableReferenceValue(owner, e, state, metaRef);

    return DbEditorElementReference.createOpt(targetId, ref);
  }

  protected static <E extends BasicElement, T extends BasicElement> @Nullable BasicReference getPortableReferenceValue(@NotNull ElementOwner owner,
                                                                                                                      @NotNull E e,
                                                                                                                      @NotNull DbReferenceModelState<T> state,
                                                                                                                      @NotNull BasicMetaReference<E, T> metaRef) {
    ElementIdentity<T> targetId = state.getTargetId();
    // A missing identity and an identity the owner cannot find are handled the same way, by the
    // fallback below.
    T target = targetId == null ? null : owner.find(targetId);

    if (target == null) {
      // The stored actual reference is returned unchanged, without being rebuilt as portable, and
      // may itself be null.
      return state.getActualRef();
    }

    return asPortableRef(owner, e, target, metaRef);
  }

  public static <E extends BasicElement, T extends BasicElement> @Nullable BasicReference asEditorRef(
    @NotNull ElementOwner owner,
    @NotNull E e,
    @Nullable T target,
    @NotNull BasicMetaReferenceId<T> refId
  ) {
    // The meta reference is looked up by id on the element's meta object. An id it does not know
    // yields null instead of an error.
    BasicMetaReference<E, T> metaRef = BasicMetaUtils.getMetaObject(e).getReference(refId);

    return metaRef == null ? null : asEditorRef(owner, e, target, metaRef);
  }

  public static <E extends BasicElement, T extends BasicElement> @Nullable BasicReference asEditorRef(@NotNull ElementOwner owner,
                                                                                                     @NotNull E e,
                                                                                                     @Nullable T target,
                                                                                                     @NotNull BasicMetaReference<E, T> metaRef) {
    // A null target gives a null portable reference here. The identity lookup below still receives
    // the same, possibly null, target.
    BasicReference ref = asPortableRef(owner, e, target, metaRef);
    ElementIdentity<T> targetId = owner.findIdentity(target);

    return DbEditorElementReference.createOpt(targetId, ref);
  }

  protected static <E extends BasicElement, T extends BasicElement> @Nullable BasicReference asPortableRef(@NotNull ElementOwner owner,
                                                                                                          @NotNull E e,
                                                                                                          @Nullable T target,
                                                                                                          @NotNull BasicMetaReference<E, T> metaRef) {
    // A null target short-circuits to null, so the resolve assistant is consulted only for a real
    // target.
    return target == null
           ? null
           : BasicMetaUtils.createPortableReference(e, target, metaRef.getReferenceDesc(), owner.getResolveAssistant());
  }

  protected static <E extends BasicElement, T extends BasicElement> @Nullable BasicReference asPortableRef(@NotNull ElementOwner owner,
                                                                                                          @NotNull E e,
                                                                                                          @Nullable BasicReference ref,
                                                                                                          @NotNull BasicMetaReference<E, T> metaRef) {
    // Rebuilds an existing reference in portable form with e as the context element. A null
    // reference stays null.
    return ref == null
           ? null
           : BasicMetaUtils.createPortableReference(e, metaRef.getReferenceDesc(), ref, owner.getResolveAssistant());
  }

  protected @Nullable BasicReference asPortableRef(@NotNull ElementOwner owner,
                                                   @NotNull E e,
                                                   @Nullable ElementIdentity<T> targetId,
                                                   @NotNull BasicMetaReference<E, T> metaRef,
                                                   @Nullable BasicReference fallback) {
    // The resolved target takes priority. Only when it is missing is the fallback reference
    // converted, and a null fallback gives null.
    T target = targetId == null ? null : owner.find(targetId);

    return target == null ? asPortableRef(owner, e, fallback, metaRef) : asPortableRef(owner, e, target, metaRef);
  }

  public @NotNull BasicMetaReference<E, T> getReference() {
    // the property passed to the constructor is always a reference
    //noinspection unchecked
    return (BasicMetaReference<E, T>)(Object)getProperty();
  }

  public static <E extends BasicElement, T extends BasicElement> @Nullable ElementIdentity<T> identifyTarget(@NotNull ElementOwner owner,
                                                                                                             @NotNull E e,
                                                                                                             BasicMetaReference<E, T> metaRef) {
    // The reference value currently stored on e is read. An element with no value has no target
    // identity.
    BasicReference ref = metaRef.get(e);

    if (ref == null) return null;

    return identify(owner, e, metaRef.getReferenceDesc(), ref);
  }

  public static <E extends BasicElement, T extends BasicElement> @Nullable ElementIdentity<T> identify(@NotNull ElementOwner owner,
                                                                                                       @Nullable E e,
                                                                                                       @NotNull BasicMetaReferenceDesc<E,
                                                                                                         T> desc,
                                                                                                       @NotNull BasicReference ref) {
    // Editor references already carry their target's identity, so no resolution is needed.
    // tryCastAsTarget checks that identity against the descriptor.
    if (ref instanceof DbEditorElementReference er) {
      return ElementIdentity.tryCastAsTarget(er.getIdentity(), desc);
    }

    // A plain reference cannot be resolved without a context element, so the result is null.
    if (e == null) return null;

    // The reference is resolved against e with the owner's assistant, and a target that does not
    // resolve yields null instead of an identity.
    T target = BasicMetaUtils.resolve(e, desc, ref, owner.getResolveAssistant());

    return target != null ? owner.identify(target) : null;
  }
}
