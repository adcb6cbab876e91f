package com.jetbrains.cidr.execution;

import com.intellij.openapi.roots.ProjectModelBuildableElement;
import com.intellij.openapi.util.UserDataHolder;

/**
 * A build configuration of a C/C++ project (a CMake profile, an external build): something the
 * build task runners can build, known by its name.
 */
public interface CidrBuildConfiguration extends ProjectModelBuildableElement, UserDataHolder {
  String getName();
}
