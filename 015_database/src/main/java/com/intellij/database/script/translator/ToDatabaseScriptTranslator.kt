package com.intellij.database.script.translator

import com.intellij.lang.LanguageExtension
import com.intellij.psi.PsiElement

/**
 * Translates a SQL statement into the script a database runs instead of SQL (a document database's shell script); registered for the
 * SQL dialect it reads, as `com.intellij.database.toDatabaseScriptTranslator` with `language` and `implementationClass`.
 */
interface ToDatabaseScriptTranslator {
  /** The script of the statement; a [TranslateException] when it has none. */
  fun translate(element: PsiElement): String

  companion object {
    val EP: LanguageExtension<ToDatabaseScriptTranslator> = LanguageExtension("com.intellij.database.toDatabaseScriptTranslator")
  }
}
