package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.PopupFactoryImpl

/**
 * Shows the translation of the open source file (its assembly): with the one translator the providers give, or with
 * the one the user chooses from a popup.
 */
class CidrShowTranslatedCodeAction : AnAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR)
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
    e.presentation.isEnabled = editor != null && e.project != null &&
                               CidrTranslatorProvider.EP_NAME.extensionList.any { it.isAvailable(editor, file, e.dataContext) }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
    val translators = CidrTranslatorProvider.EP_NAME.extensionList
      .filter { it.isAvailable(editor, file, e.dataContext) }
      .flatMap { it.getTranslators(editor, file, e.dataContext) }
    val service = CidrTranslateCodeService.getInstance(project)
    when (translators.size) {
      0 -> return
      1 -> service.translate(translators.single(), file)
      else -> {
        val group = DefaultActionGroup()
        for (translator in translators) {
          group.add(object : AnAction(translator.popupItemText) {
            override fun actionPerformed(e: AnActionEvent) {
              service.translate(translator, file)
            }
          })
        }
        PopupFactoryImpl.ActionGroupPopup(null, templatePresentation.text, group, e.dataContext, "TranslateCode", PresentationFactory(), null, null)
          .show(JBPopupFactory.getInstance().guessBestPopupLocation(editor))
      }
    }
  }
}
