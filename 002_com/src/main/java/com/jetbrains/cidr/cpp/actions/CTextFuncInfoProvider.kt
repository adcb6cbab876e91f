package com.jetbrains.cidr.cpp.actions

import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.editor.Editor

/**
 * Finds the C/C++ function whose definition holds an offset from the file's text, where no language engine gives it:
 * the name as written before the parameter list, qualified with the namespaces and classes around the definition
 * (`shapes::area`), and the definition's lines (1-based, from its name to its closing brace). Comments and string and
 * character literals are skipped.
 */
internal class CTextFuncInfoProvider : CLionShowAssemblyFuncInfoProvider {
  override fun getFuncInfo(editor: Editor, offset: Int): CLionShowAssemblyFuncInfoProvider.FuncInfo? {
    val text = runReadActionBlocking { editor.document.text }
    return findFunction(text, offset)
  }

  private class Scope(val kind: Kind, val name: String?, val headerStart: Int)

  private enum class Kind { NAMESPACE, CLASS, FUNCTION, BLOCK }

  companion object {
    private val NAMESPACE = Regex("""\bnamespace\s+([A-Za-z_][\w:]*)\s*$""")
    private val CLASS = Regex("""\b(?:class|struct|union)\s+([A-Za-z_]\w*)[^(]*$""")
    private val FUNCTION = Regex("""([A-Za-z_~][\w:~]*)\s*\([^;]*\)[\w\s:(),&*<>=]*$""")

    fun findFunction(text: String, offset: Int): CLionShowAssemblyFuncInfoProvider.FuncInfo? {
      val scopes = ArrayList<Scope>()
      var statementStart = 0
      var i = 0
      while (i < text.length) {
        val c = text[i]
        when {
          text.startsWith("//", i) -> i = text.indexOf('\n', i).let { if (it < 0) text.length else it }
          text.startsWith("/*", i) -> i = text.indexOf("*/", i + 2).let { if (it < 0) text.length else it + 1 }
          c == '"' || c == '\'' -> i = skipLiteral(text, i)
          c == '#' && text.substring(text.lastIndexOf('\n', i - 1) + 1, i).isBlank() -> {
            i = text.indexOf('\n', i).let { if (it < 0) text.length else it }
            statementStart = i
          }
          c == ';' -> statementStart = i + 1
          c == '{' -> {
            scopes.add(scopeOf(text.substring(statementStart, i), statementStart, scopes))
            statementStart = i + 1
          }
          c == '}' -> {
            val scope = scopes.removeLastOrNull()
            if (scope != null && scope.kind == Kind.FUNCTION && offset in scope.headerStart..i) {
              val qualifiers = scopes.filter { it.kind == Kind.NAMESPACE || it.kind == Kind.CLASS }.mapNotNull { it.name }
              val fqn = (qualifiers + scope.name!!).joinToString("::")
              return CLionShowAssemblyFuncInfoProvider.FuncInfo(fqn, lineOf(text, scope.headerStart)..lineOf(text, i))
            }
            statementStart = i + 1
          }
        }
        i++
      }
      return null
    }

    private fun scopeOf(header: String, headerStart: Int, scopes: List<Scope>): Scope {
      if (scopes.any { it.kind == Kind.FUNCTION }) return Scope(Kind.BLOCK, null, headerStart)
      val trimmed = header.trimEnd()
      NAMESPACE.find(trimmed)?.let { return Scope(Kind.NAMESPACE, it.groupValues[1], headerStart) }
      CLASS.find(trimmed)?.let { return Scope(Kind.CLASS, it.groupValues[1], headerStart) }
      val function = FUNCTION.find(trimmed) ?: return Scope(Kind.BLOCK, null, headerStart)
      return Scope(Kind.FUNCTION, function.groupValues[1], headerStart + function.groups[1]!!.range.first)
    }

    private fun skipLiteral(text: String, start: Int): Int {
      var i = start + 1
      while (i < text.length && text[i] != text[start]) {
        if (text[i] == '\\') i++
        i++
      }
      return i
    }

    private fun lineOf(text: String, offset: Int): Int = text.substring(0, offset.coerceAtMost(text.length)).count { it == '\n' } + 1
  }
}
