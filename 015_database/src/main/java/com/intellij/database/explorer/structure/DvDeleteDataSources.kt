/*
 * Deletes a set of data source nodes through the inherited service after an OK/Cancel
 * confirmation, and offers DvResurrectDataSources as the undo step. confirmAndDoIt is the entry
 * point that runs doIt only for a non-empty selection the user accepts; the dialog text names each
 * node and, when it is used as a linked data source, how often.
 */
package com.intellij.database.explorer.structure

import com.intellij.CommonBundle
import com.intellij.database.DatabaseBundle
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.DataSourceNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.PropertyKey

/**
 * Command for removing data sources ([doIt]) and for undoing this action ([undoIt])
 */
internal class DvDeleteDataSources(project: Project,
                                   deletingDataSources: Collection<DataSourceNode>) : DvForestCommand(project) {
  override val displayName get() = "Delete ${deletingDataSources.size} data sources: " + deletingDataSources.joinToString(", ") { it.displayName }

  override fun perform() {
    service.deleteDataSources(deletingDataSources)
  }

  override fun makeUndoCommand(): DvForestCommand = DvResurrectDataSources(this)

  /**
   * Returns false without showing anything for an empty set, false when the dialog is cancelled,
   * and true only after doIt has run.
   */
  fun confirmAndDoIt(): Boolean {
    if (deletingDataSources.isEmpty()) return false
    if (!showConfirmationDialog()) return false

    doIt()
    return true
  }

  private fun showConfirmationDialog(): Boolean {
    val message = buildConfirmationMessage()
    val ret = Messages.showOkCancelDialog(project, message,
                                          CommonBundle.message("title.confirmation"),
                                          Messages.getOkButton(),
                                          Messages.getCancelButton(),
                                          Messages.getWarningIcon())
    return ret == Messages.OK
  }

  private fun buildConfirmationMessage(): String {
    val n = deletingDataSources.size
    if (n == 1) {
      // Long names are cut with an ellipsis to at most 60 characters, keeping the last 26.
      @NlsSafe val name = StringUtil.shortenTextWithEllipsis(deletingDataSources.first().name, 60, 26, true)
      val usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, deletingDataSources.first().uniqueId)
      val shortenName = if (usageCount <= 0) name else "$name (${DbImplUtilCore.usageAsLinkedDSMessage(usageCount)})"

      // The test runs case-insensitively on shortenName, usage note included: "My Data Source" or
      // "mydatasource" picks 1a, while "prod" picks 1b.
      @PropertyKey(resourceBundle = "messages.DatabaseBundle")
      val bundleKey = if (StringUtil.containsIgnoreCase(shortenName, "DataSource") || (StringUtil.containsIgnoreCase(shortenName, "Data") && StringUtil.containsIgnoreCase(shortenName, "Source")))
                        "confirmation.text.remove.data.source.1a"
                      else
                        "confirmation.text.remove.data.source.1b"
      return DatabaseBundle.message(bundleKey, shortenName)
    }
    // Two or more nodes get an HTML list with full, unshortened names and a usage note on each
    // item whose count is positive.
    val sb = StringBuilder("<html><body>")
    sb.append(DatabaseBundle.message("confirmation.text.remove.data.source.2", n))
    sb.append("<ul>")
    deletingDataSources.forEach {
      sb.append("<li>").append(it.name)
      val usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, it.uniqueId)
      if (usageCount > 0) {
        sb.append(" (").append(DbImplUtilCore.usageAsLinkedDSMessage(usageCount)).append(")")
      }
      sb.append("</li>")
    }
    sb.append("</ul></body></html>")
    return sb.toString()
  }

  /**
   * Copied into a set, so duplicate nodes collapse and both the count in displayName and the
   * confirmation list use distinct entries.
   */
  internal val deletingDataSources = deletingDataSources.toSet()
}
