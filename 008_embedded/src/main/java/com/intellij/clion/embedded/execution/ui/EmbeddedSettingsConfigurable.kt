package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/** The "Embedded Development" settings page over [EmbeddedSettingsUI]. */
class EmbeddedSettingsConfigurable : Configurable {
  private var ui: EmbeddedSettingsUI? = null

  override fun getDisplayName(): String = EmbeddedBundle.message("embedded.settings.display.name")

  override fun createComponent(): JComponent = (ui ?: EmbeddedSettingsUI().also { ui = it }).createPanel()

  override fun isModified(): Boolean = ui?.isModified() ?: false

  override fun apply() {
    ui?.run {
      validate()
      apply()
    }
  }

  override fun reset() {
    ui?.reset()
  }

  override fun disposeUIResources() {
    ui?.let { Disposer.dispose(it) }
    ui = null
  }
}
