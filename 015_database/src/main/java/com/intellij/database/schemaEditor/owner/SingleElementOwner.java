/*
 * Presents exactly one element and its identity as an element owner, resolving identities only for
 * that same element instance and that same identity object, both compared by reference. Other
 * elements get fresh identities from the matcher instead of being looked up. Listener, match and
 * drop calls do nothing; no children are reported, nothing counts as dropped and there is no
 * original owner. Parent lookup and identity creation are passed to the matcher, which must be an
 * ElementMatcherImpl.
 */
package com.intellij.database.schemaEditor.owner;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.ElementOwnerResolveAssistant;
import com.intellij.openapi.Disposable;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see ElementMatcherImpl
 */
public class SingleElementOwner implements ElementOwner {
  private final ElementMatcherImpl myMatcher;
  private final ElementIdentity<? extends BasicElement> myIdentity;
  private final BasicElement myElement;
  /**
   * The resolve assistant wraps this owner, so its resolution goes through the identify and find
   * methods below.
   */
  private final BasicResolveAssistant myResolveAssistant = new ElementOwnerResolveAssistant(this);

  public <T extends BasicElement> SingleElementOwner(@NotNull ElementMatcher matcher,
                                                     @NotNull ElementIdentity<T> identity,
                                                     @Nullable T element) {
    // The cast throws ClassCastException for any other ElementMatcher implementation; getParent,
    // create and identifyInlineRef rely on the concrete matcher.
    myMatcher = (ElementMatcherImpl)matcher;
    myIdentity = identity;
    myElement = element;
  }

  @Override
  public Iterable<? extends ElementIdentity<?>> getCached() {
    // The single identity is reported as cached even when the element passed to the constructor
    // was null.
    return JBIterable.of(myIdentity);
  }

  @Override
  public void addListener(@NotNull ElementListener listener, @NotNull Disposable parent) {
  }

  @Override
  public @NotNull BasicResolveAssistant getResolveAssistant() {
    return myResolveAssistant;
  }

  @Override
  public @NotNull <E extends BasicElement> ElementIdentity<E> identify(@NotNull E e) {
    BasicMetaObject<E> meta = BasicMetaUtils.getMetaObject(e);
    // Only the exact owned instance reuses the stored identity, cast to the element's meta-object,
    // and requireNonNull throws NullPointerException if that cast gives null. Any other element
    // gets an identity from the matcher with no parent.
    return e == myElement ? Objects.requireNonNull(ElementIdentity.tryCast(myIdentity, meta)) : this.<E>create(null, meta);
  }

  @Override
  public @Nullable <E extends BasicElement> ElementIdentity<E> findIdentity(@Nullable E e) {
    if (e == null) return null;
    BasicMetaObject<E> meta = BasicMetaUtils.getMetaObject(e);
    // Unlike identify, an unknown element yields null here rather than a newly created identity.
    return e == myElement ? ElementIdentity.tryCast(myIdentity, meta) : null;
  }

  @Override
  public @Nullable <E extends BasicElement> E findElement(@Nullable ElementIdentity<E> identity) {
    return find(identity);
  }

  @Override
  public @Nullable ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity) {
    return myMatcher.getParent(identity);
  }

  @Override
  public <E extends BasicElement> void addMatch(@NotNull ElementIdentity<E> identity, @NotNull E element) {
  }

  @Override
  public <E extends BasicElement> void addMatchAndPull(@NotNull ElementIdentity<E> identity, @NotNull E element) {
  }

  @Override
  public @NotNull <S extends BasicElement, T extends BasicElement> ElementIdentity<T> identifyInlineRef(@NotNull S owner,
                                                                                                       @NotNull BasicMetaReference<S, T> ref,
                                                                                                       @NotNull T e) {
    // The owned element ignores owner and reference and gets its stored identity. Otherwise the
    // owner's identity, which is new and parentless unless the owner is the owned element, becomes
    // the base of the inline reference identity.
    if (e == myElement) return identify(e);
    return myMatcher.createInlineRef(identify(owner), ref, BasicMetaUtils.getMetaObject(e));
  }

  @Override
  public @NotNull <E extends BasicElement> JBIterable<ElementIdentity<E>> getChildren(@NotNull ElementIdentity<?> identity,
                                                                                      @NotNull BasicMetaObject<E> childMeta) {
    return JBIterable.empty();
  }

  @Override
  public @Nullable <E extends BasicElement> E findOrCreate(@NotNull ElementIdentity<E> identity) {
    // Nothing is created: an unknown identity yields null, just as in find.
    return find(identity);
  }

  @Override
  public boolean isDropped(@NotNull ElementIdentity<?> identity) {
    return false;
  }

  @Override
  public <E extends BasicElement> void drop(@NotNull ElementIdentity<E> identity) {
  }

  @Override
  public @NotNull <E extends BasicElement> ElementIdentity<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta) {
    return myMatcher.create(parent, meta);
  }

  @Override
  public @NotNull ElementMatcher getMatcher() {
    return myMatcher;
  }

  @Override
  public @Nullable ElementOwner getOriginal() {
    return null;
  }

  @Override
  public @NotNull <E extends BasicElement> ElementIdentity<E> register(@Nullable ElementIdentity<?> parent, @NotNull E object) {
    // The parent argument is ignored; registration only identifies the object.
    return identify(object);
  }

  @Override
  public @Nullable <E extends BasicElement> E find(@Nullable ElementIdentity<E> identity) {
    // The identity is compared by reference, so findElement and findOrCreate can return the
    // element only for the very identity object given to the constructor.
    return identity == myIdentity ? identity.getMetaObject().tryCast(myElement) : null;
  }
}
