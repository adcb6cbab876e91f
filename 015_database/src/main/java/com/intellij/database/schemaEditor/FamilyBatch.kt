/*
 * Collects edits to a family's list of child object models and writes them back in one step.
 * children starts as a mutable copy of the state's collection, handleCreation and handleRemoval
 * change it, and apply stores it through the family's controller. New objects are placed by their
 * position in the original owner.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbObjectModelState
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState

class FamilyBatch<T : BasicElement>(val family: DbEditorModel<*, DbStructureFamilyModelState<T>>) {
  val children = family.state.collection.toMutableList()

  fun handleCreation(newObj: DbModelRef<T, DbStructureObjectModelState<T>>) {
    val pos = findInsertPosition(newObj.identity)
    children.add(pos, newObj)
  }

  /**
   * Inserts after the last child whose original position is below the new one, stopping at the
   * first one at or above it, and skips children with no or non-positive position. Example:
   * positions [1, 3, null, 5] and new 4 give potentialPos 1, then 5 returns index 2. With no
   * original position, the new object goes to the end.
   */
  private fun findInsertPosition(identity: ElementIdentity<T>): Int {
    val original = getOriginalPosition(identity) ?: return children.size
    var potentialPos = -1
    for ((i, child) in children.withIndex()) {
      val childOriginalPos = getOriginalPosition(child.identity)
      if (childOriginalPos == null || childOriginalPos <= 0.toShort()) {
        continue
      }
      if (childOriginalPos >= original) {
        return potentialPos + 1
      }
      potentialPos = i
    }
    return potentialPos + 1
  }

  private fun getOriginalPosition(identity: ElementIdentity<T>): Short? {
    val controller = family.controller
    val original = controller.actualOwner?.original?.find(identity)
    return (original as? BasicArrangedElement)?.getPosition()
  }

  /**
   * Null is ignored; otherwise the underlying object is marked dropped before its model leaves the
   * batch.
   */
  fun handleRemoval(remObj: DbModelRef<T, DbStructureObjectModelState<T>>?) {
    if (remObj == null) return
    (remObj.state.objectRef.state as DbObjectModelState<*>).isDropped = true
    this.children.remove(remObj)
  }

  fun apply() {
    family.state.setCollection(family.controller, children)
  }
}
