// Stand-in for the CMake language plugin's PSI utilities.
package com.jetbrains.cmake.psi.util

import com.jetbrains.cmake.psi.CMakeCommand

object CMakePsiUtils {
  /** Command names are case-insensitive in CMake. */
  @JvmStatic
  fun isCommand(command: CMakeCommand, name: String): Boolean = command.name.equals(name, ignoreCase = true)
}
