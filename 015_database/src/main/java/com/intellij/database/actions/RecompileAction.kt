/*
 * Defines a scripting action that builds a recompile script for the selected database objects. It
 * reports ScriptCategory.RECOMPILE as its category. After the base class fills the refactoring
 * handler's context, it also includes each selected element that is BasicSourceAware. Elements
 * without source get only what the base fillContext does with them.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.icons.AllIcons

class RecompileAction : ToolActions.ScriptingActionBase(DatabaseBundle.message("dialog.title.recompile"),
                                                        DatabaseBundle.message("action.recompile.text"),
                                                        DatabaseBundle.message("action.recompile.selected.objects.description"),
                                                        AllIcons.Actions.Compile) {
  override fun getCategory(): ScriptCategory {
    return ScriptCategory.RECOMPILE
  }

  override fun fillContext(handler: DatabaseRefactoringHandler, elements: Collection<BasicElement>) {
    super.fillContext(handler, elements)
    for (element in elements) {
      if (element is BasicSourceAware) {
        handler.include(element)
      }
    }
  }
}
