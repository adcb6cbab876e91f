package com.intellij.database.explorer.structure

import com.intellij.database.model.basic.BasicNode

/** A layer of the explorer's tree: how it lays out the parents, children and names of the nodes. */
interface DvTreeLayer {
  fun childrenOf(node: BasicNode): Sequence<BasicNode>

  fun parentOf(node: BasicNode): BasicNode?

  fun presentableNameOf(node: BasicNode): String
}

/** The layers the tree can be built of, by name. */
enum class DvTreeLayerDef(val displayName: String) {
  /** Folders, data sources, namespaces, a family of each kind of children, objects: the tree structure service. */
  LAYOUT("Layout");

  /** The layer's place in the stack, from 1 above the root. */
  val level: Int get() = ordinal + 1

  /** The view option the layer is on with, if one: the one layer here is the tree itself, on with none. */
  val dependOnOption: DvViewOption? get() = null
}
