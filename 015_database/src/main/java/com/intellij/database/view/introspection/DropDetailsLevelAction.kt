/*
 * Internal-only action that drops detail-level introspection data for the selected multi-level
 * database objects. Both update and actionPerformed use the same selection filter, so the action
 * is shown exactly when there is something to drop. When run, it leaves the UI thread through the
 * project's scope on the Default dispatcher. It then groups the objects by model and runs one
 * source operation per model that drops their L1 details.
 */
package com.intellij.database.view.introspection

import com.intellij.database.DbScopeProvider
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.introspection.dropIntrospectionLevelDetailsForSchemaObjects
import com.intellij.database.model.basic.BasicModMultiLevelObject
import com.intellij.database.model.basic.BasicModMultiLevelSchema
import com.intellij.database.model.properties.Level
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.selectedElements
import com.intellij.database.view.selectionRelatedSingleDataSource
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.Dispatchers

class DropDetailsLevelAction : AnAction() {

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(isEnabledAndVisible(e))
  }

  private fun isEnabledAndVisible(e: AnActionEvent): Boolean {
    // The cheapest check runs first, so regular users never see the action.
    if (!ApplicationManager.getApplication().isInternal) return false
    // A selection that spans several data sources or none yields null here and hides the action.
    val dataSource = e.dataContext.selectionRelatedSingleDataSource ?: return false
    if (!DBIntrospectorFeatures.supportsMultilevelIntrospection(dataSource.dbms)) return false
    val elements = getRelevantSelectedElements(e)
    return elements.isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val relevantElements = getRelevantSelectedElements(e)
    // The selection may change between update and perform, so it is checked again here.
    if (relevantElements.isEmpty()) {
      logger<DropDetailsLevelAction>().warn("No elements selected for dropping details")
      return
    }
    val project = e.project ?: return
    val coroutineScope = project.service<DbScopeProvider>()
    coroutineScope.launchWithModality(Dispatchers.Default) {
      // Without a modality in the launch context, the coroutine ends without touching any model.
      val modality = coroutineContext.contextModality() ?: return@launchWithModality

      // For example, three tables from two models lead to two performSrcOperation calls.
      relevantElements
        .groupBy { it.model }
        .forEach { (model, elements) ->
          DbImplUtilCore.performSrcOperation(e.project, model, modality, false) {
            elements.forEach { element ->
              val schema = element.schema as? BasicModMultiLevelSchema ?: return@forEach
              dropIntrospectionLevelDetailsForSchemaObjects(schema, listOf(element), Level.L1)
            }
          }
        }
    }
  }

  private fun getRelevantSelectedElements(e: AnActionEvent): List<BasicModMultiLevelObject> {
    // Selected items that are not multi-level objects are dropped, which gives an empty list when
    // none match.
    return e.dataContext.selectedElements.mapNotNull { it as? BasicModMultiLevelObject }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only reads the data context, so it can run off the UI thread.
    return ActionUpdateThread.BGT
  }
}
