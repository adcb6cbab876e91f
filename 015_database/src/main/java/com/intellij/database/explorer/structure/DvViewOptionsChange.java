package com.intellij.database.explorer.structure;

import org.jetbrains.annotations.Nullable;

/** What a change of the view options affects, and the option changed (null when several or none). */
public final class DvViewOptionsChange {
  public final boolean nodesLookChanged;
  public final boolean structureChanged;
  public final boolean kindsChanged;
  public final boolean forestChanged;
  public final @Nullable DvViewOption sourceOption;

  public DvViewOptionsChange(boolean nodesLookChanged, boolean structureChanged, boolean kindsChanged, boolean forestChanged,
                             @Nullable DvViewOption sourceOption) {
    this.nodesLookChanged = nodesLookChanged;
    this.structureChanged = structureChanged;
    this.kindsChanged = kindsChanged;
    this.forestChanged = forestChanged;
    this.sourceOption = sourceOption;
  }
}
