/*
 * Gathers fix actions from every ProjectFixesProvider extension and shows them in a
 * ProjectFixesPopup. collectFixesAndUpdate launches in the service's coroutine scope and wraps the
 * fixes in an action group. It stores that group on the context's file, then switches to the EDT
 * to hand the group to the popup. collectFixes queries all providers concurrently and joins their
 * lists in extension order.
 */
package com.intellij.clion.projectStatus.popup

import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
internal class PopupService(val project: Project, val coroutineScope: CoroutineScope) {
  fun collectFixesAndUpdate(popup: ProjectFixesPopup, context: DataContext) {
    coroutineScope.launch {
      val fixes = collectFixes(project, context)

      val group = ProjectFixesPopup.createActionGroup(fixes)

      // Remember the fixes on the file, or clear them when there are none
      val file = context.getData(PlatformCoreDataKeys.VIRTUAL_FILE)
      file?.putUserData(PROJECT_FIXES_KEY, if (fixes.isEmpty()) null else group)

      withContext(Dispatchers.EDT) {
        popup.setGroupAndUpdateUI(group)
      }
    }
  }

  companion object {
    /**
     * If any provider throws, awaitAll rethrows and the sibling requests are cancelled.
     */
    suspend fun collectFixes(project: Project, context: DataContext): List<AnAction> {
      return coroutineScope {
        ProjectFixesProvider.EP_NAME.extensionList.map { provider ->
          async {
            val file = readAction {
              // A file that is no longer valid reaches providers as null.
              context.getData(CommonDataKeys.VIRTUAL_FILE)?.takeIf { it.isValid }
            }

            // A null result counts as no fixes.
            provider.collectFixes(project, file, context).orEmpty()
          }
        }
      }.awaitAll().flatten()
    }
  }
}
