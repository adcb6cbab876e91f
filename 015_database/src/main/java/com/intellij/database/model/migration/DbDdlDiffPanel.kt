/*
 * Shows a diff of a migration tree node's DDL for both sides inside the migration dialog. Picking
 * a node stores it as the processor's current provider, and the processor then loads both contents
 * and builds the diff request.
 */
package com.intellij.database.model.migration

import com.intellij.database.model.migration.DbMigrationTreeModel.Node
import com.intellij.database.model.migration.DbMigrationTreeModel.Side
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.impl.CacheDiffRequestProcessor
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.NoDiffRequest
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/**
 * Panel with diff of ddl scripts
 */
class DbDdlDiffPanel(project: Project, migrationDialog: DbMigrationDialog) {

  private val processor = DdlRequestProcessor(project)

  init {
    // Disposed together with the dialog.
    Disposer.register(migrationDialog.disposable, processor)
    // Runs before any node is chosen, with no current provider.
    processor.updateRequest()
  }

  val component: JComponent get() = processor.component

  fun updateRequest(node: Node?) {
    // Only basic element nodes get a diff; other nodes or null clear it.
    processor.currentRequest = if (node?.isBasicElementNode == true) node else null
    processor.updateRequest(true)
  }

  class DdlRequestProcessor(project: Project) : CacheDiffRequestProcessor<Node>(project, "External") {

    var currentRequest: Node? = null

    override fun getRequestName(provider: Node): String? = null

    override fun getCurrentRequestProvider(): Node? = currentRequest

    override fun loadRequest(provider: Node, indicator: ProgressIndicator): DiffRequest {

      val contents = getDiffContents(provider) ?: run {
        thisLogger().warn("Requesting DDL diff for node with no content")
        return NoDiffRequest()
      }
      return SimpleDiffRequest(null, contents.first, contents.second, null, null)
    }

    private fun getDiffContents(provider: Node): Pair<DiffContent, DiffContent>? {
      val origin = provider.getContent(project!!, Side.ORIGIN)
      val target = provider.getContent(project!!, Side.TARGET)
      // Added and deleted nodes show target on the left and origin on the right; same and modified
      // show origin first. No status gives null, which loadRequest turns into an empty request
      // with a warning.
      return when (provider.status) {
        DiffStatus.ADDED, DiffStatus.DELETED -> Pair(target, origin)
        DiffStatus.SAME, DiffStatus.MODIFIED -> Pair(origin, target)
        null -> null
      }
    }
  }
}
