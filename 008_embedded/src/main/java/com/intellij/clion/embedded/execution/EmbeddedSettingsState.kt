package com.intellij.clion.embedded.execution

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

/** The embedded tools' settings of the application: where OpenOCD is. */
@Service
@State(name = "EmbeddedSettings", storages = [Storage("embedded.xml")])
class EmbeddedSettingsState : PersistentStateComponent<EmbeddedSettingsState> {
  /** The OpenOCD executable; empty until set or detected by the settings page. */
  @JvmField
  var openOcdLocation: String = ""

  override fun getState(): EmbeddedSettingsState = this

  override fun loadState(state: EmbeddedSettingsState) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    @JvmStatic
    fun getInstance(): EmbeddedSettingsState = service()
  }
}
