package com.intellij.database.model.families;

import com.intellij.database.model.meta.BasicMetaId;
import org.jetbrains.annotations.NotNull;

/** A family that is a field of its host, under an id. */
public interface FamilyWithId extends com.intellij.database.model.basic.BasicNode {
  @NotNull BasicMetaId getFamilyId();
}
