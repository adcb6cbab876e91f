package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A changeable family of at most one element. */
public interface ModSingletonFamily<E extends BasicElement> extends ModFamily<E> {
  default @Nullable E get() {
    return jbi().first();
  }

  /** The element, made when there is none. */
  default @NotNull E createOrGet() {
    E e = get();
    return e != null ? e : createNewOne();
  }
}
