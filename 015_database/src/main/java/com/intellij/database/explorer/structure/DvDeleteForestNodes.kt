/*
 * Deletes a selection of folders and data sources from the visible explorer tree as one undoable
 * step, expanding each selected folder to everything beneath it. The init block gathers the full
 * set once into forestNodesToDelete; displayName, the confirmation dialog, perform and the
 * DvResurrectForestNodes undo step all read that same structure. confirmAndDoIt builds an HTML
 * summary grouped into folders, project data sources and application data sources, and runs doIt
 * only after the user confirms.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DataSourceStorageScope
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.DataSourceNode
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import javax.swing.JTextPane

/**
 * Command for deletion of several visible folders and data sources in one undoable step.
 * The folders and data sources nested in the deleted folders are deleted as well.
 */
class DvDeleteForestNodes(project: Project,
                                   foldersToDelete: Collection<DvNiceFolder>,
                                   dataSourcesToDelete: Collection<DataSourceNode>)
  : DvForestCommand(project) {

  /**
   * Counts include nested items, so one selected folder holding two data sources reads "Delete 1
   * folder and 2 data sources"; with nothing to delete the text is just "Delete ".
   */
  override val displayName: String get() {
    val nFolders = forestNodesToDelete.deletedFolders.size
    val nDataSources = forestNodesToDelete.deletedDataSources.size
    return buildString {
      append("Delete ")
      if (nFolders > 0) {
        append(nFolders).append(if(nFolders==1) " folder" else " folders")
      }
      if (nFolders > 0 && nDataSources > 0) {
        append(" and ")
      }
      if (nDataSources > 0) {
        append(nDataSources).append(if(nDataSources==1) " data source" else " data sources")
      }
    }
  }

  override fun perform() {
    service.deleteForestNodes(forestNodesToDelete)
  }

  override fun makeUndoCommand(): DvForestCommand = DvResurrectForestNodes(this)

  /**
   * An empty selection returns false with no dialog, a cancel returns false, and true comes only
   * after doIt.
   */
  fun confirmAndDoIt(): Boolean {
    if (forestNodesToDelete.deletedFolders.isEmpty() && forestNodesToDelete.deletedDataSources.isEmpty()) return false
    if (!showConfirmationDialog()) return false

    doIt()
    return true
  }

  private fun showConfirmationDialog(): Boolean {
    val htmlMessage = buildConfirmationMessage()
    val title = DatabaseBundle.message("database.explore.delete.confirmation.title")
    val okText = DatabaseBundle.message("database.explore.delete.confirmation.button.delete")
    // The HTML pane is wrapped in a scroll pane only when its content exceeds the given size.
    val messageComponent = Messages.wrapToScrollPaneIfNeeded(
      Messages.configureMessagePaneUi(JTextPane(), htmlMessage),
      64,
      20
    )
    // The warning icon sits top-left with a 10-unit gap to its right, and the message fills the
    // centre.
    val centerPanel =
      JBUI.Panels.simplePanel()
        .addToLeft(JBUI.Panels.simplePanel()
                     .withBorder(JBUI.Borders.emptyRight(10))
                     .addToTop(JBLabel(Messages.getWarningIcon())))
        .addToCenter(messageComponent)

    val builder = DialogBuilder(project)
    builder.setTitle(title)
    builder.setCenterPanel(centerPanel)
    builder.addOkAction().setText(okText)
    builder.addCancelAction()
    // True only when the OK (Delete) button closes the dialog.
    return builder.showAndGet()
  }

  private fun buildConfirmationMessage(): String {
    val folders = forestNodesToDelete.deletedFolders
    val dataSources = forestNodesToDelete.deletedDataSources
    // Application-scope data sources go to the first list and all others to the project list, each
    // keeping its order.
    val (ideDataSources, projectDataSources) = dataSources.partition { it.dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION }
    // Folders here include nested ones, so any folder at all selects the mixed wording, even when
    // no data source is deleted.
    val firstLine =
      when {
        folders.isEmpty() && dataSources.size == 1 -> DatabaseBundle.message("database.explore.delete.confirmation.text.firstLine.singleDataSource")
        folders.isEmpty() -> DatabaseBundle.message("database.explore.delete.confirmation.text.firstLine.multipleDataSources", dataSources.size)
        else -> DatabaseBundle.message("database.explore.delete.confirmation.text.firstLine.mixedItems")
      }
    return buildString {
      append("<html><body>")
      append(firstLine).append("<br/><br/>")
      // Deleted folders
      appendSection(DatabaseBundle.message("database.explore.delete.confirmation.text.section.folders.subtitle"), folders) {
        append("<li>").append(it.name).append("</li>")
      }

      // Deleted project data sources
      appendSection(DatabaseBundle.message("database.explore.delete.confirmation.text.section.projectDS.subtitle"), projectDataSources) {
         appendDataSourceListItem(it)
       }

      // Deleted application data sources, followed by a caution
      appendSection(DatabaseBundle.message("database.explore.delete.confirmation.text.section.applicationDS.subtitle"),
                    ideDataSources,
                    DatabaseBundle.message("database.explore.delete.confirmation.text.section.applicationDS.caution")) {
        appendDataSourceListItem(it)
      }

      append("</body></html>")
    }
  }

  /**
   * An empty list writes nothing, not even the header or caution; otherwise it writes the header,
   * the bulleted items, then the caution paragraph if one is given.
   */
  private fun <T> StringBuilder.appendSection(header: String, items: Collection<T>, caution: String? = null,
                                              appendItem: (T) -> Unit) {
    if (items.isEmpty()) return
    append(header).append("<ul>")
    items.forEach(appendItem)
    append("</ul>")
    caution?.also { append("<p>").append(it).append("</p>") }
  }

  /**
   * The usage note in parentheses follows the name only when the linked-usage count is positive.
   */
  private fun StringBuilder.appendDataSourceListItem(dataSource: DataSourceNode) {
    append("<li>")
      .append(dataSource.name)
    val usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, dataSource.uniqueId)
    if (usageCount > 0) {
      append(" (").append(DbImplUtilCore.usageAsLinkedDSMessage(usageCount)).append(")")
    }
    append("</li>")
  }

  /**
   * This structure contains all deleted items incl. entities that are implicitly included
   * into user selection of deleted elements, e.g. a datasource in the deleted folder.
   * Explicitly deleted elements are listed first in the order in which they are in the initial user selection,
   * the rest is in the breadth-first traversal order of the visible tree.
   */
  internal val forestNodesToDelete: DvForestActionService.DeletingForestNodes

  init {
    // Linked hash sets put the explicit selection first in its given order and drop repeats when a
    // selected item is also found under a selected folder.
    val allDeletedFolders = LinkedHashSet<DvNiceFolder>(foldersToDelete)
    val allDeletedDataSources = LinkedHashSet<DataSourceNode>(dataSourcesToDelete)

    // Descendants come from the visible tree, so only nodes it contains are added.
    val visibleTree = project.service<DvForestService>().forest.visibleTree
    // For a selection of A and X, where A holds folder B with data source Y, the result is folders
    // [A, B] and data sources [X, Y]; other node kinds are ignored.
    foldersToDelete.forEach { baseFolder ->
      // skip the folder itself, collect only its descendants
      visibleTree.traverseBreadthFirst(baseFolder).asSequence().drop(1).forEach {
        when (it) {
          is DvNiceFolder -> allDeletedFolders += it
          is DataSourceNode -> allDeletedDataSources += it
        }
      }
    }

    forestNodesToDelete = DvForestActionService.DeletingForestNodes(allDeletedFolders.toList(), allDeletedDataSources.toList())
  }
}
