/*
 * Undoable command that moves several forest arms, each to its own destination folder, and serves
 * as the undo of a move whose arms came from more than one parent. perform groups the
 * arm-to-folder map by destination and makes one service move per distinct folder. makeUndoCommand
 * reverses the move using the parents captured when the command was constructed.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder

class DvMoveArmsToDifferentFolders(originalCommand: DvForestCommand, private val armsToMove: Map<DvArm, DvFolder>, private val targetPositions: Map<DvArm, Int>) : DvForestCommand(originalCommand) {
  /**
   * Arms without a parent are left out, so the undo command never moves them.
   */
  private val originalParents = armsToMove.keys.filter { it.parent != null }.associateWith { it.parent!! }
  private val numberOfFolders = armsToMove.keys.count { it is DvNiceFolder }
  private val numberOfBushes = armsToMove.keys.count { it is DvBushRef<*> }
  private val numberOfTargets = armsToMove.values.distinct().size

  override val displayName: String
    get() {
      val builder = StringBuilder()
      builder.append("Move ")
      if (numberOfFolders > 0) {
        builder.append(numberOfFolders).append(" folders")
      }
      // For example, 2 folders, 1 data source and 3 distinct targets give "Move 2 folders and 1
      // data sources into 3 folders".
      if (numberOfFolders > 0 && numberOfBushes > 0) {
        builder.append(" and ")
      }
      if (numberOfBushes > 0) {
        builder.append(numberOfBushes).append(" data sources")
      }
      builder.append(" into ")
      builder.append(numberOfTargets)
      builder.append(" folders")
      return builder.toString()
    }

  override fun perform() {
    val targets = armsToMove.values.distinct()
    for (target in targets) {
      // The whole map is filtered once per target, so the work grows with the number of arms times
      // the number of distinct targets.
      val theArmsToMove = armsToMove.filter { it.value == target }.keys
      service.moveForestNodes(theArmsToMove, target);
    }
  }

  override fun makeUndoCommand(): DvForestCommand {
    return DvMoveArmsToDifferentFolders(this, originalParents, mapOf())
  }
}
