package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.BasicReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** A reference of the elements of a meta object to elements of the targets of its description. */
public class BasicMetaReference<E, T> extends BasicMetaProperty<E, BasicReference> {
  private BasicMetaReferenceDesc<E, T> myDesc;
  private RawMetaReferenceDesc myRawDesc;
  /** The reference's id (as {@link #getId()}). */
  public final @NotNull BasicMetaReferenceId<?> id;

  public BasicMetaReference(@NotNull BasicMetaReferenceId<?> id, @NotNull Function<? super E, ? extends BasicReference> getter,
                            @Nullable BiConsumer<? super E, ? super BasicReference> setter, int flags) {
    super(id, null, getter, setter, flags);
    this.id = id;
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull BasicMetaReferenceId<?> getId() {
    return (BasicMetaReferenceId<?>)super.getId();
  }

  /** Gives the reference its description once the meta objects it points at exist. */
  @SuppressWarnings("unchecked")
  public void bind(@NotNull BasicMetaReferenceDesc<?, ?> desc) {
    myDesc = (BasicMetaReferenceDesc<E, T>)desc;
  }

  /** Gives the reference a description whose meta objects are looked up when it is first read. */
  public void bind(@NotNull RawMetaReferenceDesc desc) {
    myRawDesc = desc;
  }

  @SuppressWarnings("unchecked")
  public @NotNull BasicMetaReferenceDesc<E, T> getReferenceDesc() {
    if (myDesc == null && myRawDesc != null) myDesc = (BasicMetaReferenceDesc<E, T>)myRawDesc.resolve();
    if (myDesc == null) throw new IllegalStateException("unbound reference " + getId());
    return myDesc;
  }

  public boolean isBound() {
    return myDesc != null || myRawDesc != null;
  }

  @SuppressWarnings("unchecked")
  public static @Nullable <E> BasicMetaReference<E, ? extends BasicElement> asRef(@Nullable BasicMetaProperty<E, ?> field) {
    return field instanceof BasicMetaReference ? (BasicMetaReference<E, ? extends BasicElement>)field : null;
  }
}
