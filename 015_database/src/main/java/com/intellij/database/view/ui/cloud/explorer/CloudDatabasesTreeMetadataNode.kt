/*
 * Group tree node for one metadata id, holding data source nodes and at most one error; a later
 * setError replaces an earlier one. addDataSourceNode sets the node's parent before appending. The
 * copy-on-write list lets getChildren be iterated while nodes are added. A tooltip is set only
 * when an error exists, and it shows the error message wrapped in HTML.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

import java.util.concurrent.CopyOnWriteArrayList

import javax.swing.Icon

internal class CloudDatabasesTreeMetadataNode(project: Project, private val metadataId: String) :
  AbstractTreeNode<String?>(project, metadataId) {
  private val myDataSources: MutableList<CloudDatabasesTreeDataSourceNode> = CopyOnWriteArrayList()
  private var myError: Exception? = null

  init {
    myName = metadataId
  }

  fun setError(error: Exception) {
    myError = error
  }

  fun addDataSourceNode(dataSourceNode: CloudDatabasesTreeDataSourceNode) {
    dataSourceNode.setParent(this)
    myDataSources.add(dataSourceNode)
  }

  override fun getChildren(): Collection<AbstractTreeNode<*>> {
    return myDataSources
  }

  override fun createPresentation(): PresentationData {
    val presentation = super.createPresentation()
    update(presentation)
    return presentation
  }

  /**
   * Example: with an error and two data source nodes this gives the warning icon; with an error
   * and no nodes, the error icon; with no error, the green checkmark.
   */
  private fun getIcon(error: Exception?): Icon {
    if (error == null) {
      return AllIcons.General.GreenCheckmark
    }
    if (myDataSources.isEmpty()) {
      return AllIcons.General.Error
    }
    return AllIcons.General.Warning
  }

  override fun update(presentation: PresentationData) {
    presentation.setIcon(getIcon(myError))
    presentation.setPresentableText(metadataId)
    if (myError != null) {
      val text =
        """
        <html>
        <head>
        </head>
        <body>
        <div>${myError?.message ?: ""}</div>
        </body>
        </html>
      """.trimIndent()
      presentation.setTooltip(text)
    }
  }
}
