package com.jetbrains.cidr.cpp.cmake.model

import com.jetbrains.cidr.cpp.cmake.CMakeException
import java.io.File

/** A message of a reload: from CMake's output or from reading its result, with the file and line it is about when known. */
data class CMakeMessage(val level: MessageLevel, val file: File?, val line: Int?, val text: String) {
  enum class MessageLevel { FATAL_ERROR, ERROR, WARNING, INFO }

  companion object {
    @JvmStatic
    fun fatalError(text: String, file: File?): CMakeMessage = CMakeMessage(MessageLevel.FATAL_ERROR, file, null, text)

    @JvmStatic
    fun fromException(e: CMakeException, file: File?): CMakeMessage = CMakeMessage(MessageLevel.ERROR, file, null, e.message ?: e.toString())
  }
}
