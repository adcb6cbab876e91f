/*
 * Wraps a BasicReference together with an ElementIdentity so that the reference can be resolved by
 * identity instead of through the wrapped reference. Resolution switches to identity lookup only
 * when the resolve assistant is an ElementOwnerResolveAssistant. In that case the identity is
 * found in that assistant's owner. Every other assistant, and most other queries, go straight to
 * the wrapped reference. The exceptions are getKind, which reads the identity's meta object, and
 * equivalence between two wrappers, which compares identities. simplify and createOpt keep the
 * identity attached wherever a wrapper is produced.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEditorElementReference implements BasicReference {
  /**
   * Identity looked up in the assistant's owner during identity resolution; it also decides the
   * reported kind.
   */
  private final ElementIdentity<?> myIdentity;
  /**
   * Delegate for every behaviour that does not depend on the identity.
   */
  private final BasicReference myRef;

  public DbEditorElementReference(@NotNull ElementIdentity<?> identity, @NotNull BasicReference ref) {
    myIdentity = identity;
    myRef = ref;
  }

  public @NotNull ElementIdentity<?> getIdentity() {
    return myIdentity;
  }

  @Override
  public @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@NotNull S source,
                                                                              @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                              @NotNull BasicResolveAssistant assistant) {
    // With an owner-carrying assistant the source argument is ignored and the result comes only
    // from the identity lookup; any other assistant resolves through the wrapped reference.
    return assistant instanceof ElementOwnerResolveAssistant ? resolveIdentity(meta, (ElementOwnerResolveAssistant)assistant)
                                                             : myRef.resolve(source, meta, assistant);
  }

  @Override
  public @NotNull <S extends BasicElement, T extends BasicElement> JBIterable<T> multiResolve(@NotNull S source,
                                                                                              @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                                              @NotNull BasicResolveAssistant assistant) {
    // In identity mode this yields the single identity match instead of whatever candidates the
    // wrapped reference would produce.
    return assistant instanceof ElementOwnerResolveAssistant
           ? JBIterable.of(resolveIdentity(meta, (ElementOwnerResolveAssistant)assistant))
           : myRef.multiResolve(source, meta, assistant);
  }

  private @Nullable <S extends BasicElement, T extends BasicElement> T resolveIdentity(@NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                                       @NotNull ElementOwnerResolveAssistant eo) {
    // The owner's find may give null when the identity has no element there.
    BasicElement res = eo.getOwner().find(myIdentity);
    // The descriptor converts the found element to its target type T.
    return meta.tryCast(res);
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> boolean matches(@NotNull S source,
                                                                          @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                          @NotNull T target) {
    // Matching never consults the identity, so it can disagree with identity-based resolution.
    return myRef.matches(source, meta, target);
  }

  @Override
  public @Nullable String getName() {
    return myRef.getName();
  }

  @Override
  public long getObjectId() {
    return myRef.getObjectId();
  }

  @Override
  public void exportProperties(@NotNull NameValueConsumer<? super String> consumer) {
    myRef.exportProperties(consumer);
  }

  @Override
  public @NotNull <S extends BasicElement> BasicReference simplify(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, ?> meta, @NotNull BasicResolveAssistant assistant) {
    BasicReference simplified = myRef.simplify(source, meta, assistant);
    // An unchanged delegate returns this wrapper itself; a simplified delegate is rewrapped with
    // the same identity, so identity resolution survives simplification.
    return simplified == myRef ? this : new DbEditorElementReference(myIdentity, simplified);
  }

  @Override
  public @Nullable <T extends BasicElement> T getInlineData(@NotNull BasicMetaReferenceDesc<?, T> meta) {
    return myRef.getInlineData(meta);
  }

  @Override
  public @NotNull ObjectKind getKind(@NotNull BasicMetaReferenceDesc<?, ?> meta) {
    // The meta argument is not used: the kind always comes from the identity's meta object.
    return myIdentity.getMetaObject().kind;
  }

  @Override
  public @Nullable String getParentName(int i) {
    return myRef.getParentName(i);
  }

  @Override
  public @Nullable BasicReference subReference() {
    return myRef.subReference();
  }

  @Override
  public boolean isPlain() {
    return myRef.isPlain();
  }

  @Override
  public boolean isEquivalent(BasicReference ref) {
    // Two wrappers count as equivalent only when they hold the very same identity instance,
    // whatever their wrapped references are. A wrapper compared with a plain reference defers to
    // the wrapped reference.
    if (ref instanceof DbEditorElementReference er) return er.myIdentity == myIdentity;
    return myRef.isEquivalent(ref);
  }

  public static @NotNull BasicReference create(@NotNull ElementIdentity<?> identity, @NotNull BasicReference ref) {
    return new DbEditorElementReference(identity, ref);
  }

  public static BasicReference createOpt(@Nullable ElementIdentity<?> identity, @Nullable BasicReference ref) {
    // When either argument is null the reference is returned unwrapped. For example, a null
    // identity with a non-null ref yields ref itself, and a null ref yields null.
    return identity == null || ref == null ? ref : create(identity, ref);
  }

  @Override
  public String toString() {
    return "identity=[" + myIdentity + "], ref=[" + myRef + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o instanceof DbEditorElementReference reference) {
      // Equality needs both identity and wrapped reference to be equal, which is stricter than
      // isEquivalent.
      return Objects.equals(myIdentity, reference.myIdentity) &&
             Objects.equals(myRef, reference.myRef);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myIdentity, myRef);
  }
}
