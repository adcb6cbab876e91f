@file:JvmName("SqlProgramSourceKt")

package com.intellij.database.debugger

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

import it.unimi.dsi.fastutil.ints.IntArrayList

/**
 * @return an array of length [line count] where each element is an offset of a line in [text]
 */
fun calculateLineOffsets(text: CharSequence): IntArray {
  val buf = IntArrayList()
  buf.add(0)
  for (i in text.indices) {
    // Each newline starts the next line, so "a\nbc\n" gives [0, 2, 5], ending with an empty line.
    if (text[i] == '\n') buf.add(i + 1)
  }
  return buf.toIntArray()
}

/**
 * Throws if no position is returned.
 */
fun createVirtualFilePosition(file: VirtualFile, line: Int): XSourcePosition =
  XDebuggerUtil.getInstance().createPosition(file, line)!!
