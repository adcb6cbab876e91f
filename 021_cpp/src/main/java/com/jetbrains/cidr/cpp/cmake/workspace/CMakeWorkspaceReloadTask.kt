package com.jetbrains.cidr.cpp.cmake.workspace

/**
 * A reload the workspace is asked for: [force] generates every enabled profile again; [clearCache] first removes the
 * build directories' CMake cache and generated files; [explicit] when the user asked for it.
 */
data class CMakeWorkspaceReloadTask(val force: Boolean = false, val clearCache: Boolean = false, val explicit: Boolean = false) {
  fun withExplicit(explicit: Boolean) = copy(explicit = explicit)

  companion object {
    @JvmStatic
    fun force() = CMakeWorkspaceReloadTask(force = true, clearCache = false)

    @JvmStatic
    fun clearCache() = CMakeWorkspaceReloadTask(force = true, clearCache = true)
  }
}
