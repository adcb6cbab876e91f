package com.jetbrains.cidr.cpp.cmake.actions.plain

import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractAddFileToCMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor

/** Binds the generic add-file-to-targets action to the plain CMake project flavor. */
class AddFileToPlainCMakeProjectAction : AbstractAddFileToCMakeProjectAction(CMakePlainProjectFlavor.INSTANCE) {
  companion object {
    const val ID = "CMake.AddFileToProject"
  }
}
