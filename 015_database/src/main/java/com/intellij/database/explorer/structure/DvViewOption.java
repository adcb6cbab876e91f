package com.intellij.database.explorer.structure;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/** A yes/no option of the explorer's tree, with its default and the bundle key of its name. */
public final class DvViewOption {
  public final @NotNull String name;
  public final @NotNull String displayNameKey;
  public final @Nullable String displayHintKey;
  public final boolean defaultValue;
  public final boolean isInternal;
  public final boolean isBeta;
  /** Shown only in the projects it accepts; null for all. */
  public final @Nullable Predicate<Project> visibilityPredicate;
  /** Enabled only while it accepts the other options; null for always. */
  public final @Nullable Predicate<DvViewOptions> abilityPredicate = null;
  /** Whether a change regroups the tree's layers. */
  public final boolean affectsLayerStruct = false;

  public DvViewOption(@NotNull String name, @NotNull String displayNameKey, boolean defaultValue, boolean isInternal) {
    this.name = name;
    this.displayNameKey = displayNameKey;
    this.displayHintKey = null;
    this.defaultValue = defaultValue;
    this.isInternal = isInternal;
    this.isBeta = false;
    this.visibilityPredicate = null;
  }

  @Override
  public String toString() {
    return name;
  }
}
