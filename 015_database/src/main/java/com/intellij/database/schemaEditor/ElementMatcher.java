package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the elements of several models (owners) common identities, so that the same object is matched in each. */
public interface ElementMatcher {
  @NotNull ElementOwner createOwner();

  void removeOwner(@NotNull ElementOwner owner);

  @Nullable ElementOwner getOriginalOwner();

  @Nullable ElementOwner getOwner(@NotNull BasicElement e);

  @Nullable ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity);

  @NotNull <S extends BasicElement, T extends BasicElement> ElementIdentity<T> createInlineRef(@NotNull ElementIdentity<S> parentId,
                                                                                              @NotNull BasicMetaReference<S, T> ref,
                                                                                              @NotNull BasicMetaObject<T> meta);

  @Nullable <E extends BasicElement> BasicMetaReference<?, E> getInlineMetaRef(@NotNull ElementIdentity<E> identity);

  @Nullable BasicMetaObject<?> getMetaParent(@Nullable BasicMetaObject<?> meta);

  @NotNull <E extends BasicElement> ElementIdentity<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta);
}
