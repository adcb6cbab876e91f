package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The children of an element that have one meta object, read from the element's children each time. */
public final class ElementFamily<E extends BasicElement> implements HostFamily<E> {
  private final BasicElement myHost;
  private final BasicMetaObject<E> myMeta;

  public ElementFamily(@NotNull BasicElement host, @NotNull BasicMetaObject<E> meta) {
    myHost = host;
    myMeta = meta;
  }

  @Override
  public @NotNull BasicElement getHost() {
    return myHost;
  }

  @Override
  public @NotNull BasicMetaObject<E> getMetaObject() {
    return myMeta;
  }

  @Override
  public @NotNull ObjectKind getChildrenKind() {
    return myMeta.kind;
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    List<E> result = new ArrayList<>();
    for (BasicElement child : myHost.getChildren()) {
      if (child.getMetaObject() == myMeta) result.add(myMeta.clazz.cast(child));
    }
    return result.iterator();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ElementFamily<?> f && f.myHost.equals(myHost) && f.myMeta == myMeta;
  }

  @Override
  public int hashCode() {
    return myHost.hashCode() * 31 + myMeta.hashCode();
  }

  @Override
  public String toString() {
    return myMeta.kind.getPluralPresentableName();
  }
}
