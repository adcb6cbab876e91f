package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnAction

/**
 * Provides CMake project actions to start/stop workspace reload, clean build directories, and clear CMake cache.
 */
interface CMakeProjectActionsProvider {
  val reloadAction: AnAction

  val stopReloadAction: AnAction

  /**
   * Cleans build directories before reloading, whereas clearCacheAndReloadAction clears the CMake
   * cache instead.
   */
  val cleanBuildDirsAndReloadAction: AnAction

  val clearCacheAndReloadAction: AnAction
}
