/*
 * Shows a project's data sources in a Swing tree so the user can pick schemas, with namespaces as
 * the selectable leaves. The root holds the project DataSourceStorage, and getChildren expands
 * each node lazily by its kind: storage or a String group path becomes sub-groups plus data
 * sources, a data source becomes its model's root namespaces, and an element becomes its child
 * namespaces. The `filtered` flag is read on every expansion, so callers must run rebuildTree
 * after changing it. The tree is stored on `panel` so fromUI can find it again, and row
 * backgrounds come from DatabaseColorManager.
 */
package com.intellij.database.view.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.util.DbImplUtil
import com.intellij.database.view.DatabaseColorManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.FilteringTree
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.speedSearch.SpeedSearchSupply
import com.intellij.ui.tree.TreePathBackgroundSupplier
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * Acts as its own structure provider and background supplier, so the inner tree delegates node
 * contents, labels and colours back to this instance.
 */
class DatabaseSchemaSelectionTree(
  val project: Project,
  val dbmses: Set<Dbms>,
  withToolbar: Boolean = true,
  speedSearch: SpeedSearchSupply? = null
) : FilteringTree<DefaultMutableTreeNode, Any>(
  MyInnerTree(), DefaultMutableTreeNode(DataSourceStorage.getProjectStorage(project))
), TreePathBackgroundSupplier {
  val panel = JPanel(BorderLayout())
  /**
   * When true, data sources are narrowed to `dbmses` and namespaces to each data source's
   * introspection scope; when false, everything is shown.
   */
  internal var filtered = true

  internal fun rebuildTree() {
    // Makes the search model ask getChildren again, which picks up a changed `filtered` flag or
    // changed storage.
    searchModel.updateStructure()
  }
  override fun getNodeClass() = DefaultMutableTreeNode::class.java
  override fun createNode(obj: Any) = DefaultMutableTreeNode(obj)

  override fun getChildren(obj: Any): Iterable<Any?> {
    // A String node is a group path, so its children are found by regrouping all project data
    // sources under that prefix.
    return when (obj) {
      is DataSourceStorage -> getGrouped(filterIfNeeded(obj.dataSources), "")
      is String -> getGrouped(filterIfNeeded(DataSourceStorage.getProjectStorage(project).dataSources), obj)
      is LocalDataSource -> (obj.model as? BasicModel)?.root?.children?.let { applyFilter(it, obj) } ?: emptyList()
      is BasicElement -> applyFilter(obj.children, getDataSource(obj))
      else -> emptyList()
    }
  }

  // Sub-group prefixes directly below [prefix], followed by the data sources that belong to [prefix] itself
  private fun getGrouped(dataSources: List<LocalDataSource>, prefix: String): Iterable<Any> {
    val dss = LinkedHashSet<LocalDataSource>()
    val prefixes = LinkedHashSet<String>()
    // With prefix "a", longPrefix is "a/" and pLen is 2; with the top-level prefix "", every group
    // name matches.
    val longPrefix = if (prefix.isEmpty()) "" else "$prefix/"
    val pLen = longPrefix.length
    for (ds in dataSources) {
      val gr = ds.groupName.orEmpty()
      if (gr == prefix) {
        dss.add(ds)
        continue
      }
      // Group "a/b/c" under prefix "a" gives index 3 and adds sub-group "a/b". Group "ab" does not
      // start with "a/" and is skipped. The LinkedHashSets drop duplicates but keep first-seen
      // order.
      if (gr.startsWith(longPrefix)) {
        val e = gr.indexOf("/", pLen).let { if (it == -1) gr.length else it }
        prefixes.add(gr.substring(0, e))
      }
    }
    return JBIterable.from<Any>(prefixes).append(dss)
  }

  private fun getDataSource(obj: Any): LocalDataSource? {
    // Walks up from this element's cached tree node to the nearest ancestor holding a
    // LocalDataSource; the result is null if the element has no cached node.
    return generateSequence(searchModel.getCachedNode(obj), { it?.parent as? DefaultMutableTreeNode })
      .mapNotNull { it?.userObject as? LocalDataSource }
      .firstOrNull()
  }

  private fun applyFilter(elements: JBIterable<out BasicElement>, ds: LocalDataSource?): JBIterable<BasicNamespace?> {
    // Elements that are not namespaces are always dropped, even when filtering is off.
    val namespaces = elements.filter(BasicNamespace::class.java)

    if (!filtered) return namespaces

    val scope = DbImplUtil.getIntrospectionScope(ds)
    return namespaces.filter { DataSourceSchemaMapping.isIntrospected(scope, it) }
  }

  private fun filterIfNeeded(dataSources: List<LocalDataSource>): List<LocalDataSource> {
    if (!filtered || dbmses.isEmpty()) return dataSources

    val filtered = dataSources.filter { dbmses.contains(it.dbms) }
    // If no data source matches `dbmses`, all of them are shown, so the tree is not left empty.
    return if (filtered.isEmpty()) dataSources else filtered
  }

  @NlsSafe
  override fun getText(elem: Any?): String? {
    return when (elem) {
      is LocalDataSource -> elem.name
      is BasicElement -> elem.name
      is String -> elem.lastIndexOf("/").let { if (it == -1) elem else elem.substring(it) }
      else -> null
    }
  }

  init {
    // Stores the tree as a client property on the panel, so fromUI can recover it from the panel
    // alone.
    UiUtils.putUserData(panel, TREE_KEY, this)
    (tree as? MyInnerTree)?.setColorSupplier(this)
    tree.cellRenderer = SchemaSelectionCellRenderer(this)
    tree.visibleRowCount = 10
    tree.isRootVisible = false
    val filterAction = FilterAction(this, DatabaseBundle.messagePointer("action.filter.text"), AllIcons.General.Filter)
    panel.add(ScrollPaneFactory.createScrollPane(tree), BorderLayout.CENTER)
    if (withToolbar) {
      val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", DefaultActionGroup(filterAction), true)
      toolbar.setTargetComponent(tree)
      toolbar.setReservePlaceAutoPopupIcon(false)
      val panel1 = JPanel(BorderLayout())
      // The built-in search field is only added when no external speed search is supplied.
      if (speedSearch == null) panel1.add(installSearchField(), BorderLayout.CENTER)
      panel1.add(toolbar.component, BorderLayout.EAST)
      panel.add(panel1, BorderLayout.NORTH)
    }
    if (speedSearch != null) getSearchModel().speedSearch = speedSearch
    rebuildTree()
  }
  companion object {
    fun fromUI(ui: JComponent?): DatabaseSchemaSelectionTree? {
      return ui?.getClientProperty(TREE_KEY) as? DatabaseSchemaSelectionTree
    }
  }

  override fun getPathBackground(path: TreePath, row: Int): Color? {
    val lastUserObject = TreeUtil.getLastUserObject(path) ?: return null

    // A data source row is coloured through its model node; any other row, such as a group, gets
    // no custom background.
    val node: BasicNode = when (lastUserObject) {
      is BasicNode -> lastUserObject
      is LocalDataSource -> lastUserObject.node
      else -> return null
    }

    return DatabaseColorManager.getEffectiveColorBunch(project, node)?.backgroundColor
  }
}
