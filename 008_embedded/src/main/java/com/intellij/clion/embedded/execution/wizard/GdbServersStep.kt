/*
 * Final wizard step that shows the selected probe's settings panel and, on Finish, turns the
 * wizard state into a saved and selected run configuration. _init resolves the GdbServer from the
 * chosen debug probe and embeds its DialogPanel. On Finish, _commit copies the panel's values into
 * the state, checks the name and builds the configuration fields from the state and the GdbServer.
 * It then registers the configuration and logs success.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.clion.embedded.execution.custom.CustomGdbServerRunConfiguration
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.JComponent
import kotlin.random.Random
import kotlin.random.nextInt

class GdbServersStep(
    val wizard: GdbServerWizard,
    private val cfg: RunnerAndConfigurationSettings
) : StepAdapter() {
    private var dialogPanel: DialogPanel? = null
    private val component = BorderLayoutPanel()
    /**
     * Assigned in _init, which runs before any commit of this step.
     */
    private lateinit var gdbServer: GdbServer

    override fun _commit(finishChosen: Boolean) {
        // Writes the panel's bound fields into the state, so everything below reads the values
        // just entered.
        dialogPanel?.apply()
        if (finishChosen) {
            // Runs before any configuration field is changed, so a taken name aborts Finish and
            // leaves the configuration unchanged.
            wizard.verifyName()

            val embedCfg = cfg.configuration as CustomGdbServerRunConfiguration
            // Fall back to a random port when none (or no valid number) is given
            val port = wizard.state.remotePort?.toIntOrNull() ?: Random.nextInt(PORT_RANGE)

            embedCfg.name = wizard.state.configurationName
            // The port goes into both the remote string and the server arguments, e.g. remotePort
            // "3333" gives "tcp::3333".
            embedCfg.gdbRemoteString = "tcp::$port"

            embedCfg.serverExecutable = gdbServer.getGdbserverExe(wizard.state)
            embedCfg.programParameters = gdbServer.generateConnectionString(wizard.state, port)

            embedCfg.downloadType = wizard.state.downloadType
            embedCfg.resetCommand = gdbServer.resetCommand

            // Adding a configuration and changing the selection are done inside a write action.
            ApplicationManager.getApplication().runWriteAction(Runnable {
                RunManager.getInstance(wizard.project).run {
                    addConfiguration(cfg)
                    selectedConfiguration = cfg
                }
            })

            EmbeddedUsagesCollector.logWizardSuccess(wizard.project, gdbServer.type)
        }

        // Runs whether or not Finish was chosen, so the next _init builds a fresh panel instead of
        // stacking a second one.
        component.removeAll()
        dialogPanel = null
    }

    override fun getComponent(): JComponent = component

    private var preferredFocusedComponent: JComponent? = null

    override fun getPreferredFocusedComponent(): JComponent? = preferredFocusedComponent

    override fun _init() {
        super._init()

        // The probe id stored in the state decides which server's panel, executable and reset
        // command are used.
        gdbServer = GdbServer.byId(wizard.state.debugProbe)

        wizard.finishEnabled = true

        dialogPanel = gdbServer.getDialogPanel(wizard).also {
            component.addToCenter(it)

            val trees = ComponentUtil.findComponentsOfType(it, Tree::class.java)
            // Focus goes to the first tree in the panel, or nowhere if the panel has none.
            preferredFocusedComponent = trees.getOrNull(0)
        }
    }
}
