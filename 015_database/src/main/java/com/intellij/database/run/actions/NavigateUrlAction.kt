/*
 * Grid action that opens the URL found in the selected cell, leaving recognition and opening to
 * the resolver it is given. update enables the action only when the resolver accepts the selected
 * value, and hides it for clicks made with the primary modifier held. actionPerformed parses the
 * value again and checks that its protocol has permission; without it, a notification for that
 * protocol is shown instead of navigating.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientSystemInfo
import com.intellij.openapi.project.DumbAwareAction
import java.awt.event.InputEvent

open class NavigateUrlAction(private val urlResolver: URLResolver) : DumbAwareAction(), GridAction {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    // Hidden when invoked by a click with the platform's primary modifier held
    val modifiers = if (ClientSystemInfo.isMac()) InputEvent.META_DOWN_MASK else InputEvent.CTRL_DOWN_MASK
    if (DataGridUrlNavigationActionHelper.isMouseEventWithModifiers(e.inputEvent, modifiers)) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val project = e.project
    val dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    if (project == null || dataGrid == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val url = urlResolver.tryParseUrl(DataGridUrlNavigationActionHelper.getSelectedValue(dataGrid))
    val enabledAndVisible = url != null
    e.presentation.isEnabled = enabledAndVisible
    // Outside the floating table toolbar the action stays visible even when disabled; inside it,
    // it appears only when a URL was found.
    e.presentation.isVisible = enabledAndVisible || e.place != "TableFloatingToolbar"
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    val dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    if (project == null || dataGrid == null) return
    // A value the resolver rejects ends the action without any message.
    val url = urlResolver.tryParseUrl(DataGridUrlNavigationActionHelper.getSelectedValue(dataGrid)) ?: return
    val protocol = url.protocol
    if (!isPermissionForProtocolGiven(protocol)) {
      showNotificationToAllowUrlProtocolOpening(protocol, project)
      return
    }
    // Reached only after the protocol permission check passes.
    urlResolver.navigateUrl(url, project)
  }
}
