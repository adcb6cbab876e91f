/*
 * A before-run task for choosing a CMake target to build, registered under ID. Its settings live
 * in one state object: getState hands that object out as is, and loadState replaces it with a new
 * one.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.BeforeRunTask
import com.intellij.openapi.components.PersistentStateComponent
import org.jetbrains.annotations.TestOnly

class CMakeExplicitTargetBeforeRunTask : BeforeRunTask<CMakeExplicitTargetBeforeRunTask>(ID),
                                         PersistentStateComponent<CMakeExplicitTargetBeforeRunTaskState> {
  private var state = CMakeExplicitTargetBeforeRunTaskState()

  override fun getState(): CMakeExplicitTargetBeforeRunTaskState {
    return state
  }

  override fun loadState(state: CMakeExplicitTargetBeforeRunTaskState) {
    state.resetModificationCount()
    this.state = state
  }

  /**
   * This setter writes straight into the current state object, so a later loadState call swaps
   * that object out and the value is lost.
   */
  @TestOnly
  fun setExplicitTarget(target: String?) {
    state.explicitTargetName = target
  }
}
