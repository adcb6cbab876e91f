package com.intellij.database.editor

import com.intellij.database.util.ObjectPath

/**
 * Mirrors the element hierarchy so child states can be restored under their parent.
 */
data class StructureRecoveryStateTree(val editorSavedState: StructureRecoveryState,
                                      val children: List<StructureRecoveryStateTree> = emptyList())

/** Visits the children of each node before the node. */
internal fun postOrderTraversal(tree: StructureRecoveryStateTree, visitor: (StructureRecoveryState) -> Unit) {
  tree.children.forEach { postOrderTraversal(it, visitor) }
  visitor(tree.editorSavedState)
}

/** Visits each node before its children. */
internal fun preOrderTraversal(tree: StructureRecoveryStateTree, visitor: (StructureRecoveryState) -> Unit) {
  visitor(tree.editorSavedState)
  tree.children.forEach { preOrderTraversal(it, visitor) }
}

/** Adds the paths of the state's ancestors (its parent, the parent's parent, ...) to the set. */
internal fun collectAncestorPaths(state: StructureRecoveryState, paths: MutableSet<ObjectPath>) {
  var parent = state.path.parent
  while (parent != null) {
    paths.add(parent)
    parent = parent.parent
  }
}
