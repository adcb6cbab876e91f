package com.intellij.clion.embedded.execution.wizard

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/** The wizard's last choices (probe, locations, speed, device...), kept between runs of the wizard. */
@Service
@State(name = "GdbServerWizard", storages = [Storage("gdbServerWizard.xml")])
class GdbWizardState : SimplePersistentStateComponent<GdbWizardOptions>(GdbWizardOptions()) {
  companion object {
    fun getState(): GdbWizardOptions = service<GdbWizardState>().state
  }
}
