package com.jetbrains.cidr.cpp.cmake.model

/** A variable of a build directory's CMake cache: its name, value and declared type (BOOL, STRING, PATH, ...). */
data class CMakeVariable(val name: String, val value: String, val type: String?) {
  /** Whether CMake looked for it and found nothing (`NAME-NOTFOUND`, or `NOTFOUND`). */
  val isNotFound: Boolean get() = value == "NOTFOUND" || value.endsWith("-NOTFOUND")
}
