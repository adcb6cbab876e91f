package com.jetbrains.cidr.cpp.cmake.console

import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage

/** The kind of a message CMake prints (`CMake Error ...`, `CMake Warning ...`, `CMake Deprecation Warning ...`). */
enum class CMakeConsoleMessageType(val level: CMakeMessage.MessageLevel) {
  ERROR(CMakeMessage.MessageLevel.ERROR),
  WARNING(CMakeMessage.MessageLevel.WARNING),
}
