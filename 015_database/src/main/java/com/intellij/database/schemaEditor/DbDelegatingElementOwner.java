/*
 * Wraps another ElementOwner and forwards every call to it unchanged, passing the same arguments
 * and returning its result as is. It adds no state or behaviour of its own. Subclasses get a
 * complete ElementOwner and override only the calls they need to change, while the rest still
 * reach the wrapped owner.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.openapi.Disposable;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDelegatingElementOwner implements ElementOwner {
  /**
   * Receives every forwarded call. Being protected and final, subclasses can call it directly but
   * cannot replace it.
   */
  protected final ElementOwner myDelegate;

  /**
   * Protected, so instances come only from subclasses or this package; the delegate must not be
   * null.
   */
  protected DbDelegatingElementOwner(@NotNull ElementOwner delegate) {
    myDelegate = delegate;
  }

  @Override
  public void addListener(@NotNull ElementListener listener, @NotNull Disposable parent) {
    // Listeners are added to the delegate, not to this wrapper, so they hear whatever the delegate
    // reports.
    myDelegate.addListener(listener, parent);
  }

  @Override
  public Iterable<? extends ElementIdentity<?>> getCached() {
    return myDelegate.getCached();
  }

  @Override
  @NotNull
  public <E extends BasicElement> ElementIdentity<E> identify(@NotNull E e) {
    return myDelegate.identify(e);
  }

  @Override
  @Nullable
  public <E extends BasicElement> ElementIdentity<E> findIdentity(@Nullable E e) {
    // A null element is passed through, and the delegate decides what that yields.
    return myDelegate.findIdentity(e);
  }

  @Override
  @NotNull
  public BasicResolveAssistant getResolveAssistant() {
    return myDelegate.getResolveAssistant();
  }

  @Override
  @Nullable
  public <E extends BasicElement> E findElement(@Nullable ElementIdentity<E> id) {
    return myDelegate.findElement(id);
  }

  @Override
  @NotNull
  public <S extends BasicElement, T extends BasicElement> ElementIdentity<T> identifyInlineRef(@NotNull S owner,
                                                                                               @NotNull BasicMetaReference<S, T> ref,
                                                                                               @NotNull T e) {
    return myDelegate.identifyInlineRef(owner, ref, e);
  }

  @Override
  @NotNull
  public <E extends BasicElement> JBIterable<ElementIdentity<E>> getChildren(@NotNull ElementIdentity<?> identity,
                                                                             @NotNull BasicMetaObject<E> childMeta) {
    return myDelegate.getChildren(identity, childMeta);
  }

  @Override
  @Nullable
  public ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity) {
    return myDelegate.getParent(identity);
  }

  @Override
  @Nullable
  public <E extends BasicElement> E findOrCreate(@NotNull ElementIdentity<E> identity) {
    return myDelegate.findOrCreate(identity);
  }

  @Override
  public boolean isDropped(@NotNull ElementIdentity<?> identity) {
    return myDelegate.isDropped(identity);
  }

  @Override
  public <E extends BasicElement> void drop(@NotNull ElementIdentity<E> identity) {
    myDelegate.drop(identity);
  }

  @Override
  @NotNull
  public <E extends BasicElement> ElementIdentity<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta) {
    return myDelegate.create(parent, meta);
  }

  @Override
  @NotNull
  public <E extends BasicElement> ElementIdentity<E> register(@Nullable ElementIdentity<?> parent, @NotNull E object) {
    return myDelegate.register(parent, object);
  }

  @Override
  @NotNull
  public ElementMatcher getMatcher() {
    return myDelegate.getMatcher();
  }

  @Override
  @Nullable
  public ElementOwner getOriginal() {
    // Returns whatever the delegate reports as its original, not the delegate itself.
    return myDelegate.getOriginal();
  }

  @Override
  public <E extends BasicElement> void addMatch(@NotNull ElementIdentity<E> identity, @NotNull E element) {
    myDelegate.addMatch(identity, element);
  }

  @Override
  public <E extends BasicElement> void addMatchAndPull(@NotNull ElementIdentity<E> identity, @NotNull E element) {
    // Forwarded as is, so any difference between this and addMatch is decided by the delegate.
    myDelegate.addMatchAndPull(identity, element);
  }

  @Override
  @Nullable
  public <E extends BasicElement> E find(@NotNull ElementIdentity<E> identity) {
    return myDelegate.find(identity);
  }
}
