package com.intellij.cidr.translateCode

import java.io.File

/**
 * Reads the assembly a GCC-like compiler writes (`-S`): `.file` names the files, `.loc FILE LINE` tells which source
 * line the next instructions stem from. Instructions and labels are kept; directives, comments and local labels only
 * in the raw view. Mangled names are shown demangled.
 */
class GasAsm @JvmOverloads constructor(
  private val text: String,
  private val srcFilePath: String,
  private val raw: Boolean,
  private val isRemote: Boolean,
  private val dropComments: Boolean,
  private val demangledNames: Map<String, String> = emptyMap(),
) {
  fun processLines(builder: CidrTranslationResultBuilder): CidrTranslationResult {
    val files = HashMap<String, String>()
    var inSource = true
    for (line in text.lines()) {
      val trimmed = line.trim()
      val file = FILE.matchEntire(trimmed)
      if (file != null) {
        files[file.groupValues[1]] = unquote(file.groupValues[2])
        if (raw) builder.addTranslatedCodeLine(demangle(line))
        continue
      }
      val loc = LOC.matchEntire(trimmed)
      if (loc != null) {
        inSource = sameFile(files[loc.groupValues[1]])
        if (inSource) builder.markSrcLine(loc.groupValues[2].toInt())
        if (raw) builder.addTranslatedCodeLine(line)
        continue
      }
      if (!raw && (trimmed.isEmpty() || isDirective(trimmed) || (dropComments && isComment(trimmed)) || LOCAL_LABEL.matches(trimmed))) continue
      builder.addTranslatedCodeLine(demangle(line.trimEnd()))
    }
    return builder.build()
  }

  private fun isDirective(line: String) = line.startsWith(".") && !line.endsWith(":")

  private fun isComment(line: String) = line.startsWith("#") || line.startsWith("//") || line.startsWith(";") || line.startsWith("@")

  private fun sameFile(path: String?): Boolean {
    if (path == null) return false
    if (path == srcFilePath) return true
    if (isRemote) return File(path).name == File(srcFilePath).name
    return try {
      File(path).canonicalPath == File(srcFilePath).canonicalPath
    }
    catch (e: java.io.IOException) {
      false
    }
  }

  private fun demangle(line: String): String {
    if (demangledNames.isEmpty()) return line
    var result = line
    for ((mangled, demangled) in demangledNames) {
      if (demangled.isNotEmpty()) result = result.replace(mangled, demangled)
    }
    return result
  }

  private fun unquote(text: String): String = if (text.startsWith("\"") && text.endsWith("\"")) text.substring(1, text.length - 1).replace("\\\\", "\\") else text

  companion object {
    /** `.file 1 "main.c"`, or `.file 1 "dir" "main.c"` (directory and name). */
    private val FILE = Regex("""\.file\s+(\d+)\s+("[^"]*")(?:\s+("[^"]*"))?.*""")
    private val LOC = Regex("""\.loc\s+(\d+)\s+(\d+).*""")
    private val LOCAL_LABEL = Regex("""\.L[A-Za-z0-9_$.]*:""")
  }
}
