package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** The children of one element that share a meta object, such as the columns of a table; a read-only collection of them. */
public interface Family<E extends BasicElement> extends java.util.Collection<E>, com.intellij.database.model.basic.BasicNode {
  @NotNull BasicMetaObject<E> getMetaObject();

  /** The first element, or null when there is none. */
  default @org.jetbrains.annotations.Nullable E first() {
    return isEmpty() ? null : iterator().next();
  }

  default @NotNull JBIterable<E> jbi() {
    return JBIterable.from(this);
  }

  @Override
  default int size() {
    return jbi().size();
  }

  @Override
  default boolean isEmpty() {
    return !iterator().hasNext();
  }

  @Override
  default boolean contains(Object o) {
    return jbi().contains(o);
  }

  @Override
  default boolean containsAll(@NotNull java.util.Collection<?> c) {
    return jbi().toList().containsAll(c);
  }

  @Override
  default Object @NotNull [] toArray() {
    return jbi().toList().toArray();
  }

  @Override
  default <T> T @NotNull [] toArray(T @NotNull [] a) {
    return jbi().toList().toArray(a);
  }

  @Override
  default boolean add(E e) {
    throw new UnsupportedOperationException();
  }

  @Override
  default boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }

  @Override
  default boolean addAll(@NotNull java.util.Collection<? extends E> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  default boolean removeAll(@NotNull java.util.Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  default boolean retainAll(@NotNull java.util.Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  default void clear() {
    throw new UnsupportedOperationException();
  }

  default boolean isNotEmpty() {
    return !isEmpty();
  }

  @Override
  default @NotNull String getDisplayName() {
    return getMetaObject().kind.getPluralPresentableName();
  }

  default boolean hasChildren() {
    return isNotEmpty();
  }
}
