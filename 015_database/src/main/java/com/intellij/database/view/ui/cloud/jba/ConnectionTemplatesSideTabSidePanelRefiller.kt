/*
 * Refills the tab's side panel according to the facade action: template lists are filtered by the
 * editor settings, have their conflicts resolved, and are then shown; a custom component replaces
 * the panel; a not-ready state is only logged.
 */
package com.intellij.database.view.ui.cloud.jba

import kotlinx.coroutines.CoroutineScope

internal class ConnectionTemplatesSideTabSidePanelRefiller(
  private val actions: FacadeActions,
  private val tab: ConnectionTemplatesSideTab,
  private val conflictResolution: TemplateConflictResolution,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    when (actions) {
      is FacadeActions.ShowTemplates -> {
        val allowedTemplates = tab.getAllowedTemplates(actions.templates, tab.myEditor.settings)
        conflictResolution.resolve(tab, allowedTemplates)
        try {
          tab.refillSidePanelImpl(allowedTemplates, true, actions.version)
        }
        finally {
          // The count covers all received templates, not just the filtered ones, and is reported
          // even if the refill throws.
          ConnectionTemplatesSideTab.notifyNumberOfCloudTemplates(actions.templates.size)
        }
      }
      is FacadeActions.ShowCustomComponent -> {
        tab.mySidePanel.replaceWithCustom(actions.component)
      }
      is FacadeActions.TemplatesNotReady -> ConnectionTemplatesSideTabKt.log.error("Templates not ready (should not happen)")
    }
  }
}
