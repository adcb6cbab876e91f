package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicNamedElement;
import org.jetbrains.annotations.NotNull;

/** A changeable named family whose elements keep their positions (such as columns). */
public interface ModPositioningNamingFamily<E extends BasicNamedElement> extends ModNamingFamily<E> {
  /** The element at the position (1-based) with the name: an existing one reused, or a new one. */
  @NotNull E renewAt(short position, @NotNull String name);
}
