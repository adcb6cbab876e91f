package com.jetbrains.cidr.cpp.cmake.model.api.model

/**
 * Taken from [it](https://cmake.org/cmake/help/latest/manual/cmake-file-api.7.html#file-sets):
 * "Source files may be grouped together as file sets within targets by the target_sources()
 * command via its FILE_SET signatures. Each file set is enumerated in codemodel-v2 targets
 * in their fileSets JSON objects."
 */
data class FileSet(val type: FileSetType, val baseDirectories: List<String> = emptyList()) {

  /**
   * Names must match the JSON "type" strings exactly for valueOf; anything else maps to UNKNOWN.
   */
  enum class FileSetType {
    CXX_MODULES,
    HEADERS,
    UNKNOWN,
  }
}
