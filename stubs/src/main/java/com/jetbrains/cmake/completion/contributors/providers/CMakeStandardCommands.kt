// Stand-in for the CMake language plugin's list of standard commands: the names the callers use.
package com.jetbrains.cmake.completion.contributors.providers

object CMakeStandardCommands {
  const val SET_COMMAND_NAME: String = "set"
  const val SET_PROPERTY_COMMAND_NAME: String = "set_property"
  const val SET_TARGET_PROPERTIES: String = "set_target_properties"
}
