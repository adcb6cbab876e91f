package com.jetbrains.cidr.cpp.cmake.console

/** The CMake tool window's console of a profile: CMake's output and the messages of the reload. */
class CMakeOutputConsole {
  /** A fix offered beside a message: its link text and what it does. */
  class Fix(val text: String, val action: () -> Unit)
}
