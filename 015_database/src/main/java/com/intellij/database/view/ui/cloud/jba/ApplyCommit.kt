package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.util.concurrency.annotations.RequiresEdt

/**
 * Represents a commit operation in the process of Apply / Update afterwards in Jba.
 */
internal class ApplyCommit(
  val data: MutableList<CommitEntry>,
  var version: String?,
  private val commitAction: (CommitEntry) -> Unit
) {
  /**
   * Runs every entry's action in list order, whatever its state.
   */
  @RequiresEdt
  fun commit() {
    data.forEach(commitAction)
  }

  fun reload(templates: List<DataSourceTemplate<*>>, serverVersion: String) {
    version = serverVersion
    for (template in templates) {
      // Entries are matched by the id of their modified template; an unmatched server template
      // becomes an ORIGINAL entry.
      val entry = data.find { it.modifiedTemplate.id == template.id }
      // MODIFIED entries are left untouched, so local edits are never overwritten by the server
      // copy.
      if (entry == null) {
        // This is a new entry
        data += CommitEntry(template, template, EntryState.ORIGINAL)
      } else if (entry.state != EntryState.MODIFIED) {
        // Replace the entry with the server template, keeping its original template
        data -= entry
        // The replaced entry moves to the end of the list, changing commit order.
        data += CommitEntry(template, entry.originalTemplate, EntryState.MODIFIED)
      }
    }
  }

  enum class EntryState {
    MODIFIED,
    NEW,
    ORIGINAL
  }

  /**
   * Entries representing the commit operations.
   */
  internal data class CommitEntry(
    // The template representing the current state of the template
    val modifiedTemplate: DataSourceTemplate<*>,
    // The template representing the originally obtained template from the server or created by user
    val originalTemplate: DataSourceTemplate<*>,
    val state: EntryState
  )
}
