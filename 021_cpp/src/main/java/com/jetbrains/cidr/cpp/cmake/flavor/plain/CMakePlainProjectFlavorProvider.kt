package com.jetbrains.cidr.cpp.cmake.flavor.plain

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavorProvider

/** Any CMake project is a plain one when no other flavor claims it. */
class CMakePlainProjectFlavorProvider : CMakeFlavorProvider {
  override suspend fun isApplicable(project: Project) = true

  override val flavor: CMakeFlavor
    get() = CMakePlainProjectFlavor.INSTANCE
}
