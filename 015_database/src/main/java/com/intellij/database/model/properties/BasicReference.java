package com.intellij.database.model.properties;

import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The value of a reference property: names (or an id, or an inline object) that resolve to the target element. */
public interface BasicReference {
  @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                       @NotNull BasicResolveAssistant assistant);

  @NotNull <S extends BasicElement, T extends BasicElement> JBIterable<T> multiResolve(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                                      @NotNull BasicResolveAssistant assistant);

  <S extends BasicElement, T extends BasicElement> boolean matches(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta, @NotNull T target);

  /** The name of the target. */
  @NotNull String getName();

  long getObjectId();

  void exportProperties(@NotNull NameValueConsumer<? super String> consumer);

  @NotNull <S extends BasicElement> BasicReference simplify(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, ?> meta,
                                                           @NotNull BasicResolveAssistant assistant);

  @Nullable <T extends BasicElement> T getInlineData(@NotNull BasicMetaReferenceDesc<?, T> meta);

  @NotNull ObjectKind getKind(@NotNull BasicMetaReferenceDesc<?, ?> meta);

  /** The name of the i-th parent of the target (0: the target's own name, 1: its parent), or null. */
  @Nullable String getParentName(int i);

  /** The reference to the parent of the target, or null. */
  @Nullable BasicReference subReference();

  /** Whether the reference is a name only. */
  boolean isPlain();

  boolean isEquivalent(@Nullable BasicReference ref);
}
