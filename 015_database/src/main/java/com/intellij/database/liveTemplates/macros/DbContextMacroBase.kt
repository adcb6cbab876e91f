/*
 * Base for SQL live-template macros that compute text from a database element stored on the editor
 * under DB_CONTEXT_KEY. The final calculateResult reads that element and passes it to the subclass
 * hook. It falls back to the "complete" macro when there is no editor, no stored element, a
 * cleared reference, or a null result from the hook.
 */
package com.intellij.database.liveTemplates.macros

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.macro.MacroFactory
import com.intellij.database.liveTemplates.SqlTemplateContextTypeCommon
import com.intellij.database.psi.DbElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import java.lang.ref.SoftReference

abstract class DbContextMacroBase : Macro() {
  companion object {
    /**
     * Held softly, so the element may be collected and get() then returns null, which leads to the
     * fallback.
     */
    val DB_CONTEXT_KEY: Key<SoftReference<DbElement>> = Key.create("DB_CONTEXT_KEY")
  }

  override fun getDefaultValue(): String = "a"

  override fun isAcceptableInContext(context: TemplateContextType?): Boolean {
    // Only SQL template contexts accept these macros.
    return context is SqlTemplateContextTypeCommon
  }

  private fun calcResultFromDbContext(context: ExpressionContext?): Result? {
    val editor = context?.editor ?: return null
    val targetDb = editor.getUserData(DB_CONTEXT_KEY)?.get() ?: return null
    return calcResultFromDbContext(targetDb, editor)
  }

  /**
   * Returning null here also sends calculateResult to the fallback.
   */
  protected abstract fun calcResultFromDbContext(target: DbElement, editor: Editor): Result?

  final override fun calculateResult(params: Array<out Expression>, context: ExpressionContext?): Result? {
    var result = calcResultFromDbContext(context)
    if (result == null) {
      // fall back to the standard "complete" macro when no database context is attached to the editor
      val macro = MacroFactory.createMacro("complete")
      // If the factory has no "complete" macro, the result stays null.
      result = macro?.calculateResult(params, context)
    }
    return result
  }
}
