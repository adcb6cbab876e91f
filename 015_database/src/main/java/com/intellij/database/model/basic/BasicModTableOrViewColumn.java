package com.intellij.database.model.basic;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

/** A changeable column of a table or a view. */
public interface BasicModTableOrViewColumn extends BasicModNamedElement, BasicModArrangedElement, BasicTableColumn {
  void setStoredType(@NotNull DasType type);
}
