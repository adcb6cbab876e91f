package com.jetbrains.cidr.execution;

import org.jetbrains.annotations.Nullable;

/**
 * A run configuration that names the program it runs.
 */
public interface CidrExecutableDataHolder {
  @Nullable ExecutableData getExecutableData();

  void setExecutableData(@Nullable ExecutableData executableData);
}
