package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a reference points at: the meta objects of its targets and, for a scoped reference, the reference whose
 * target is the scope the targets are looked up in (null: the model of the source).
 */
public class BasicMetaReferenceDesc<S, T> {
  public final @NotNull Class<T> targetClass;
  public final @Nullable BasicMetaReference<S, ?> scope;
  public final @Nullable BasicMetaObject<?> scopeMeta;
  public final @NotNull BasicMetaObject<? extends T> @NotNull [] targets;
  public final boolean inline;

  public BasicMetaReferenceDesc(@NotNull Class<? super T> targetClass, @Nullable BasicMetaReference<S, ?> scope,
                                @NotNull BasicMetaObject<? extends T> @NotNull [] targets, boolean inline) {
    this(targetClass, scope, null, targets, inline);
  }

  @SuppressWarnings("unchecked")
  public BasicMetaReferenceDesc(@NotNull Class<? super T> targetClass, @Nullable BasicMetaReference<S, ?> scope, @Nullable BasicMetaObject<?> scopeMeta,
                                @NotNull BasicMetaObject<? extends T> @NotNull [] targets, boolean inline) {
    this.targetClass = (Class<T>)targetClass;
    this.scope = scope;
    this.scopeMeta = scopeMeta;
    this.targets = targets;
    this.inline = inline;
  }

  public @NotNull Class<T> getTargetClass() {
    return targetClass;
  }

  /** The kind of the targets (of the first, when they are of several). */
  public @Nullable ObjectKind getKind() {
    return targets.length == 0 ? null : targets[0].kind;
  }

  /** The meta object as one of the targets, or null. */
  @SuppressWarnings("unchecked")
  public @Nullable <X extends BasicElement> BasicMetaObject<X> tryCastAsTarget(@Nullable BasicMetaObject<?> meta) {
    for (BasicMetaObject<? extends T> t : targets) {
      if (t == meta) return (BasicMetaObject<X>)t;
    }
    return null;
  }

  /** The element as a target of the reference, or null when it is of another class. */
  public @Nullable T tryCast(@Nullable BasicElement element) {
    return targetClass.isInstance(element) ? targetClass.cast(element) : null;
  }

  /** The description as one whose targets are of the class, or null. */
  @SuppressWarnings("unchecked")
  public @Nullable <X> BasicMetaReferenceDesc<S, X> tryCast(@NotNull Class<X> c) {
    return c.isAssignableFrom(targetClass) ? (BasicMetaReferenceDesc<S, X>)this : null;
  }
}
