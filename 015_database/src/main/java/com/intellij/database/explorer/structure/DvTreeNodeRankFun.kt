@file:JvmName("DvTreeNodeRankFun")

package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.view.DataSourceNode

/** What the node stands for, as the actions see it. */
fun getTreeNodeRank(node: BasicNode?): DvTreeNodeRank = when (node) {
  null -> DvTreeNodeRank.TL_UNKNOWN
  is DataSourceNode -> DvTreeNodeRank.TL_ROOT
  is DvFolder -> DvTreeNodeRank.TL_FOLDER
  is BasicNamespace -> DvTreeNodeRank.TL_NAMESPACE
  is BasicElement -> DvTreeNodeRank.TL_ELEMENT
  is Family<*>, is DvErsatzFamilyNode, is DvFamilyDivision, is DvUnnestFamily -> DvTreeNodeRank.TL_FAMILY
  is DvTreeFilesLayer.QueryFile, is DvTreeFilesLayer.QueryFolder -> DvTreeNodeRank.TL_EXTERNAL
  else -> DvTreeNodeRank.TL_UNKNOWN
}

val BasicNode.treeNodeRank: DvTreeNodeRank
  @JvmName("treeNodeRankOf") get() = getTreeNodeRank(this)
