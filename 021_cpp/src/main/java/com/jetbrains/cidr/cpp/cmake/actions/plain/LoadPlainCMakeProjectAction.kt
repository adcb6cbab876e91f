package com.jetbrains.cidr.cpp.cmake.actions.plain

import com.jetbrains.cidr.cpp.cmake.actions.base.LoadFlavorProjectActionBase
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor

/** Loads the folder of the selected CMakeLists.txt as a plain CMake project. */
class LoadPlainCMakeProjectAction : LoadFlavorProjectActionBase(CMakePlainProjectFlavor.INSTANCE)
