package com.jetbrains.cidr.execution.build;

/**
 * The base of the build helpers of the C/C++ build systems.
 */
public class CidrBuildUtil {
  protected CidrBuildUtil() {
  }
}
