package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration

/** A build of one target named explicitly (`all`, `install`, `clean` or a project target) in a profile's build directory. */
class CMakeExplicitTargetConfiguration(val cmakeConfiguration: CMakeConfiguration, val explicitBuildTargetName: String?)
  : UserDataHolderBase(), CidrBuildConfiguration {
  override fun getName(): String = cmakeConfiguration.name
}
