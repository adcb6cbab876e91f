package com.intellij.database.actions

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.database.liveTemplates.macros.DbContextMacroBase
import com.intellij.openapi.editor.Editor

/** Drops the database object a context template was started for from the editor once the template ends. */
internal class DbContextTemplateGroupDbContextTemplateActionActionPerformedListenerClosure(private val editor: Editor) : TemplateEditingListener {
  override fun templateFinished(template: Template, brokenOff: Boolean) {
    editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, null)
  }

  override fun templateCancelled(template: Template) {
    editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, null)
  }
}
