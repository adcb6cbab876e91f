/*
 * Collects string constants for the CMake templates, each equal to its own name, in one internal
 * object so code in this module can share them without repeating literals.
 */
package com.jetbrains.cidr.cpp.cmake.templates

internal object CommonCMakeTemplateConstants {
  const val PROJECT_NAME = "PROJECT_NAME"
  const val CMAKE_MAJOR_VERSION = "CMAKE_MAJOR_VERSION"
  const val CMAKE_MINOR_VERSION = "CMAKE_MINOR_VERSION"
  const val CMAKE_LIBRARY_TYPE = "CMAKE_LIBRARY_TYPE"
  const val CMAKE_DEFAULT_PROJECT_FILE = "CMAKE_DEFAULT_PROJECT_FILE"
  const val CMAKE_LANGUAGE_VERSION = "CMAKE_LANGUAGE_VERSION"
  const val WINDOWS = "WINDOWS"
}
