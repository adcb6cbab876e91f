package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** A family that knows the element holding it. */
public interface HostFamily<E extends BasicElement> extends Family<E>, FamilyWithId {
  @NotNull BasicElement getHost();

  @Override
  default @org.jetbrains.annotations.Nullable com.intellij.database.model.basic.BasicModel getModel() {
    return getHost().getModel();
  }

  default @NotNull ObjectKind getChildrenKind() {
    return getMetaObject().kind;
  }

  /** The family's id: its children's kind, shown as itself. */
  @Override
  default @NotNull com.intellij.database.explorer.structure.DvFamilyId getFamilyId() {
    return new com.intellij.database.explorer.structure.DvFamilyId(getChildrenKind(), getChildrenKind());
  }
}
