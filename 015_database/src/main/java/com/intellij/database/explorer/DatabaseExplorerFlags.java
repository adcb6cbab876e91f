package com.intellij.database.explorer;

import com.intellij.openapi.util.registry.Registry;

/** Switches of the explorer's behaviour, as registry keys (a system property of the key's name overrides the default). */
public class DatabaseExplorerFlags {
  public static boolean useNewSettingsUI() {
    return Registry.is("database.explorer.new.settings.ui", true);
  }

  /** The new settings UI for every kind of object, not only for data sources. */
  public static boolean useNewSettingsUiForAllObjects() {
    return useNewSettingsUI() && Registry.is("database.explorer.new.settings.ui.all.objects", true);
  }

  public static boolean allowDropFolderWithDataSources() {
    return Registry.is("database.explorer.allow.drop.folder.with.data.sources", true);
  }

  public static boolean allowCustomHueColors() {
    return Registry.is("database.explorer.custom.hue.colors", false);
  }

  public static boolean showLegacyColors() {
    return Registry.is("database.explorer.legacy.colors", false);
  }

  public static boolean niceFoldersQuickMoveEnabled() {
    return Registry.is("database.explorer.folders.quick.move", true);
  }

  public static boolean useCheckmark() {
    return Registry.is("database.explorer.use.checkmark", true);
  }

  public static boolean useAssignedColorForSelectionNodeInTheTree() {
    return Registry.is("database.explorer.selection.assigned.color", false);
  }

  public static boolean useNewEmptyTreeExperience() {
    return Registry.is("database.explorer.new.empty.tree", true);
  }
}
