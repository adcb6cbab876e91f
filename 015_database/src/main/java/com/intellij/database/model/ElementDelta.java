package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** An element of one model and its counterpart in another (either may be absent: added or dropped). */
public final class ElementDelta<E extends BasicElement> {
  public final @Nullable E sourceElement;
  public final @Nullable E targetElement;

  private ElementDelta(@Nullable E source, @Nullable E target) {
    sourceElement = source;
    targetElement = target;
  }

  public static <E extends BasicElement> ElementDelta<E> create(@Nullable E source, @Nullable E target) {
    return new ElementDelta<>(source, target);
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
