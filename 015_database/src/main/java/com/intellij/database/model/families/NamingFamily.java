package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A family whose elements are found by name. */
public interface NamingFamily<E extends BasicNamedElement> extends Family<E> {
  default @Nullable E get(@NotNull String name) {
    for (E e : this) {
      if (e.getName().equals(name)) return e;
    }
    return null;
  }
}
