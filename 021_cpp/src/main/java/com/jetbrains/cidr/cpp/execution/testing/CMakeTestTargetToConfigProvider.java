/*
 * Filters which build targets and configuration types the generic test-target-to-configuration
 * mapping may use. It accepts only CMake targets paired with CMake build helpers, and only
 * configuration types derived from CidrConfigurationTypeBase.
 */
package com.jetbrains.cidr.cpp.execution.testing;

import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration;
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget;
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase;
import com.jetbrains.cidr.execution.testing.CidrTestTargetToConfigProvider;

import org.jetbrains.annotations.NotNull;

public final class CMakeTestTargetToConfigProvider extends CidrTestTargetToConfigProvider<CMakeTarget, CMakeConfiguration, CMakeBuildConfigurationHelper> {
  @Override
  public boolean isAcceptable(@NotNull CidrBuildTarget<?> target, @NotNull CidrBuildConfigurationHelper<?, ?> helper) {
    // Both checks must pass, so a CMake target with any other helper type is rejected.
    return target instanceof CMakeTarget && helper instanceof CMakeBuildConfigurationHelper;
  }

  @Override
  protected boolean isAcceptable(@NotNull ConfigurationType type) {
    // Any subclass of CidrConfigurationTypeBase passes, not only CMake-specific types.
    return type instanceof CidrConfigurationTypeBase;
  }
}
