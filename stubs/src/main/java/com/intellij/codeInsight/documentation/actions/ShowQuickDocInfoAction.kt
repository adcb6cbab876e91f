// Stand-in for the host platform: the Quick Documentation action. It shows the documentation of the context's first documentation
// target (else the documentation providers' one of its PSI element) in a popup; a documentation with updates takes each, and a link
// followed in it goes to the registered link handlers, whose contents it takes in turn.
package com.intellij.codeInsight.documentation.actions

import com.intellij.codeInsight.documentation.DocumentationComponent
import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.ide.documentation.DOCUMENTATION_TARGETS
import com.intellij.psi.PsiElement
import javax.swing.event.HyperlinkEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowQuickDocInfoAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null && (!e.getData(DOCUMENTATION_TARGETS).isNullOrEmpty() || e.getData(CommonDataKeys.PSI_ELEMENT) != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val element = e.getData(CommonDataKeys.PSI_ELEMENT)
    val target = e.getData(DOCUMENTATION_TARGETS)?.firstOrNull()
    if (target == null) {
      if (element != null) DocumentationManager.getInstance(project).showJavaDocInfo(element, element)
      return
    }
    val result = target.computeDocumentation() as? DocumentationResult.Documentation ?: return
    val component = DocumentationManager.getInstance(project).show(result.html, element)
    component.addHyperlinkListener { event ->
      if (event.eventType != HyperlinkEvent.EventType.ACTIVATED) return@addHyperlinkListener
      val updater = DocumentationLinkHandler.EP_NAME.extensionList.firstNotNullOfOrNull { it.contentUpdater(target, event.description) }
      if (updater != null) showUpdates(project, component, element, updater.prepareContentUpdates(component.text))
    }
    if (result is DocumentationResult.UpdatingDocumentation) showUpdates(project, component, element, result.updateFlow.map { it.html })
  }

  /** Puts each content of the flow (collected in the background) in the popup, while it is the one shown. */
  private fun showUpdates(project: Project, component: DocumentationComponent, element: PsiElement?, contents: Flow<String>) {
    (project as ComponentManagerEx).getCoroutineScope().launch(Dispatchers.Default) {
      contents.collect { html ->
        withContext(Dispatchers.EDT) {
          if (DocumentationManager.getInstance(project).activeComponent === component) component.setText(html, element)
        }
      }
    }
  }
}
