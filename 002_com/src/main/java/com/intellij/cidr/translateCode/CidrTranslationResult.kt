package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

/**
 * What a translation gives: the translated text, its file type, which translated lines stem from which source line
 * ([entries]), the command that made it, and the options (toggles) that change it.
 */
class CidrTranslationResult @JvmOverloads constructor(
  val text: String,
  val fileType: FileType? = null,
  val entries: List<Entry>? = null,
  val command: CidrTranslationCommand? = null,
  val options: List<AnAction>? = null,
  /** Runs on the file the text is shown in, once it is made. */
  val fileInit: ((VirtualFile) -> Unit)? = null,
) {
  /** The translated lines [translatedLines] (0-based, end exclusive) stem from source line [srcLine] (1-based). */
  data class Entry(val srcLine: Int, val translatedLines: IntRange)
}

/**
 * Collects translated lines one by one; [markSrcLine] says which source line the lines after it stem from.
 */
class CidrTranslationResultBuilder private constructor(
  private val fileType: FileType?,
  private val command: CidrTranslationCommand?,
  private val options: List<AnAction>?,
  private val fileInit: ((VirtualFile) -> Unit)?,
) {
  constructor(fileType: FileType?, command: CidrTranslationCommand?, options: List<AnAction>?) : this(fileType, command, options, null)

  constructor(fileType: FileType?, fileInit: (VirtualFile) -> Unit) : this(fileType, null, null, fileInit)

  private val lines = ArrayList<String>()
  private val entries = ArrayList<CidrTranslationResult.Entry>()
  private var srcLine = -1
  private var srcLineStart = 0

  fun addTranslatedCodeLine(line: String) {
    lines.add(line)
  }

  /** The lines added from now on stem from this source line (1-based). */
  fun markSrcLine(line: Int) {
    closeEntry()
    srcLine = line
    srcLineStart = lines.size
  }

  private fun closeEntry() {
    if (srcLine > 0 && lines.size > srcLineStart) entries.add(CidrTranslationResult.Entry(srcLine, srcLineStart until lines.size))
  }

  fun build(): CidrTranslationResult {
    closeEntry()
    srcLine = -1
    return CidrTranslationResult(lines.joinToString("\n"), fileType, entries.toList(), command, options, fileInit)
  }
}
