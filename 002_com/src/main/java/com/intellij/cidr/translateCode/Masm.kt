package com.intellij.cidr.translateCode

import java.io.File

/**
 * Reads the listing MSVC writes (`/FAs`): `; File PATH` names the file and `; Line N` the source line the next
 * instructions stem from; the listing's own comments and directives are only kept in the raw view.
 */
class Masm(private val text: String, private val srcFilePath: String, private val raw: Boolean) {
  fun processOutput(builder: CidrTranslationResultBuilder) {
    var inSource = true
    for (line in text.lines()) {
      val trimmed = line.trim()
      val file = FILE.matchEntire(trimmed)
      if (file != null) {
        inSource = File(file.groupValues[1].trim()).name.equals(File(srcFilePath).name, ignoreCase = true)
        if (raw) builder.addTranslatedCodeLine(line)
        continue
      }
      val srcLine = LINE.matchEntire(trimmed)
      if (srcLine != null) {
        if (inSource) builder.markSrcLine(srcLine.groupValues[1].toInt())
        if (raw) builder.addTranslatedCodeLine(line)
        continue
      }
      if (!raw && (trimmed.isEmpty() || trimmed.startsWith(";") || DIRECTIVE.matches(trimmed))) continue
      builder.addTranslatedCodeLine(line.trimEnd())
    }
  }

  companion object {
    private val FILE = Regex(""";\s*File\s+(.+)""")
    private val LINE = Regex(""";\s*Line\s+(\d+).*""")
    private val DIRECTIVE = Regex("""(?i)(include(lib)?|\.model|\.686p?|\.xmm|\.code|\.data|title|if\s|endif|public|extrn|end)\b.*""")
  }
}
