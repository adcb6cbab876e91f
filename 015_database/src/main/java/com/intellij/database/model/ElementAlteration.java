package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** The element changed into its counterpart. */
public final class ElementAlteration<E extends BasicElement> extends ElementDelta<E> {
  ElementAlteration(@NotNull E source, @NotNull E target) {
    super(source, target);
  }
}
