/*
 * Prepares the object editor for one existing table element by extending the dialog panel's object
 * editor bootstrapper. createTargetId maps that element through the original owner into the target
 * model's identity. createEditorModelImpl then asks the controller's builder for a fitting editor
 * model. When the target model is ready, onTargetModelReady reapplies the states held in
 * recoveryState, so they must be set before that point to be restored.
 */
package com.intellij.database.editor

import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.QNameUtil

internal class TableStructureEditorBootstrapper(project: Project, basicModel: BasicModel, val basicElement: BasicElement) : DbModifyObjectDialogPanel.ObjectEditorBootstrapper(project, basicModel, null) {
  /**
   * Starts as EMPTY; revertModel resets it to EMPTY again.
   */
  var recoveryState = TableStructureFileEditorState.EMPTY
  
  override fun onTargetModelReady(targetModel: BasicModModel, targetOwner: ElementOwner, targetElementIdentity: ElementIdentity<*>) {
    // If the element is absent from the target owner, nothing is restored.
    val targetElement = targetOwner.find(targetElementIdentity) ?: return 
    // Builds a fresh state holding the stored recovery entries rather than passing recoveryState
    // itself.
    val state = TableStructureFileEditorState().also { it.recoveryStates.addAll(recoveryState.recoveryStates) }
    
    applyRecoveryState(targetElement, state, targetElementOwner) { path -> findTargetElement(targetModel, path) }
  }
  
  override fun createTargetId(matcher: ElementMatcher, targetOwner: ElementOwner): ElementIdentity<*> {
    val originalOwner = matcher.originalOwner ?: throw AssertionError("Should have original owner")
    // Both lookups must succeed; a missing original owner or element fails with AssertionError.
    val targetElement = targetOwner.find(originalOwner.doPull(basicElement)) ?: throw AssertionError("Should have found basic element")
    
    return targetOwner.doPull(targetElement)
  }
  
  override fun createEditorModelImpl(controller: DbEditorModelController, targetId: ElementIdentity<*>): DbEditorModel<*, *>? {
    return controller.builder.createAppropriateObjectEditorModel(controller, targetId)
  }
    
  /**
   * Only the first path match counts; the result is null if there is none or it is not a
   * BasicElement.
   */
  private fun findTargetElement(targetModel: BasicModModel, path: ObjectPath): BasicElement? = QNameUtil.findByPath(targetModel, path).firstOrNull() as? BasicElement
}

private typealias Project = com.intellij.openapi.project.Project
