package com.intellij.database.explorer;

// SKELETON S: useNewSettingsUiForAllObjects():5 useNewSettingsUI():4 allowDropFolderWithDataSources():2 allowCustomHueColors():1 showLegacyColors():1 niceFoldersQuickMoveEnabled():1 useCheckmark():1 useAssignedColo
// SKELETON I: 
public class DatabaseExplorerFlags {
}
