package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

/** An option of a translation: changing it runs the last translation again. */
abstract class CidrTranslateCodeToggleAction(text: String) : ToggleAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    super.actionPerformed(e)
    e.project?.let { CidrTranslateCodeService.getInstance(it).retranslate() }
  }
}
