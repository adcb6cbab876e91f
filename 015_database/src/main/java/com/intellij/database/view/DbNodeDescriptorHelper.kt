package com.intellij.database.view

import com.intellij.database.BasicModelRegistry
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.structure.DbTreeNodeDecoration
import com.intellij.database.explorer.structure.DvTreeStructure
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.model.properties.Level
import com.intellij.database.model.properties.LevelFun
import com.intellij.database.psi.DbPresentation
import com.intellij.database.util.TreePatternUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import icons.DatabaseIcons
import javax.swing.Icon

/** How the explorer's nodes look: their data source, icon, text, decoration, levels, scope and count. */
object DbNodeDescriptorHelper {
  /** The data source the node is in: the data source of a data source node, or the one whose model holds the node. */
  @JvmStatic
  fun getDataSourceForTopNode(node: BasicNode): RawDataSource? =
    (node as? DataSourceNode)?.dataSource ?: BasicModelRegistry.instance().getDataSource(node.model)

  /** The icon of the node: its DBMS's for a data source, a folder's, its kind's for an object, a group's for a group of objects. */
  @JvmStatic
  fun getNodeIcon(project: Project, node: BasicNode): Icon? = when (node) {
    is DataSourceNode -> (node.dataSource as? LocalDataSource)?.icon ?: node.dataSource.dbms.icon
    is DvFolder -> AllIcons.Nodes.Folder
    is BasicElement -> DbPresentation.getIcon(node.kind)
    is Family<*> -> DatabaseIcons.ObjectGroup
    else -> null
  }

  @JvmStatic
  fun getNodePrimaryText(node: BasicNode, treeStructure: DvTreeStructure): String = treeStructure.presentableNameOf(node)

  /** Adds the decoration's links after the node's text. */
  @JvmStatic
  fun decorateNode(presentation: PresentationData, node: BasicNode, decoration: DbTreeNodeDecoration, viewOptions: DvViewOptions) {
    for (particle in decoration.particles) {
      val text = (particle as? com.intellij.database.explorer.structure.DbNodeDecorationLinkParticle)?.text ?: continue
      presentation.addText("  $text", SimpleTextAttributes.LINK_ATTRIBUTES)
    }
  }

  /** Shows the introspection level the data source is introspected at. */
  @JvmStatic
  fun addLevelIcon(presentation: PresentationData, dsn: DataSourceNode) {
    addLevel(presentation, (dsn.dataSource as? LocalDataSource)?.introspectionLevel)
  }

  /** Shows the introspection level of the area (its own, else its data source's). */
  @JvmStatic
  fun addLevelIcon(presentation: PresentationData, area: BasicMultiLevelIntrospectableArea, dataSource: RawDataSource?) {
    addLevel(presentation, area.explicitIntrospectionLevel ?: (dataSource as? LocalDataSource)?.introspectionLevel)
  }

  /** Shows the level of details the object is known at. */
  @JvmStatic
  fun addDetailsLevelIcon(presentation: PresentationData, level: Level?) {
    addLevel(presentation, level)
  }

  private fun addLevel(presentation: PresentationData, level: Level?) {
    if (level != null) presentation.addText(" " + LevelFun.getMiniBrief(level), SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)
  }

  /** Whether the data source's introspection scope holds the namespace; a namespace of no local data source always is. */
  @JvmStatic
  fun isInIntrospectionScope(namespace: BasicNamespace, dataSource: RawDataSource?): Boolean {
    val lds = dataSource as? LocalDataSource ?: return true
    val scope = lds.introspectionScope
    return scope.isEmpty() || TreePatternUtils.matches(scope, namespace)
  }

  /** The count shown after a group of objects: how many children the explorer shows under it; 0 (none shown) for other nodes. */
  @JvmStatic
  fun countShowChildrenNum(node: BasicNode, treeStructure: DvTreeStructure, viewOptions: DvViewOptions): Int =
    if (node is Family<*>) treeStructure.childrenOf(node).count() else 0
}
