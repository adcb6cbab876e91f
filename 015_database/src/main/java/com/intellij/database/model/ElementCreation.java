package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.Nullable;

/** The counterpart made where there was none. */
public final class ElementCreation<E extends BasicElement> extends ElementDelta<E> {
  ElementCreation(@Nullable E target) {
    super(null, target);
  }
}
