package com.jetbrains.cidr.cpp.cmake.model

import java.io.File

/** What a profile's generation leaves beside its targets: its parameters, environment, cache file and build types. */
class CMakeModelConfigurationData(
  val holder: CMakeGeneratorParameters.Holder,
  val environmentState: CMakeEnvironmentState,
  val cacheFile: File,
  val cacheFileEncoding: String,
  val registeredBuildTypes: List<String>,
) {
  /** The name of the profile this data was generated for. */
  val configName: String get() = holder.profileName
}

