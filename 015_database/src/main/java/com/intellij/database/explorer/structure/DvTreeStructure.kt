package com.intellij.database.explorer.structure

import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicNode

/** The tree of the explorer: folders, data sources, the namespaces and objects of their models, grouped by kind. */
interface DvTreeStructure : DvTreeLayer {
  fun getContext(): DvTreeContext

  /** The layers the tree is built of now. */
  val activeLayers: Collection<DvTreeLayer>

  /** The layers the tree can be built of, by their definition. */
  val allStoreyLayers: Map<DvTreeLayerDef, DvTreeLayer>

  fun getRootNode(): BasicNode

  override fun childrenOf(node: BasicNode): Sequence<BasicNode>

  override fun parentOf(node: BasicNode): BasicNode?

  /** Whether the node never has children. */
  fun isAlwaysLeaf(node: BasicNode): Boolean

  /** The nodes from the root down to the node. */
  fun getPath(node: BasicNode): Array<Any>

  fun decorationOf(node: BasicNode): DbTreeNodeDecoration?

  override fun presentableNameOf(node: BasicNode): String

  /** The data source or its model changed: its part of the tree is to be built again. */
  fun dataSourceChanged(dataSource: RawDataSource)
}
