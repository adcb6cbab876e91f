package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** A reference to several model objects, such as the columns of a key. */
public interface MultiRef<T extends DasObject> {
  /** The objects referred to, in the reference's order; names that no longer resolve are skipped. */
  @NotNull JBIterable<T> resolveObjects();

  /** The names of the objects referred to, in the reference's order. */
  default @NotNull JBIterable<String> names() {
    return resolveObjects().map(DasObject::getName);
  }
}
