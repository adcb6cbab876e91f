/*
 * Replays saved structure-editor recovery states onto an element tree, and maps model nodes to
 * element identities in an ElementOwner. applyRecoveryState first applies modified and removed
 * states children first, then applies added states and their ancestors parents first, so a parent
 * exists before its new children look it up. doPull resolves a node's parent before the node, then
 * reuses an equal child or creates one.
 */
package com.intellij.database.editor

import com.intellij.database.model.ModelFun
import com.intellij.database.model.ModelLightCopier
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.ObjectPath

fun applyRecoveryState(
  basicElement: BasicElement,
  fileState: TableStructureFileEditorState,
  targetOwner: ElementOwner,
  path2basicElement: (ObjectPath) -> BasicElement?,
) {
  // Added states are left out here because they need their parent elements already in place.
  val firstRunTree = fileState.getRecoveryTree(basicElement) {
    it.operation != DdlOperation.ADDED
  }
  if (firstRunTree != null) {
    postOrderTraversal(firstRunTree) {
      applyRecoveryStateVisitor(path2basicElement, targetOwner, it)
    }
  }
  val addedAncestorPaths = mutableSetOf<ObjectPath>()
  fileState.recoveryStates
    .filter { it.operation == DdlOperation.ADDED }
    .forEach {
      collectAncestorPaths(it, addedAncestorPaths)
    }

  if (addedAncestorPaths.contains(ModelFun.getObjectPath(basicElement))) {
    // Each ancestor gets a synthetic MODIFIED state appended to fileState, so the second tree has
    // a node at every path above the added states.
    addedAncestorPaths.forEach {
      val recoveryState = StructureRecoveryState()
      recoveryState.path = it
      recoveryState.operation = DdlOperation.MODIFIED
      fileState.recoveryStates.add(recoveryState)
    }
    val secondRunTree = fileState.getRecoveryTree(basicElement) {
      it.operation == DdlOperation.ADDED || addedAncestorPaths.contains(it.path)
    }
    if (secondRunTree != null) {
      // Pre-order makes a parent exist before its added children resolve it by path.
      preOrderTraversal(secondRunTree) {
        applyRecoveryStateVisitor(path2basicElement, targetOwner, it)
      }
    }
  }
}

private fun applyRecoveryStateVisitor(
  path2basicElement: (ObjectPath) -> BasicElement?,
  targetOwner: ElementOwner,
  state: StructureRecoveryState,
) {
  when (state.operation) {
    DdlOperation.MODIFIED -> path2basicElement(state.path)?.let { element ->
      state.restoreProperties(element)
    }

    // Removes every element of the same kind under the parent whose path matches; a missing
    // element, parent or modifiable family skips it.
    DdlOperation.REMOVED -> path2basicElement(state.path)?.let { element ->
      element.parent?.familyOf(element.metaObject.kind)?.let { family ->
        (family as? ModFamily<*>)?.remove { ModelFun.getObjectPath(it).matches(state.path) }
      }
    }

    // A path with no parent, or a parent that does not resolve, skips the addition.
    DdlOperation.ADDED -> state.path.parent?.let(path2basicElement)?.let { parent ->
      parent.familyOf(state.path.kind)?.let { family ->
        (family as? ModFamily<*>)?.let { family ->
          val element = family.createNewOne()
          targetOwner.register(targetOwner.identify(parent), element)
          state.restoreProperties(element)
        }
      }
    }
  }
}

/**
 * Recursion climbs the parent chain until a BasicElement, which is identified directly; a node
 * with no parent is created with a null parent id.
 */
internal fun doPull(owner: ElementOwner, node: BasicObjectNode<*>): ElementIdentity<*> {
  if (node is BasicElement) {
    return owner.identify(node)
  }

  val targetParentId = node.parent?.let { doPull(owner, it) }
  val target = node.extractObject()

  if (targetParentId != null) {
    for (cId in owner.getChildren(targetParentId, node.metaObject)) {
      val candidate = owner.findOrCreate(cId)
      if (candidate != null && BasicMetaUtils.equals(candidate, target)) {
        return cId
      }
    }
  }

  val id = owner.create(targetParentId, node.metaObject)
  val res = node.model?.let { owner.findOrCreate(id) as BasicModElement? }
  res?.let {
    ModelLightCopier.copyProperties(node.extractObject(), res, false, true)
  }
  return id
}

@JvmName("doPullNode")
internal fun ElementOwner.doPull(node: BasicObjectNode<*>): ElementIdentity<*> = doPull(this, node)
