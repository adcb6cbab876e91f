/*
 * Supplies a custom toolbar only for grids that are EditorTableResultPanel instances and returns
 * null for every other grid. The toolbar installs its own presentation factory. Its
 * post-processing step disables every action while the free tier is active. Outside the free tier,
 * it falls back to the default handling.
 */
package com.intellij.database.editor

import com.intellij.database.datagrid.CustomGridToolbarProvider
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.actionSystem.impl.ActionToolbarPresentationFactory
import com.intellij.openapi.actionSystem.impl.PresentationFactory

import org.jetbrains.annotations.NonNls

class TableEditorCustomGridToolbarProvider : CustomGridToolbarProvider {
  override fun createToolbar(dataGrid: DataGrid, @NonNls place: String, actions: ActionGroup): ActionToolbar? {
    // Other grid types get no toolbar from this provider.
    if (dataGrid !is EditorTableResultPanel) return null
    return object : ActionToolbarImpl(place, actions, true) {
      override fun createPresentationFactory(): PresentationFactory {
        return object : ActionToolbarPresentationFactory(this as ActionToolbarImpl) {
          override fun postProcessPresentation(action: AnAction, presentation: Presentation) {
            // Toolbar actions are unavailable in the free tier
            if (DbeTierUtilCore.isFreeTier()) {
              presentation.isEnabled = false
              // Returning early skips the default post-processing, so nothing there can re-enable
              // the action.
              return 
            }
            super.postProcessPresentation(action, presentation)
          }
        }
      }
    }
  }
}
