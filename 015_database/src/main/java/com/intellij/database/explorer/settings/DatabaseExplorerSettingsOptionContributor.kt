/*
 * Feeds the explorer page's checkbox labels into the IDE settings search, so typing a label finds
 * this page. Every entry carries the same page id and display name as the configurable, and
 * nothing is added while the new settings UI flag is off.
 */
package com.intellij.database.explorer.settings

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor

class DatabaseExplorerSettingsOptionContributor : SearchableOptionContributor() {
  override fun processOptions(processor: SearchableOptionProcessor) {
    if (!DatabaseExplorerFlags.useNewSettingsUI()) return

    // This must equal the id given to DatabaseExplorerSettingsConfigurable, or search hits will
    // not open that page.
    val id = "database.explorer.settings"
    val displayName = DatabaseBundle.message("database.explorer.settings.page.name")

    processor.addOptions(DatabaseBundle.message("database.explorer.settings.filter.remember"), null, null, id, displayName, false)
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.enableThem.label"), null, null, id, displayName, false)
    // Both explorer label variants are added because the panel shows only one of them, chosen by
    // PlatformUtils.isDataGrip().
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.inExplorer.1"), null, null, id, displayName, false)
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.inExplorer.2"), null, null, id, displayName, false)
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.inEditorTabs"), null, null, id, displayName, false)
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.inEditorBackground"), null, null, id, displayName, false)
    processor.addOptions(DatabaseBundle.message("database.explorer.settings.colors.inEditorToolbars"), null, null, id, displayName, false)
  }
}
