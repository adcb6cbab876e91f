package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.ContextMetaObjectFactory;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The identity of a model element that stays the same while the element is edited, copied or matched across models. */
public interface ElementIdentity<E extends BasicElement> {
  @NotNull BasicMetaObject<E> getMetaObject();

  /** The identity as one of the class, or null when its elements are of another class. */
  @SuppressWarnings("unchecked")
  static <T extends BasicElement> @Nullable ElementIdentity<T> tryCast(@Nullable ElementIdentity<?> identity, @NotNull Class<T> clazz) {
    return identity != null && clazz.isAssignableFrom(identity.getMetaObject().clazz) ? (ElementIdentity<T>)identity : null;
  }

  /** The identity as one of the meta object (or of a bound copy of the template it is), or null when it has another. */
  @SuppressWarnings("unchecked")
  static <T extends BasicElement> @Nullable ElementIdentity<T> tryCast(@Nullable ElementIdentity<?> identity, @Nullable BasicMetaObject<T> meta) {
    return identity != null && meta != null && (identity.getMetaObject() == meta ||
                                                meta instanceof ContextMetaObjectFactory.BasicContextMetaObject<?> template &&
                                                template.isCopy(identity.getMetaObject())) ? (ElementIdentity<T>)identity : null;
  }

  /** The identity as a target of the reference, or null when the reference can't point at its elements. */
  static <T extends BasicElement> @Nullable ElementIdentity<T> tryCastAsTarget(@Nullable ElementIdentity<?> identity,
                                                                             @NotNull BasicMetaReferenceDesc<?, T> desc) {
    return identity == null ? null : tryCast(identity, desc.getTargetClass());
  }
}
