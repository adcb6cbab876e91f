package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

/** A family of a model that can be changed: its elements are created, removed and reordered. */
public interface ModFamily<E extends BasicElement> extends HostFamily<E> {
  @NotNull E createNewOne();

  void clear();

  /** Marks the children as waiting for the next synchronization, which removes the ones it didn't find again. */
  void markChildrenAsSyncPending();

  void removeSyncPendingChildren();

  void sort(@NotNull Comparator<? super E> comparator);

  /** Sorts the elements in their natural order: by position where they have one, else by name. */
  default void sort() {
    sort((a, b) -> a instanceof com.intellij.database.model.basic.BasicArrangedElement pa &&
                   b instanceof com.intellij.database.model.basic.BasicArrangedElement pb
                   ? Short.compare(pa.getPosition(), pb.getPosition())
                   : a.getName().compareTo(b.getName()));
  }

  /** Removes the elements the condition holds for. */
  void remove(@NotNull java.util.function.Predicate<? super E> condition);

  @NotNull BasicModModel getModel();
}
