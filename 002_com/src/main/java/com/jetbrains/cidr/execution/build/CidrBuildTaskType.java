package com.jetbrains.cidr.execution.build;

/**
 * What a build does: build a configuration, clean it, or compile single files.
 */
public enum CidrBuildTaskType {
  BUILD,
  CLEAN,
  COMPILE
}
