package com.intellij.database.model.basic;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element of a {@link BasicModModel}: its properties and families of children can be changed. */
public interface BasicModElement extends BasicElement {
  @Override
  @NotNull BasicModModel getModel();

  @Override
  @Nullable BasicModElement getParent();

  @Override
  @NotNull JBIterable<? extends BasicModElement> getChildren();

  /** The family of the children of the kind, or null when the element has none. */
  @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind);

  @NotNull JBIterable<? extends ModFamily<? extends BasicModElement>> getFamilies();

  /** Whether the element was taken out of its model: its parent holds it no more. */
  default boolean isDropped() {
    BasicModElement parent = getParent();
    return parent != null && !parent.getChildren().contains(this);
  }

  default boolean hasChildren() {
    return getChildren().isNotEmpty();
  }

  /** Marks the element as found by the last synchronization. */
  void resetSyncPending();

  /** Whether the element waits to be found by the synchronization (and is dropped if it is not). */
  boolean isSyncPending();

  /**
   * Keeps the element's reference to the target, an element it depends on, which is renamed to the name: elements that refer to
   * others by the object itself have nothing to change.
   */
  default void fixReference(@NotNull BasicElement target, @NotNull String newName) {
  }

  /** Removes the element (with its children) from its parent's family. */
  void drop();
}
