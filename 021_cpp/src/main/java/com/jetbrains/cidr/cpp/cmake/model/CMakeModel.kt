package com.jetbrains.cidr.cpp.cmake.model

import com.jetbrains.cidr.lang.OCLanguageKind
import java.io.File

/**
 * The project model a reload generates: the targets of all profiles (each with one configuration per profile that
 * defines it), the files whose change asks for a reload, the project's other headers and resources.
 */
class CMakeModel(
  val projectName: String,
  val cMakeDependencyFiles: Set<File>,
  val headerAndResourceFiles: Set<File>,
  val targets: List<CMakeTarget>,
  val fileExtensions: Map<String, OCLanguageKind>,
  val configurationData: List<CMakeModelConfigurationData>,
) {
  companion object {
    @JvmField
    val DEFAULT_BUILD_TYPES: List<String> = listOf("Debug", "Release", "RelWithDebInfo", "MinSizeRel")
  }
}

