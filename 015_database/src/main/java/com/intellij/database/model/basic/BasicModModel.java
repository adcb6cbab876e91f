package com.intellij.database.model.basic;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.ModelTextStorage;
import org.jetbrains.annotations.NotNull;

/** A model that can be changed: every change runs inside {@link #modify}, and listeners hear of it afterwards. */
public interface BasicModModel extends BasicModel {
  /** Changes the elements' source texts (within a modification of the model). */
  default void writeSources(@NotNull Runnable action) {
    action.run();
  }

  @Override
  @NotNull BasicModRoot getRoot();

  /** Runs the change on the root inside one modification; listeners hear of it when it ends. */
  <R extends BasicModRoot> void modify(@NotNull Class<R> rootClass, @NotNull ModelModifier change);

  /** Runs the change on the root, whatever its class, inside one modification. */
  /** Changes one element of the model, as the class it is taken for. */
  default <E extends BasicModElement> void modify(@NotNull BasicElement element, @NotNull Class<E> elementClass,
                                                  @NotNull java.util.function.Consumer<? super E> change) {
    mod(root -> change.accept(elementClass.cast(element)));
  }

  default void mod(@NotNull ModelModifier change) {
    modify(BasicModRoot.class, change);
  }

  void addListener(@NotNull BasicModelListener listener);

  void removeListener(@NotNull BasicModelListener listener);

  /** The storage of the model's source texts. */
  @NotNull ModelTextStorage getTextStorage();
}
