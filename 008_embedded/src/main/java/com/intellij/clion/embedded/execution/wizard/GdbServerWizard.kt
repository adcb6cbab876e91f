/*
 * Builds a two-step dialog that creates a custom GDB server run configuration. The constructor
 * makes one fresh configuration and hands it to both steps, which fill it from the wizard state
 * obtained from GdbWizardState. The last step commits it, calling verifyName first.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.clion.embedded.execution.custom.CustomGdbServerConfigurationType
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.CommitStepException
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project

class GdbServerWizard(
    project: Project
) : AbstractWizard<Step>(EmbeddedBundle.message("dialog.title.configure.gdb.server"), project) {
    val state = GdbWizardState.getState()

    /**
     * Each assignment refreshes the wizard buttons, so steps that change this flag update the
     * Finish button right away.
     */
    var finishEnabled = false
      set(value) {
        field = value
        updateWizardButtons()
      }

    override fun canFinish(): Boolean {
      // Finish is offered only when the flag is set and the last step is showing.
      return finishEnabled && isLastStep
    }

    override fun getHelpId() = "embedded.gdbserver.wizard"

    init {
      // The configuration starts with an empty name, so setUniqueNameIfNeeded gives it a unique
      // name before the steps see it.
      val cfg = RunManager.getInstance(project).createConfiguration("", CustomGdbServerConfigurationType::class.java)
      RunManager.getInstance(project).setUniqueNameIfNeeded(cfg)

      addStep(CommonStep(this, cfg))
      addStep(GdbServersStep(this, cfg))

      // Both steps are added before super.init(), so the wizard starts with both of them
      // registered.
      super.init()

      EmbeddedUsagesCollector.logWizardStart(project)

      // Set after init, so the setter's button refresh runs on the built dialog.
      finishEnabled = true
    }

    fun verifyName() {
      val name = state.configurationName
      // Checks the name held in the wizard state, not the configuration's own name; a match throws
      // CommitStepException and stops the commit.
      val conf = RunManager.getInstance(project).findConfigurationByName(name)
      if (conf != null) {
        throw CommitStepException(EmbeddedBundle.message("run.configuration.name.is.taken", name))
      }
    }
  }
