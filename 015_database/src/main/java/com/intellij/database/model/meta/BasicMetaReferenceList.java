package com.intellij.database.model.meta;

import com.intellij.database.model.properties.BasicReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** A list of references of the elements of a meta object to elements of the targets of its description. */
public class BasicMetaReferenceList<E, T> extends BasicMetaProperty<E, List<BasicReference>> {
  private BasicMetaReferenceDesc<E, T> myDesc;

  public BasicMetaReferenceList(@NotNull BasicMetaPropertyId<List<BasicReference>> id,
                                @NotNull Function<? super E, ? extends List<BasicReference>> getter,
                                @Nullable BiConsumer<? super E, ? super List<BasicReference>> setter, int flags) {
    super(id, List.of(), getter, setter, flags);
  }

  @SuppressWarnings("unchecked")
  public void bind(@NotNull BasicMetaReferenceDesc<?, ?> desc) {
    myDesc = (BasicMetaReferenceDesc<E, T>)desc;
  }

  public @NotNull BasicMetaReferenceDesc<E, T> getReferenceDesc() {
    if (myDesc == null) throw new IllegalStateException("unbound reference list " + getId());
    return myDesc;
  }
}
