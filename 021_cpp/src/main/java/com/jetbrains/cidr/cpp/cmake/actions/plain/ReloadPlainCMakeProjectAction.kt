package com.jetbrains.cidr.cpp.cmake.actions.plain

import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractReloadCMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor

class ReloadPlainCMakeProjectAction : AbstractReloadCMakeProjectAction(CMakePlainProjectFlavor.INSTANCE) {
  companion object {
    const val ID = "CMake.ReloadCMakeProject"
  }
}
