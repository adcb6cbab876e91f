// Stand-in for the CMake language plugin's PSI: a file's commands, each with its name and arguments as text.
package com.jetbrains.cmake.psi

import com.intellij.host.HostPsiElement
import com.intellij.host.HostPsiFile
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cmake.CMakeLanguage
import com.jetbrains.cmake.interpreter.CMakeInterpreter

/** A CMake file: its top-level commands, read from its text when it is made. */
class CMakeFile(project: Project?, name: String, text: String, virtualFile: VirtualFile?)
  : HostPsiFile(project, name, text, CMakeLanguage, virtualFile) {
  init {
    CMakeCommandsParser(text).commands().forEach { addChild(it) }
  }

  /** Outside of the commands: a white space or comment leaf of the offset's character. */
  override fun findElementAt(offset: Int): PsiElement? {
    val found = super.findElementAt(offset)
    if (found !== this) return found
    val type = if (fileText[offset].isWhitespace()) CMakeElementTypes.WHITE_SPACE else CMakeElementTypes.LINE_COMMENT
    return CMakeLeaf(offset, offset + 1, type, this)
  }

  val topLevelCommands: List<CMakeCommand>
    get() = childList.filterIsInstance<CMakeCommand>()

  /** The arguments after the variable's name in the first `set(NAME ...)` of the file, each expanded as a list; empty without one. */
  fun findFirstVariableValues(name: String?): List<String> {
    val set = topLevelCommands.firstOrNull { it.name.equals("set", ignoreCase = true) && it.arguments.firstOrNull() == name }
              ?: return emptyList()
    return set.arguments.drop(1)
  }
}

/** A command invocation `name(arguments)`. */
class CMakeCommand internal constructor(start: Int, end: Int, val name: String, argumentElements: List<CMakeArgument>)
  : HostPsiElement(start, end) {
  private val commandArguments = addChild(CMakeCommandArguments(start, end, argumentElements))

  fun getCMakeCommandArguments(): CMakeCommandArguments = commandArguments

  val cMakeArgumentList: List<CMakeArgument> get() = commandArguments.cMakeArgumentList

  /** The arguments' values: quotes and brackets taken off. */
  val arguments: List<String> get() = commandArguments.cMakeArgumentList.map { it.value }
}

class CMakeCommandArguments internal constructor(start: Int, end: Int, arguments: List<CMakeArgument>) : HostPsiElement(start, end) {
  init {
    arguments.forEach { addChild(it) }
  }

  val cMakeArgumentList: List<CMakeArgument> get() = childList.filterIsInstance<CMakeArgument>()
}

/** One argument; its text is as written, its value without the quotes or brackets. */
class CMakeArgument internal constructor(start: Int, end: Int, val value: String) : HostPsiElement(start, end)

/** A character outside of the commands, of its type. */
class CMakeLeaf internal constructor(start: Int, end: Int, private val type: IElementType, private val file: CMakeFile)
  : HostPsiElement(start, end) {
  override fun getElementType(): IElementType = type

  override fun getParent(): PsiElement = file

  override fun getContainingFile(): PsiFile = file
}

/** The token types of the CMake file stand-in's leaves. */
object CMakeElementTypes {
  @JvmField
  val WHITE_SPACE = IElementType("WHITE_SPACE", CMakeLanguage)

  @JvmField
  val LINE_COMMENT = IElementType("LINE_COMMENT", CMakeLanguage)

  @JvmField
  val WHITE_SPACES: TokenSet = TokenSet.create(WHITE_SPACE)

  @JvmField
  val COMMENTS: TokenSet = TokenSet.create(LINE_COMMENT)
}

object CMakeElementFactory {
  @JvmStatic
  fun createFile(project: Project?, text: String): CMakeFile = CMakeFile(project, "CMakeLists.txt", text, null)
}

/** Reads the commands of a CMake file: comments (`#...`, `#[[...]]`), quoted, bracket and unquoted arguments, nested parentheses. */
private class CMakeCommandsParser(private val text: String) {
  private var pos = 0

  fun commands(): List<CMakeCommand> {
    val result = ArrayList<CMakeCommand>()
    while (skipSpaceAndComments()) {
      val start = pos
      while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '_')) pos++
      if (pos == start) { pos++; continue }
      val name = text.substring(start, pos)
      while (pos < text.length && (text[pos] == ' ' || text[pos] == '\t')) pos++
      if (pos >= text.length || text[pos] != '(') continue
      pos++
      val arguments = arguments()
      result.add(CMakeCommand(start, pos, name, arguments))
    }
    return result
  }

  private fun arguments(): List<CMakeArgument> {
    val result = ArrayList<CMakeArgument>()
    var depth = 0
    while (skipSpaceAndComments()) {
      val start = pos
      when (text[pos]) {
        ')' -> { pos++; if (depth-- == 0) return result }
        '(' -> { pos++; depth++ }
        '"' -> {
          val value = StringBuilder()
          pos++
          while (pos < text.length && text[pos] != '"') {
            if (text[pos] == '\\' && pos + 1 < text.length) { value.append(escaped(text[pos + 1])); pos += 2 } else value.append(text[pos++])
          }
          pos++
          result.add(CMakeArgument(start, pos, value.toString()))
        }
        else -> {
          val bracket = bracketEnd()
          if (bracket != null) {
            result.add(CMakeArgument(start, bracket.second, text.substring(bracket.first, bracket.second - bracket.third)))
            pos = bracket.second
          } else {
            while (pos < text.length && !text[pos].isWhitespace() && text[pos] !in "()#\"") pos++
            if (pos == start) pos++ else result.add(CMakeArgument(start, pos, text.substring(start, pos)))
          }
        }
      }
    }
    return result
  }

  private fun escaped(c: Char): Char = when (c) { 'n' -> '\n'; 't' -> '\t'; 'r' -> '\r'; else -> c }

  /** At `[[` or `[==[`: where the content starts, where the bracket ends, and the length of the closing bracket. */
  private fun bracketEnd(at: Int = pos): Triple<Int, Int, Int>? {
    if (at >= text.length || text[at] != '[') return null
    var i = at + 1
    while (i < text.length && text[i] == '=') i++
    if (i >= text.length || text[i] != '[') return null
    val close = "]" + "=".repeat(i - at - 1) + "]"
    val end = text.indexOf(close, i + 1).let { if (it < 0) text.length else it + close.length }
    return Triple(i + 1, end, if (end == text.length && !text.endsWith(close)) 0 else close.length)
  }

  /** Skips white space and comments; false at the end of the text. */
  private fun skipSpaceAndComments(): Boolean {
    while (pos < text.length) {
      when {
        text[pos].isWhitespace() -> pos++
        text[pos] == '#' -> pos = bracketEnd(pos + 1)?.second ?: text.indexOf('\n', pos).let { if (it < 0) text.length else it }
        else -> return true
      }
    }
    return false
  }
}
