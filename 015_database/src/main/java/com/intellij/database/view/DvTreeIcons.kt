package com.intellij.database.view

import icons.DatabaseIcons
import javax.swing.Icon

/** The icons of the explorer's extra nodes, by their icon item (DvExtraNode.iconItem). */
object DvTreeIcons {
  @JvmField
  val TREE_NODE_ITEMS: List<Icon> = listOf(DatabaseIcons.ObjectGroup)
}
