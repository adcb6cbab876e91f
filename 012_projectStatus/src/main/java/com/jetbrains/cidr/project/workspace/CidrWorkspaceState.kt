package com.jetbrains.cidr.project.workspace

/**
 * State of a registered workspace: its model not loaded yet, being loaded, or loaded.
 */
enum class CidrWorkspaceState {
  NotLoaded,
  Loading,
  Loaded;

  /** Whether the workspace's first load has started (it is loading or loaded). */
  val passedInitializationState: Boolean get() = this != NotLoaded

  /** Whether the workspace's model is loaded. */
  val isReady: Boolean get() = this == Loaded
}
