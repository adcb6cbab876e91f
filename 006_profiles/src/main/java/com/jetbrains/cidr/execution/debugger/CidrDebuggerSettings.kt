package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/** The C/C++ debugger's settings of the application. */
@Service(Service.Level.APP)
@State(name = "CidrDebuggerSettings", storages = [Storage("cidr.debugger.xml")])
class CidrDebuggerSettings : PersistentStateComponent<CidrDebuggerSettings.SettingsState> {
  class SettingsState {
    /** Whether containers of the standard library are shown through their renderers (pretty printers). */
    var isStlRenderersEnabled: Boolean = true
  }

  private var state = SettingsState()

  var isStlRenderersEnabled: Boolean
    get() = state.isStlRenderersEnabled
    set(value) {
      state.isStlRenderersEnabled = value
    }

  override fun getState(): SettingsState = state

  override fun loadState(state: SettingsState) {
    this.state = state
  }

  companion object {
    @JvmStatic
    fun getInstance(): CidrDebuggerSettings = service()
  }
}
