package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.cmake.psi.CMakeCommand
import com.jetbrains.cmake.psi.CMakeFile

/**
 * Reads from a CMake file which variables the code around a line uses, so that the debugger shows those locals, each at
 * the line where its name appears, and which parameters the macro that holds the line declares.
 */
class CMakeVarNamesProvider(private val project: Project) {
  private val referencePattern = Regex("""\$\{([A-Za-z0-9_./+-]+)}""")

  /**
   * The variables that the commands before and at the line use (`${NAME}`, or set by `set`, `unset`, `option`), within
   * the function or macro body that holds the line, else among the file's commands outside of those; each with the last
   * line (up to this one) that names it.
   */
  fun getNames(file: VirtualFile?, line: Line0): Map<String, Line0> {
    val commands = readCommands(file) ?: return emptyMap()
    val names = LinkedHashMap<String, Line0>()
    for (command in commandsInScope(commands, line)) {
      if (command.line.value > line.value) break
      val arguments = command.command.cMakeArgumentList
      if (command.name in setCommands) {
        arguments.firstOrNull()?.let { names[it.value] = command.lineOf(it.textOffset) }
      }
      for (argument in arguments) {
        for (match in referencePattern.findAll(argument.text)) {
          names[match.groupValues[1]] = command.lineOf(argument.textOffset)
        }
      }
    }
    return names
  }

  /** The parameter names of the macro whose body holds the line, or null when the line is not in a macro. */
  fun getMacroParamNames(file: VirtualFile?, line: Line0): List<String>? {
    val commands = readCommands(file) ?: return null
    val block = findBlock(commands, line) ?: return null
    val head = commands[block.first]
    return if (head.name == "macro") head.command.arguments.drop(1) else null
  }

  /** The commands of the block that holds the line (its body), or of the file outside of blocks. */
  private fun commandsInScope(commands: List<LocatedCommand>, line: Line0): List<LocatedCommand> {
    val block = findBlock(commands, line)
    if (block != null) return commands.subList(block.first + 1, block.last)
    val outside = ArrayList<LocatedCommand>()
    var depth = 0
    for (command in commands) {
      when (command.name) {
        "function", "macro" -> depth++
        "endfunction", "endmacro" -> if (depth > 0) depth--
        else -> if (depth == 0) outside += command
      }
    }
    return outside
  }

  /** The indices of the `function`/`macro` command and its end command around the line, or null. */
  private fun findBlock(commands: List<LocatedCommand>, line: Line0): IntRange? {
    var start = -1
    for ((i, command) in commands.withIndex()) {
      when (command.name) {
        "function", "macro" -> start = i
        "endfunction", "endmacro" -> {
          if (start >= 0 && commands[start].line.value <= line.value && line.value <= command.line.value) return start..i
          start = -1
        }
      }
    }
    return null
  }

  private fun readCommands(file: VirtualFile?): List<LocatedCommand>? {
    if (file == null) return null
    val cmakeFile = PsiManager.getInstance(project).findFile(file) as? CMakeFile ?: return null
    val lineStarts = ArrayList<Int>()
    lineStarts += 0
    cmakeFile.fileText.forEachIndexed { i, c -> if (c == '\n') lineStarts += i + 1 }
    return cmakeFile.topLevelCommands.map { LocatedCommand(it, lineStarts) }
  }

  private class LocatedCommand(val command: CMakeCommand, private val lineStarts: List<Int>) {
    val name: String = command.name.lowercase()
    val line: Line0 = lineOf(command.textOffset)

    fun lineOf(offset: Int): Line0 = Line0(lineStarts.binarySearch(offset).let { if (it >= 0) it else -it - 2 })
  }

  private companion object {
    val setCommands = setOf("set", "unset", "option")
  }
}
