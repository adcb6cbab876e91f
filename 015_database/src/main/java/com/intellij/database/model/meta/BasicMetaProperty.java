package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** A property of the elements of a meta object: read and written through its getter and setter. */
public class BasicMetaProperty<E, T> extends BasicMetaField<E> {
  /** The property's id (as {@link #getId()}). */
  public final @NotNull BasicMetaPropertyId<T> id;
  private final T myDefault;
  private final Function<? super E, ? extends T> myGetter;
  private final @Nullable BiConsumer<? super E, ? super T> mySetter;

  public BasicMetaProperty(@NotNull BasicMetaPropertyId<T> id, @Nullable T defaultValue, @NotNull Function<? super E, ? extends T> getter,
                           @Nullable BiConsumer<? super E, ? super T> setter, int flags) {
    super(id, flags);
    this.id = id;
    myDefault = defaultValue;
    myGetter = getter;
    mySetter = setter;
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull BasicMetaPropertyId<T> getId() {
    return (BasicMetaPropertyId<T>)super.getId();
  }

  public @Nullable T getDefaultValue() {
    return myDefault;
  }

  /** The element's value; the element is of the meta object's kind (callers holding a property of an unknown meta object pass any element). */
  @SuppressWarnings("unchecked")
  public T get(@NotNull Object element) {
    return myGetter.apply((E)element);
  }

  public void set(@NotNull E element, T value) {
    if (mySetter == null) throw new UnsupportedOperationException("read-only property " + getId());
    mySetter.accept(element, value);
  }

  public boolean isReadOnly() {
    return mySetter == null;
  }

  /** The property as one with values of the id's type, or null when it has another id. */
  @SuppressWarnings("unchecked")
  public @Nullable <V> BasicMetaProperty<E, V> tryCast(@NotNull BasicMetaPropertyId<V> id) {
    return getId() == id ? (BasicMetaProperty<E, V>)this : null;
  }

  /** The property as one with values of the class, or null when its values are of another kind. */
  @SuppressWarnings("unchecked")
  public @Nullable <V> BasicMetaProperty<E, V> tryCast(@NotNull Class<V> valueClass) {
    return getId().type.isKindOf(valueClass) ? (BasicMetaProperty<E, V>)this : null;
  }
}
