package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/** Finds the candidates of references: elements below a scope by id, by name or by a condition. */
public interface BasicResolveAssistant {
  @NotNull <T extends BasicElement> JBIterable<T> findAllById(@Nullable BasicElement root, long objectId, @NotNull BasicMetaReferenceDesc<?, T> meta);

  @NotNull JBIterable<BasicElement> findAllById(@Nullable BasicElement root, long objectId);

  @NotNull <T extends BasicElement> JBIterable<T> findAllByNameInScope(@Nullable BasicElement root, @NotNull String name,
                                                                       BasicMetaObject<? extends T> @NotNull [] targets);

  @NotNull <T extends BasicElement> JBIterable<T> findAllInScope(@Nullable BasicElement root, @NotNull Predicate<T> condition,
                                                                 BasicMetaObject<? extends T> @NotNull [] targets);

  /** The family as it is to be read through this assistant. */
  <F extends Family<?>> F access(F f);

  @Nullable BasicElement getParent(@Nullable BasicElement e);
}
