package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The description of one kind of model element: its kind, the kind of its parent and the kinds of its children. */
public final class BasicMetaObject<T extends BasicElement> {
  public final @NotNull ObjectKind kind;
  public final @NotNull Class<T> clazz;
  private final @Nullable BasicMetaObject<?> myParent;
  private final List<BasicMetaObject<?>> myChildren = new ArrayList<>();

  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<T> clazz, @Nullable BasicMetaObject<?> parent) {
    this.kind = kind;
    this.clazz = clazz;
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public @NotNull ObjectKind getKind() {
    return kind;
  }

  public @Nullable BasicMetaObject<?> getParent() {
    return myParent;
  }

  public @NotNull List<BasicMetaObject<?>> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }

  /** The child meta object of the kind, or null. */
  public @Nullable BasicMetaObject<?> getChild(@NotNull ObjectKind kind) {
    for (BasicMetaObject<?> child : myChildren) {
      if (child.kind == kind) return child;
    }
    return null;
  }

  @Override
  public String toString() {
    return kind.code();
  }
}
