package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import javax.swing.tree.TreePath

/** What the peripheral view shows, kept in the workspace: the loaded files, the columns, each shown node's format and expansion. */
@Service(Service.Level.PROJECT)
@State(name = "SvdWindowState", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class SvdWindowState : SimplePersistentStateComponent<SvdWindowState.ProjectState>(ProjectState()) {
  class ProjectState : BaseState() {
    var loadedFiles by list<String>()
    var columnOrder by list<String>()
    var columnWidths by list<Int>()
    /** Node id to its format sign and 'E' (expanded) or 'C'. */
    var nodes by linkedMap<String, String>()

    /** The shown nodes changed: their states and the columns are saved again. */
    fun notifyTreeChange(table: SvdTreeTable) {
      val expanded = nodes.mapValues { it.value.getOrNull(1) == 'E' }
      nodes.clear()
      for (node in table.root.activeNodes) nodes[node.id] = nodeState(node, expanded[node.id] == true)
      val model = table.columnModel
      columnOrder = (0 until model.columnCount).map { model.getColumn(it).headerValue.toString() }.toMutableList()
      columnWidths = (0 until model.columnCount).map { model.getColumn(it).width }.toMutableList()
    }

    /** A node was expanded or collapsed. */
    fun notifyTreeNodeChanged(table: SvdTreeTable, path: TreePath) {
      val node = path.lastPathComponent as? SvdNode<*> ?: return
      if (node is SvdRoot) return
      nodes[node.id] = nodeState(node, table.tree.isExpanded(path))
    }

    private fun nodeState(node: SvdNode<*>, expanded: Boolean): String {
      val sign = (node as? SvdValue<*>)?.format?.sign ?: Format.HEX.sign
      return "$sign${if (expanded) 'E' else 'C'}"
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SvdWindowState = project.service<SvdWindowState>()
  }
}
