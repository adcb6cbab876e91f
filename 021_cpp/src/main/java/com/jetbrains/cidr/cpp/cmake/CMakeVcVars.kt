package com.jetbrains.cidr.cpp.cmake

import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

/**
 * A Visual Studio generator finds the compilers itself, so CMake runs outside the environment `vcvarsall.bat` sets up
 * for a Visual Studio toolchain; every other generator runs inside it.
 */
fun shouldRunCMakeWithoutVcVarsEnvironment(generator: CMakeGeneratorType, environment: CPPEnvironment): Boolean =
  environment.isMSVC && CMakeGeneratorType.isVS(generator)
