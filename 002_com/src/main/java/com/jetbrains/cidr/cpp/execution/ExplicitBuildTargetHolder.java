/*
 * Lets an implementer name a build target explicitly; null by default.
 */
package com.jetbrains.cidr.cpp.execution;

import org.jetbrains.annotations.Nullable;

public interface ExplicitBuildTargetHolder {

  default @Nullable String getExplicitBuildTargetName() {
    return null;
  }
}
