package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * An element of one model and its counterpart in another (either may be absent): an alteration of both, the creation of the
 * counterpart of none, the removal of an element without one.
 */
public abstract sealed class ElementDelta<E extends BasicElement> permits ElementAlteration, ElementCreation, ElementRemotion {
  public final @Nullable E sourceElement;
  public final @Nullable E targetElement;

  ElementDelta(@Nullable E source, @Nullable E target) {
    sourceElement = source;
    targetElement = target;
  }

  public static <E extends BasicElement> ElementDelta<E> create(@Nullable E source, @Nullable E target) {
    return source == null ? new ElementCreation<>(target) : target == null ? new ElementRemotion<>(source) : new ElementAlteration<>(source, target);
  }

  public @Nullable E getSourceElement() {
    return sourceElement;
  }

  public @Nullable E getTargetElement() {
    return targetElement;
  }

  /** The element the delta creates: the target of a delta without source, else null. */
  public @Nullable E getCreationElement() {
    return sourceElement == null ? targetElement : null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ElementDelta<?> d && d.sourceElement == sourceElement && d.targetElement == targetElement;
  }

  @Override
  public int hashCode() {
    return Objects.hash(System.identityHashCode(sourceElement), System.identityHashCode(targetElement));
  }
}
