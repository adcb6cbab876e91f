package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** The element dropped, as it has no counterpart. */
public final class ElementRemotion<E extends BasicElement> extends ElementDelta<E> {
  ElementRemotion(@NotNull E source) {
    super(source, null);
  }
}
