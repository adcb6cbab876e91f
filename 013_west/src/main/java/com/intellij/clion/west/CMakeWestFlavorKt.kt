/*
 * Defines the West flavor id and a check that a project's CMake workspace is initialized and uses
 * the West flavor.
 */
package com.intellij.clion.west

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

const val WEST_CMAKE_FLAVOR_ID = "CMakeWestFlavor"

val Project.isInitializedWestProject: Boolean
  get() = CMakeWorkspace.getInstance(this).isInitialized
           && CMakeProjectFlavorService.getInstance(this).flavor.uniqueId == WEST_CMAKE_FLAVOR_ID
