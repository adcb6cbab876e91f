/*
 * Lets a tree folder accept dragged folders and data source nodes. While dragging, update reads
 * the transferred selection and unwraps each item to a tree node. It keeps only top-level nice
 * folders and data source nodes, then highlights the row nearest the pointer. Drop runs the same
 * extraction, turns the nodes into arms through the forest service and moves them into this
 * folder. Targets are equal when both project and folder match.
 */
package com.intellij.database.view

import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.structure.DvMoveArmsToFolder
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.util.tree.AbstractTree
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDEventImpl
import com.intellij.ide.dnd.DnDTarget
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativeRectangle
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.IOException
import javax.swing.JTree

class DvFolderDropTarget(
  val project: Project,
  val folder: DvFolder,
  @Transient private val jTree: JTree,
  @Transient private val abstractTree: AbstractTree<BasicNode>
) : DnDTarget {
  /**
   * Returns true whenever at least one movable node is dragged; if the nearest row has no bounds,
   * the drop flag and highlight are left as they were.
   */
  override fun update(event: DnDEvent): Boolean {
    val nodes = getTransferringNodes(event)
    if (nodes.isNotEmpty()) {
      val point = event.getPointOn(jTree)
      val row = jTree.getClosestRowForLocation(point.getX().toInt(), point.getY().toInt())
      val rr = jTree.getRowBounds(row)?.let { RelativeRectangle(jTree, it) }
      if (rr != null) {
        event.isDropPossible = true
        event.setHighlighting(rr, DnDEvent.DropTargetHighlightingType.RECTANGLE)
      }
      return true
    }
    else {
      event.isDropPossible = false
      return false
    }
  }

  override fun drop(event: DnDEvent) {
    val forest = project.service<DvForestService>()
    val transferringNodes = getTransferringNodes(event)
    val arms = forest.convertVisibleNodesToArms(transferringNodes)
    DvMoveArmsToFolder(project, arms, folder).doIt()
  }

  /**
   * Only top nodes of the selection remain, and of those only nice folders and data source nodes,
   * so an empty list means nothing here can be moved.
   */
  private fun getTransferringNodes(event: DnDEvent): List<BasicNode> {
    val selection = getSelection(event)
    return abstractTree.filterTopNodes(selection)
      .filter { it is DvNiceFolder || it is DataSourceNode }
  }

  /**
   * A missing flavor, an I/O failure or a payload that is not an array yields an empty selection;
   * array items that unwrap to null are skipped.
   */
  private fun getSelection(event: DnDEvent): Collection<BasicNode> {
    var selection: Collection<BasicNode> = emptyList()
    try {
      val transferData = event.getTransferData(DnDEventImpl.ourDataFlavor)
      if (transferData is Array<*>) selection = transferData.mapNotNull { unwrapNode(it) }
    }
    catch (ignore: IOException) {
    }
    catch (ignore: UnsupportedFlavorException) {
    }
    return selection
  }

  // Follows delegates until a tree node is reached
  private fun unwrapNode(o: Any?): BasicNode? {
    var n = o
    while (true) {
      // An abstract data source stops at its node, database elements and data sources step to
      // their delegate and loop again, and any other value ends with null.
      when (n) {
        null -> return null
        is BasicNode -> return n
        is AbstractDataSource -> return n.node
        is DbDataSource -> n = n.getDelegateDataSource()
        is DbElement -> n = n.delegate
        else -> return null
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other !is DvFolderDropTarget) return false
    return equals(other)
  }

  private fun equals(that: DvFolderDropTarget): Boolean {
    return project == that.project &&
           folder == that.folder
  }

  /**
   * Hashing only the folder stays consistent with equals, which also requires the folders to
   * match.
   */
  override fun hashCode(): Int {
    return folder.hashCode()
  }
}
