/*
 * Builds the project status editor banner when the UI kind is set to NotificationBanner.
 * collectNotificationData first checks the UI kind, project trust and the first workspace's state.
 * It then returns a function that builds the panel from the notification data cached on each
 * FileEditor. addFixMenu swaps link labels through replaceLink: a disabled loading label first,
 * then either a disabled no-fixes label or a link that opens the fixes popup. The fix action group
 * is stored on the file under PROJECT_FIXES_KEY and cleared whenever no banner or no fixes apply.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.PROJECT_NOTIFICATION_DATA_CACHE_KEY
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.clion.projectStatus.popup.Docked
import com.intellij.clion.projectStatus.popup.ProjectFixesPopup
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.GotItTooltip
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.InplaceButton
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.cidr.project.workspace.CidrWorkspaceState
import java.awt.Point
import java.util.function.Function
import javax.swing.JComponent

private const val GOT_IT_ID: String = "cidr.project.notification.panel"

internal class EditorProjectNotificationProvider : EditorNotificationProvider, DumbAware {

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    if (ProjectStatusUIService.getInstance(project).getUiKind() != ProjectStatusUIService.UIKind.NotificationBanner) {
      return null
    }
    // Untrusted projects get no banner, and any fix group left on the file from an earlier pass is
    // dropped.
    if (!TrustedProjects.isProjectTrusted(project)) {
      file.putUserData(PROJECT_FIXES_KEY, null)
      return null
    }
    // Only the first initialized workspace is checked. With no workspace, the banner can still
    // appear.
    val workspace = CidrWorkspaceManager.getInstance(project).initializedWorkspaces.firstOrNull()
    if (workspace != null) {
      val workspaceState = CidrWorkspaceManager.getInstance(project).getState(workspace)
      // Any state other than Loaded or NotLoaded hides the banner and clears the stored fixes.
      if (workspaceState != CidrWorkspaceState.Loaded && workspaceState != CidrWorkspaceState.NotLoaded) {
        file.putUserData(PROJECT_FIXES_KEY, null)
        return null
      }
    }

    // The returned function runs per FileEditor. A missing cache entry or a null notification
    // yields no banner for that editor.
    return Function { fileEditor ->

      val data = fileEditor.getUserData(PROJECT_NOTIFICATION_DATA_CACHE_KEY) ?: return@Function null
      val projectNotification = data.notification ?: return@Function null

      return@Function EditorProjectNotificationPanel(projectNotification.notificationText, projectNotification.type, fileEditor).apply {
        addFixMenu(data.fixes, this,fileEditor, project)
      }
    }
  }

  private fun addFixMenu(fixes: List<AnAction>, panel: EditorNotificationPanel, fileEditor: FileEditor, project: Project) {
    val file = fileEditor.file
    // Holds whichever label is current, so replaceLink can remove it before the next one is
    // produced.
    val linkHolder = HyperlinkReference(null)
    // Show a disabled loading label until the fixes are known
    replaceLink(panel, linkHolder) { panel: EditorNotificationPanel ->
      panel.createEmptyActionLabel(CLionProjectStatusBundle.message("project.popup.loading"))
    }
    val service = ProjectStatusUIService.getInstance(project)
    // This is assigned right after setCloseAction returns. The close handler reads it only when
    // the close action fires.
    lateinit var closeButton : InplaceButton

    val notificationPanelClose = panel.setCloseAction {
      val disableHintTooltip = GotItTooltip(
        GOT_IT_ID,
        CLionProjectStatusBundle.message("project.notifications.tooltip.text"),
        fileEditor)
        .withShowCount(1)
        .withHeader(CLionProjectStatusBundle.message("project.notifications.tooltip.header"))
        .withPosition(Balloon.Position.below)
        .withSecondaryButton(CLionProjectStatusBundle.message("project.notifications.tooltip.disable")) {
          service.setUiKind(ProjectStatusUIService.UIKind.Widget)
        }
      // The tooltip has a show count of 1. Once it cannot be shown, closing the banner switches
      // straight to the widget UI.
      if (disableHintTooltip.canShow()) {
        disableHintTooltip.show(closeButton, GotItTooltip.BOTTOM_MIDDLE)
      } else {
        service.setUiKind(ProjectStatusUIService.UIKind.Widget)
      }
    }
    closeButton = notificationPanelClose

    // With an empty fixes list, the stored group is cleared and a disabled no-fixes label replaces
    // the loading label.
    if (fixes.isEmpty()) {
      file.putUserData(PROJECT_FIXES_KEY, null)
      replaceLink(panel, linkHolder) { panel: EditorNotificationPanel ->
        panel.createEmptyActionLabel(CLionProjectStatusBundle.message("project.popup.no.fixes"))
      }
      return
    }

    val fixActionGroup = ProjectFixesPopup.createActionGroup(fixes)
    file.putUserData(PROJECT_FIXES_KEY, fixActionGroup)
    // The data context is built once here and captured by the link's click handler, together with
    // the action group.
    val dataContext = FileProjectNotificationCacheService.buildDataContext(project, file)

    replaceLink(panel, linkHolder) { p: EditorNotificationPanel ->
      p.createActionLabel(
        CLionProjectStatusBundle.message("project.notifications.show.fixes.text"),
        {
          // The popup is anchored below the link's left edge. For a link 20 pixels tall, the point
          // is (0, 20) relative to the link.
          val l = linkHolder.link
          if (l != null) {
            val popup = ProjectFixesPopup(dataContext, Docked.TOP, fixActionGroup)
            ProjectStatusWidgetCollector.logFixMenuShown()
            popup.show(RelativePoint(l, Point(0, l.preferredSize.height)))
          }
        },
        false
      )
    }
  }

  private fun replaceLink(panel: EditorNotificationPanel, ref: HyperlinkReference, newLinkProducer: (EditorNotificationPanel)->HyperlinkLabel){
    // The previous label is hidden and detached from its parent before the producer runs, so older
    // labels do not stay visible in the panel.
    ref.link?.isVisible = false
    ref.link?.let { l->
      l.parent?.remove(l)
    }

    ref.link?.revalidate()
    ref.link = newLinkProducer(panel)
    ref.link?.revalidate()
  }

  /**
   * Uses a no-op action and then disables the label, so it shows text that cannot be clicked.
   */
  private fun EditorNotificationPanel.createEmptyActionLabel(text: String): HyperlinkLabel {
    val v = createActionLabel(text, {}, false)
    v.isEnabled = false
    return v
  }

  /**
   * Used for properly disabling previous HyperLinkLabels when new is constructed
   */
  private class HyperlinkReference(var link: HyperlinkLabel?)
}
