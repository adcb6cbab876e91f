package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.openapi.Disposable;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventListener;

/** Keeps the elements of one model under their identities: finds, creates, drops and matches them. */
public interface ElementOwner {
  void addListener(@NotNull ElementListener listener, @NotNull Disposable parent);

  Iterable<? extends ElementIdentity<?>> getCached();

  @NotNull <E extends BasicElement> ElementIdentity<E> identify(@NotNull E e);

  @Nullable <E extends BasicElement> ElementIdentity<E> findIdentity(@Nullable E e);

  @NotNull BasicResolveAssistant getResolveAssistant();

  @Nullable <E extends BasicElement> E findElement(@Nullable ElementIdentity<E> id);

  @NotNull <S extends BasicElement, T extends BasicElement> ElementIdentity<T> identifyInlineRef(@NotNull S owner,
                                                                                                @NotNull BasicMetaReference<S, T> ref,
                                                                                                @NotNull T e);

  @NotNull <E extends BasicElement> JBIterable<ElementIdentity<E>> getChildren(@NotNull ElementIdentity<?> identity,
                                                                               @NotNull BasicMetaObject<E> childMeta);

  @Nullable ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity);

  @Nullable <E extends BasicElement> E findOrCreate(@NotNull ElementIdentity<E> identity);

  boolean isDropped(@NotNull ElementIdentity<?> identity);

  <E extends BasicElement> void drop(@NotNull ElementIdentity<E> identity);

  @NotNull <E extends BasicElement> ElementIdentity<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta);

  @NotNull <E extends BasicElement> ElementIdentity<E> register(@Nullable ElementIdentity<?> parent, @NotNull E object);

  @NotNull ElementMatcher getMatcher();

  @Nullable ElementOwner getOriginal();

  <E extends BasicElement> void addMatch(@NotNull ElementIdentity<E> identity, @NotNull E element);

  <E extends BasicElement> void addMatchAndPull(@NotNull ElementIdentity<E> identity, @NotNull E element);

  @Nullable <E extends BasicElement> E find(@NotNull ElementIdentity<E> identity);

  interface ElementListener extends EventListener {
    void onAdded(@NotNull BasicElement e, @NotNull ElementIdentity<?> id);
  }
}
