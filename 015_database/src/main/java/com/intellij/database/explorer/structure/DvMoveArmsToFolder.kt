/*
 * Undoable command that moves a list of forest arms into one target folder, optionally at given
 * positions. The project constructor serves a fresh move with no positions. The second constructor
 * chains from an earlier command and carries explicit positions, which is how the undo path uses
 * it. Both constructors record each arm's parent and position at construction, not at perform
 * time, and makeUndoCommand later uses these to send the arms back.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.openapi.project.Project

class DvMoveArmsToFolder : DvForestCommand {
  private val armsToMove: List<DvArm>
  private val originalParents: Map<DvArm, DvFolder>
  private val originalPositions: Map<DvArm, Int>
  private val targetFolder: DvFolder
  private val targetPositions: Map<DvArm, Int>
  /**
   * Set only when every arm that has a parent shares the same one; with no parents or mixed
   * parents it is null.
   */
  private val singleParent: DvFolder?
  private val numberOfFolders: Int
  private val numberOfBushes: Int

  constructor(project: Project, armsToMove: List<DvArm>, targetFolder: DvFolder) : super(project) {
    this.armsToMove = armsToMove
    originalParents = armsToMove.filter { it.parent != null }.associateWith { it.parent!! }
    originalPositions = armsToMove.associateWith { it.position }
    // For example, arms under F, F and G give the distinct list [F, G], so singleOrNull returns
    // null.
    this.singleParent = originalParents.values.distinct().singleOrNull()
    numberOfFolders = armsToMove.count { it is DvNiceFolder }
    numberOfBushes = armsToMove.count { it is DvBushRef<*> }
    this.targetFolder = targetFolder
    targetPositions = mapOf()
  }

  constructor(originalCommand: DvForestCommand, armsToMove: List<DvArm>, targetFolder: DvFolder, targetPositions: Map<DvArm, Int>) : super(originalCommand) {
    this.armsToMove = armsToMove
    originalParents = armsToMove.filter { it.parent != null }.associateWith { it.parent!! }
    originalPositions = armsToMove.associateWith { it.position }
    this.singleParent = originalParents.values.distinct().singleOrNull()
    numberOfFolders = armsToMove.count { it is DvNiceFolder }
    numberOfBushes = armsToMove.count { it is DvBushRef<*> }
    this.targetFolder = targetFolder
    this.targetPositions = targetPositions
  }

  override val displayName: String
    get() {
      val builder = StringBuilder()
      builder.append("Move ")
      if (numberOfFolders > 0) {
        builder.append(numberOfFolders).append(" folders")
      }
      if (numberOfFolders > 0 && numberOfBushes > 0) {
        builder.append(" and ")
      }
      if (numberOfBushes > 0) {
        builder.append(numberOfBushes).append(" data sources")
      }
      // Unlike the multi-folder variant, the name shows the target folder's display name rather
      // than a count.
      builder.append(" into folder ")
      builder.append(targetFolder.displayName)
      return builder.toString()
    }

  override fun perform() {
    service.moveForestNodes(armsToMove, targetFolder, targetPositions)
  }

  override fun makeUndoCommand(): DvForestCommand {
    // With one shared parent, a single move back at the original positions restores the arms;
    // otherwise each arm returns to its own parent through DvMoveArmsToDifferentFolders.
    if (singleParent != null) {
      return DvMoveArmsToFolder(this, armsToMove, singleParent, originalPositions)
    }
    else {
      return DvMoveArmsToDifferentFolders(this, originalParents, originalPositions)
    }
  }
}
