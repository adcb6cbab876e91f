// Stand-in for the host platform: asks whether to trust a project before running its code.
package com.intellij.ide.trustedProjects

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TrustedProjectsDialog {
  /** Asks the user; a yes trusts the project from now on. */
  suspend fun confirmLoadingUntrustedProjectAsync(project: Project, title: String, message: String): Boolean {
    val trusted = withContext(Dispatchers.EDT) { Messages.showYesNoDialog(project, message, title, null) == Messages.YES }
    if (trusted) TrustedProjects.setProjectTrusted(project, true)
    return trusted
  }
}
