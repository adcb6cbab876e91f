package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File
import java.nio.file.Path

/**
 * Reads CMake's output a line at a time: a message's head (`CMake Error at FILE:LINE (command):`, `CMake Warning (dev)
 * at ...`, `CMake Error: ...`) and its call stack (`  FILE:LINE (command)`) get links to the file and line (a relative
 * path is of the [baseDir], a path of the [environment]'s machine is made local); each message, with its indented text,
 * is kept for [finishAndGetMessages].
 */
class CMakeOutputFilter(private val project: Project?,
                        private val environment: CPPEnvironment?,
                        private val baseDir: Path?) : Filter, DumbAware {
  private class Pending(val level: CMakeMessage.MessageLevel, val file: File?, val line: Int?, val text: StringBuilder)

  private val messages = ArrayList<CMakeMessage>()
  private var pending: Pending? = null

  @Synchronized
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val text = line.trimEnd('\n', '\r')
    val lineStart = entireLength - line.length
    val type = getMessageType(text)
    if (type != null) {
      finishPending()
      val head = HEAD.find(text)
      val place = head?.groups?.get(2)
      val file = place?.let { toFile(it.value) }
      val lineNumber = head?.groups?.get(3)?.value?.toInt()
      val rest = if (head != null) text.substring(head.range.last + 1) else text.substringAfter(':', "")
      pending = Pending(type.level, file, lineNumber, StringBuilder(rest.trim()))
      return if (place != null && lineNumber != null) link(file, lineNumber, lineStart + place.range.first, lineStart + head.groups[3]!!.range.last + 1)
             else null
    }
    val current = pending ?: return null
    if (text == CALL_STACK) return null
    if (text.isNotEmpty() && !text[0].isWhitespace()) {
      finishPending()
      return null
    }
    val frame = STACK_FRAME.matchEntire(text)
    if (frame != null) {
      val fileGroup = frame.groups[1]!!
      return link(toFile(fileGroup.value), frame.groups[2]!!.value.toInt(), lineStart + fileGroup.range.first, lineStart + frame.groups[2]!!.range.last + 1)
    }
    if (text.isNotBlank()) {
      if (current.text.isNotEmpty()) current.text.append('\n')
      current.text.append(text.trim())
    }
    return null
  }

  /** The messages read so far, the last one ended. */
  @Synchronized
  fun finishAndGetMessages(): List<CMakeMessage> {
    finishPending()
    return ArrayList(messages)
  }

  private fun finishPending() {
    val current = pending ?: return
    pending = null
    messages.add(CMakeMessage(current.level, current.file, current.line, current.text.toString()))
  }

  private fun toFile(path: String): File {
    val local = environment?.toLocalPath(baseDir?.toFile(), path) ?: path
    val file = File(local)
    return if (file.isAbsolute || baseDir == null) file else baseDir.resolve(local).toFile()
  }

  private fun link(file: File?, line: Int, start: Int, end: Int): Filter.Result? {
    if (project == null || file == null) return null
    val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file) ?: return null
    return Filter.Result(start, end, OpenFileHyperlinkInfo(project, virtualFile, line - 1))
  }

  companion object {
    private const val CALL_STACK = "Call Stack (most recent call first):"
    /** `CMake Error at FILE:LINE (command):`, with the kind of message in between (`Warning (dev)`, `Deprecation Warning`). */
    private val HEAD = Regex("""^CMake ([A-Za-z ]+?(?: \(dev\))?) at (.+?):(\d+)(?: \([^)]*\))?:""")
    private val STACK_FRAME = Regex("""^\s+(\S.*?):(\d+)(?: \([^)]*\))?\s*$""")
    private val TYPE = Regex("""^CMake (?:Deprecation )?(Error|Warning)\b""")

    /** The kind of the CMake message a line starts, or null for another line. */
    @JvmStatic
    fun getMessageType(line: String): CMakeConsoleMessageType? = when (TYPE.find(line)?.groupValues?.get(1)) {
      "Error" -> CMakeConsoleMessageType.ERROR
      "Warning" -> CMakeConsoleMessageType.WARNING
      else -> null
    }
  }
}
