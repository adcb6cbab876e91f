package com.intellij.database.explorer.structure

import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.view.DataSourceNode

/** Helpers over the nodes of the explorer. */
object DvFun {
  /** The name of a family's group: the plural of its kind. */
  @JvmStatic
  fun getFamilyPresentableName(family: Family<*>): String = family.metaObject.kind.pluralPresentableName

  /** The data source node above the node (or the node itself). */
  @JvmStatic
  fun findDataSourceNode(node: BasicNode?, structure: DvTreeStructure): DataSourceNode? =
    generateSequence(node) { structure.parentOf(it) }.filterIsInstance<DataSourceNode>().firstOrNull()
}
