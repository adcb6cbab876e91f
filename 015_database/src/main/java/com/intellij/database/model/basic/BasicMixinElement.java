package com.intellij.database.model.basic;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** What every element of a basic model has beside its properties: its children ({@link BasicElement} extends it). */
public interface BasicMixinElement {
  /** All children, in the order of their kinds and then as introspection found them. */
  @NotNull JBIterable<? extends BasicElement> getChildren();

  /** Whether it stands in for an object the server has no object for (a surrogate); its description leaves it out. */
  default boolean isElementSurrogate() {
    return false;
  }
}
