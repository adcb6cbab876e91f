package com.jetbrains.cidr.project.workspace

/**
 * State of a registered workspace: its model not loaded yet, being loaded, or loaded.
 */
enum class CidrWorkspaceState {
  NotLoaded,
  Loading,
  Loaded,
}
