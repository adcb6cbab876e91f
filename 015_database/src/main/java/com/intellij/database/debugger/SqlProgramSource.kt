/*
 * Describes a SQL program's source and maps 1-based line numbers to character offsets, computed
 * lazily from the PSI text and cached.
 */
package com.intellij.database.debugger

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class SqlProgramSource(val kind: ObjectKind,
                       val modelElement: BasicSourceAware?,
                       val virtualFile: VirtualFile,
                       val psiFile: PsiFile?) {
  private var lineOffsets: IntArray? = null

  fun getLineOffset(lineNr: Int): Int {
    if (lineNr <= 1) return 0
    val lo = lineOffsets ?: calculateLineOffsets().also { lineOffsets = it }
    if (lo.isEmpty()) return 0
    return if (lineNr <= lo.size) lo[lineNr - 1] else lo.last()
  }

  private fun calculateLineOffsets(): IntArray {
    if (psiFile == null) return IntArray(0)
    return calculateLineOffsets(psiFile.text ?: return IntArray(0))
  }
}
