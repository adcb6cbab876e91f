/*
 * Keeps one persistent "reloaded" flag per project, saved in the workspace file rather than in
 * shared project settings.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros

@State(name = "CMakeReloadState", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
@Service(PROJECT)
private class CMakeReloadState: SimplePersistentStateComponent<CMakeReloadState.State>(State()) {
  class State : BaseState() {
    /**
     * Defaults to false, so a project with no stored state reads as not reloaded.
     */
    var reloaded by property(false)
  }

  /**
   * Reads and writes go straight to the state object, so changes reach what gets persisted.
   */
  var reloaded: Boolean
    get() = state.reloaded
    set(value) {
      state.reloaded = value
    }
}
