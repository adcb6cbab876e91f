package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** A field of the elements of a meta object: a property or a reference. */
public abstract class BasicMetaField<E> {
  private final BasicMetaId myId;
  /** The field's id (as {@link #getId()}). */
  public final @NotNull BasicMetaId id;
  private final int myFlags;

  protected BasicMetaField(@NotNull BasicMetaId id, int flags) {
    myId = id;
    this.id = id;
    myFlags = flags;
  }

  public @NotNull BasicMetaId getId() {
    return myId;
  }

  /** The level of introspection detail that reads the field: none of its own, the field is read with its object at every level. */
  public @org.jetbrains.annotations.Nullable com.intellij.database.model.properties.Level getIntroLevel() {
    return null;
  }

  /** The id as a property id, or null for other fields. */
  public BasicMetaPropertyId<?> asId() {
    return myId instanceof BasicMetaPropertyId<?> p ? p : null;
  }

  /** The field as the property of the given id, typed by it, when it is that property; else null. */
  @SuppressWarnings("unchecked")
  public <V> @org.jetbrains.annotations.Nullable BasicMetaProperty<E, V> asId(@org.jetbrains.annotations.NotNull BasicMetaPropertyId<V> id) {
    return myId == id && this instanceof BasicMetaProperty<?, ?> ? (BasicMetaProperty<E, V>)this : null;
  }

  /** Internal fields are kept by the model but not shown or edited (flag 2). */
  public boolean isInternal() {
    return (myFlags & 2) != 0;
  }

  /** Abstract fields can't be set on their own (flag 4). */
  public boolean isAbstract() {
    return (myFlags & 4) != 0;
  }

  /** Fields with flag 1 take part in the identity of their element. */
  public boolean isIdentifying() {
    return (myFlags & 1) != 0;
  }

  @Override
  public String toString() {
    return myId.getName();
  }

  @SuppressWarnings("unused")
  private static void typeCheck(BasicMetaField<? extends BasicElement> f) {
  }
}
