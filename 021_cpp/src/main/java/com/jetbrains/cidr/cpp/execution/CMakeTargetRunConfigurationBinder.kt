package com.jetbrains.cidr.cpp.execution

import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.execution.CidrTargetRunConfigurationBinder

/** Binds CMake targets to the CMake run configurations that build and run them. */
object CMakeTargetRunConfigurationBinder : CidrTargetRunConfigurationBinder<CMakeConfiguration, CMakeTarget, CMakeAppRunConfiguration>
