package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** The identity of an editor model: the element it edits and the key of what it edits of the element. */
public final class DbModelIdentity<E extends BasicElement, S extends DbModelState> {
  public final @NotNull ElementIdentity<E> identity;
  public final @NotNull BasicMetaId modelKey;

  /** The identity of the element's model under another key. */
  public @NotNull <S2 extends DbModelState> DbModelIdentity<E, S2> withKey(@NotNull BasicMetaId key) {
    return new DbModelIdentity<>(identity, key);
  }

  public DbModelIdentity(@NotNull ElementIdentity<E> identity, @NotNull BasicMetaId modelKey) {
    this.identity = identity;
    this.modelKey = modelKey;
  }

  public @NotNull ElementIdentity<E> getIdentity() {
    return identity;
  }

  public @NotNull BasicMetaId getInternalKey() {
    return modelKey;
  }

  /** The identity of the same kind of model of another element. */
  public @NotNull DbModelIdentity<E, S> switchTo(@NotNull ElementIdentity<E> other) {
    return new DbModelIdentity<>(other, modelKey);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DbModelIdentity<?, ?> m && m.identity.equals(identity) && m.modelKey == modelKey;
  }

  @Override
  public int hashCode() {
    return Objects.hash(identity, modelKey);
  }

  @Override
  public String toString() {
    return identity + "/" + modelKey;
  }
}
