/*
 * Decides what happens to locally edited templates when the given template list may have diverged
 * from the templates those edits started from. hasConflicts checks a commit for such divergence,
 * and a chosen resolution's resolve then changes the list: KeepRemoteVersion leaves it unchanged,
 * while SaveAsNew merges each modified side-panel item into it.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DataSourceTemplate

sealed class TemplateConflictResolution {
  abstract fun resolve(tab: ConnectionTemplatesSideTab, templates: MutableList<DataSourceTemplate<*>>)

  object KeepRemoteVersion : TemplateConflictResolution() {
    override fun resolve(tab: ConnectionTemplatesSideTab, templates: MutableList<DataSourceTemplate<*>>) {}
  }

  object SaveAsNew : TemplateConflictResolution() {
    override fun resolve(tab: ConnectionTemplatesSideTab, templates: MutableList<DataSourceTemplate<*>>) {
      for (item in tab.sidePanelItems) {
        if (tab.isObjectCreated(item)) continue
        val dataSource = item.`object` as DataSourceTemplate<*>
        val existingDataSource = templates.firstOrNull { it.id == dataSource.id }
        // A modified item whose id is missing from the list, or whose listed configuration
        // differs, is copied from its actual object and added to both the editor's new templates
        // and the list.
        if (item.isModified && (existingDataSource == null || !existingDataSource.equalConfiguration(dataSource))) {
          val newDs = (item.actualObject as DataSourceTemplate<*>).copy()
          tab.myEditor.settings.newTemplates.add(newDs as DataSourceTemplate<*>?)
          templates.add(newDs)
        }
        else if (item.isModified) {
          // If the configuration still matches, the edited template replaces the list entry with
          // the same id.
          existingDataSource?.let { templates.remove(it) }
          templates.add(dataSource)
        }
      }
    }
  }

  companion object {
    internal fun hasConflicts(commit: ApplyCommit, templates: List<DataSourceTemplate<*>>): Boolean {
      commit.data.forEach { entry ->
        if (entry.state == ApplyCommit.EntryState.NEW) return@forEach
        val existingDataSource = templates.firstOrNull { it.id == entry.originalTemplate.id }
        // NEW entries are skipped, and one modified entry with no equally configured template of
        // the same id is enough to report a conflict.
        if (entry.state == ApplyCommit.EntryState.MODIFIED && (existingDataSource == null || !existingDataSource.equalConfiguration(entry.originalTemplate))) {
          return true
        }
      }
      return false
    }
  }
}
