package com.intellij.database.model.families;

import org.jetbrains.annotations.NotNull;

/** A family that is a field of its host, under an id. */
public interface FamilyWithId extends com.intellij.database.model.basic.BasicNode {
  @NotNull com.intellij.database.explorer.structure.DvFamilyId getFamilyId();
}
