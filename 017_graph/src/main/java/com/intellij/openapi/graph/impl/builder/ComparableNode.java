/*
 * Declares a node variant of ComparableGraphObject that adds no state; its package-private
 * constructor hands the name and equality objects upward unchanged.
 */
package com.intellij.openapi.graph.impl.builder;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class ComparableNode extends ComparableGraphObject {

  ComparableNode(@NotNull String name, Object... equalityObjects) {
    super(name, equalityObjects);
  }
}
