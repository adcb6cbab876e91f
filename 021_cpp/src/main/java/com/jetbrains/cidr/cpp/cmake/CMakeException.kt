package com.jetbrains.cidr.cpp.cmake

import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole
import java.io.File

/** CMake can't be run or its result can't be used; the message is shown in the CMake tool window, with a fix when there is one. */
open class CMakeException @JvmOverloads constructor(message: String?, cause: Throwable? = null, val fix: CMakeOutputConsole.Fix? = null)
  : Exception(message, cause) {
  constructor(cause: Throwable) : this(cause.message, cause)

  companion object {
    @JvmStatic
    fun cannotReadFile(file: File, cause: Throwable): CMakeException = CMakeException("Cannot read file ${file.path}: ${cause.message}", cause)
  }
}
