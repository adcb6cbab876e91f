/*
 * Defines the base for one kind of GDB server in the wizard: it builds the connection string from
 * the wizard options, supplies that server's settings panel and finds the server executable.
 * Shared panel helpers build rows bound to wizard.state, so the user's choices are written back
 * into GdbWizardOptions when the panel applies. gatherData checks the options before the wizard
 * step commits. The protected helpers let subclasses run a server executable, check the reported
 * device tree and read the selected device, failing with CommitStepException so the wizard can
 * show the message. The companion holds one shared instance per server, keyed by id, and falls
 * back to JLinkServer.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.ButtonsGroup
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.cidr.execution.CidrRunProcessUtil

import java.io.File

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

import org.jetbrains.annotations.Nls

/**
 * A template of connection options.
 */
abstract class GdbServer(val type: GdbServerType) {
    /**
     * This is the name of the type. It is the key both in the companion registry and in
     * state.gdbserverLocations, so a change to it changes both lookups.
     */
    val id get() = type.name

    @get:Nls
    abstract val displayName: String

    @Throws(CommitStepException::class)
    abstract fun generateConnectionString(state: GdbWizardOptions, port: Int): String

    abstract fun getDialogPanel(wizard: GdbServerWizard): DialogPanel

    abstract val defaultServerExecutableName: String

    /**
     * The default searches PATH for defaultServerExecutableName and returns null when the file is
     * not found.
     */
    open fun findDefaultLocation(): String? = findPathLocation(defaultServerExecutableName)

    open val resetCommand = "monitor reset"

    /**
     * Looks up the path stored for this server's id and gives an empty string when none is stored.
     */
    fun getGdbserverLocation(state: GdbWizardOptions) = state.gdbserverLocations[id] ?: ""

    /**
     * Open so a subclass can derive the executable differently; by default it is the stored
     * location.
     */
    open fun getGdbserverExe(state: GdbWizardOptions): String = getGdbserverLocation(state)

    /**
     * The SWD/JTAG choice is bound to state.interfaceType, so the selected button is loaded from
     * the state and stored back into it.
     */
    fun Panel.interfacesRow(wizard: GdbServerWizard): ButtonsGroup =
        buttonsGroup {
            row(EmbeddedBundle.message("label.transport.interface")) {
                radioButton(EmbeddedBundle.message("radio.swd"), GdbWizardOptions.Companion.TransportInterface.SWD)
                radioButton(EmbeddedBundle.message("radio.jtag"), GdbWizardOptions.Companion.TransportInterface.JTAG)
            }
        }.bind(wizard.state::interfaceType)

    /**
     * The model starts on defaultSpeed, but the binding loads state.frequency when the panel
     * resets and stores the chosen item on apply.
     */
    fun Panel.speedRow(
        wizard: GdbServerWizard,
        defaultSpeed: String,
        vararg speedVariants: String,
    ): Row =
        row(EmbeddedBundle.message("label.initial.speed")) {
            comboBox(CollectionComboBoxModel(speedVariants.toMutableList(), defaultSpeed))
                .bindItem(wizard.state::frequency.toMutableProperty())
            label(EmbeddedBundle.message("label.khz"))
        }

    /**
     * The variants limit which strategies this server offers. A nullable property is used because
     * the combo box's selection can be null.
     */
    fun Panel.resetStrategyRow(wizard: GdbServerWizard, vararg variants: ResetStrategy) {
        row(EmbeddedBundle.message("label.reset.strategy")) {
            comboBox(variants.toList(), resetStrategyRenderer)
                .bindItem(wizard.state::resetStrategy.toNullableProperty())
        }
    }

    /**
     * By default this only checks that the stored location is an executable file. The exception
     * keeps the wizard on the current step.
     */
    @Throws(CommitStepException::class)
    open fun gatherData(project: Project, state: GdbWizardOptions) {
        if (!File(getGdbserverLocation(state)).canExecute()) {
            throw CommitStepException(EmbeddedBundle.message("wrong.gdb.server.location"))
        }
    }

    protected fun Panel.devicesListRows(wizard: GdbServerWizard) {
        row {
            label(EmbeddedBundle.message("label.device"))
        }
        row {
            // The tree shows the device tree held in the wizard state, with its root hidden.
            val tree = Tree(wizard.state.devicesTree as TreeNode).apply {
                isRootVisible = false
                visibleRowCount = 6
                // Finish is enabled only while the new lead selection ends at a device node.
                // Selecting a group node disables it.
                addTreeSelectionListener { evt ->
                    wizard.finishEnabled = selectedDevice(evt.newLeadSelectionPath) != null
                }
                cellRenderer = DeviceTreeRenderer()
                // Speed search matches the user objects along the whole path, joined with spaces,
                // so a device row also matches the text of its parent groups.
                TreeSpeedSearch.installOn(this, true) {
                    it.path.filterIsInstance<DefaultMutableTreeNode>().map { node -> node.userObject }.joinToString(" ")
                }
                // Finish is disabled first. Setting selectionPath below fires the listener, which
                // enables it again only if a matching device is found.
                wizard.finishEnabled = false
                // Restores the earlier choice: the first path whose device's mcuName equals
                // selectedDeviceName. If none matches, the selection is null and Finish stays
                // disabled.
                selectionPath = TreeUtil.treePathTraverser(this).firstOrNull { path ->
                    selectedDevice(path)?.mcuName == wizard.state.selectedDeviceName
                }
                scrollPathToVisible(selectionPath)
                // Registered on the enclosing panel. On apply it stores the device at the lead
                // selection, which is null if a group or nothing is selected.
                this@devicesListRows.onApply {
                    wizard.state.selectedDevice = selectedDevice(leadSelectionPath)
                }
            }
            // The tree fills a scroll pane in a resizable column, and the row grows vertically
            // with the dialog.
            scrollCell(tree).align(Align.FILL).resizableColumn()
        }.resizableRow()
    }

    /**
     * Gathers process output validates existence of report errors and throws CommitStepException if process ended up with exception.
     *
     * @param ignoreStderr true if errors to stderr should be ignored false otherwise.
     * @param command The command to execute.
     * @return the report data.
     */
    @Throws(CommitStepException::class)
    protected fun gatherProcessOutput(ignoreStderr: Boolean, vararg command: String): ProcessOutput {
        val cmd = GeneralCommandLine(*command)
        try {
            val processHandler = CapturingProcessHandler(cmd)
            val output =
                CidrRunProcessUtil.runWithProgress(processHandler, 10000)
            // The output is accepted only if there was no timeout and stderr is empty or ignored.
            // A timeout fails even when ignoreStderr is true.
            if (!output.isTimeout) {
                val stderr = output.stderr
                if (stderr.isEmpty() || ignoreStderr) {
                    return output
                }
            }
            throw CommitStepException(EmbeddedBundle.message("gdbserver.app.cannot.report.supported.devices", command[0]))
        }
        catch (e: ExecutionException) {
            logger<GdbServer>().warn(e.message)
            throw CommitStepException(
                EmbeddedBundle.message(
                    "gdb.servers.wizard.exception.occurred.while.executable.invoke",
                    command[0],
                    e.localizedMessage.chunked(80).joinToString("\n")
                )
            )
        }
    }

    /**
     * Validates existence of connected devices data and throws CommitStepException if there's no information regarding connected devices.
     *
     * @param rootNode Tree elements to validate.
     * @return root element of tree with existing elements
     */
    @Throws(CommitStepException::class)
    protected fun validateNonEmptyTree(rootNode: DefaultMutableTreeNode): DefaultMutableTreeNode {
        // Only direct children are counted, so a root holding one empty group still passes.
        if (rootNode.childCount != 0) {
            return rootNode
        }
        throw CommitStepException(
            EmbeddedBundle.message("gdbserver.cannot.report.supported.devices")
        )
    }

    /**
     * Throws when apply stored no device, for example because a group node was left selected.
     */
    @Throws(CommitStepException::class)
    protected fun selectedDeviceKey(state: GdbWizardOptions): String =
        state.selectedDevice?.mcuKey ?: throw CommitStepException(
            EmbeddedBundle.message("target.device.is.not.selected")
        )

    /**
     * Returns null for a null path, for a node that is not a DefaultMutableTreeNode, and for a
     * node whose user object is not device data.
     */
    private fun selectedDevice(path: TreePath?): Device? =
        ((path?.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? DevicesTreeNodeData.DeviceData)?.device

    companion object {
        const val FREQ_AUTO = "AUTO"
        const val FREQ_ADAPTIVE = "ADAPTIVE"

        private val DEFAULT_GDBSERVER: GdbServer = JLinkServer()

        /**
         * Each server has a single shared instance, keyed by id. With duplicate ids, associateBy
         * keeps the later entry.
         */
        private val gdbServerMap = listOf(
            DEFAULT_GDBSERVER,
            Qemu(),
            PyOcdServer(),
            StUtilServer(),
            StLinkServer(),
            PeMicroServer()
        ).associateBy { it.id }

        val all: Collection<GdbServer> = gdbServerMap.values

        /**
         * A null or unknown id falls back to DEFAULT_GDBSERVER.
         */
        fun byId(id: String?): GdbServer = gdbServerMap.getOrDefault(id, DEFAULT_GDBSERVER)

        /**
         * Finds the location of a GDB server executable in PATH, for example "JLinkGDBServerCL.exe".
         */
        fun findPathLocation(defaultGdbServerName: String): String? =
            PathEnvironmentVariableUtil.findInPath(defaultGdbServerName)?.toString()
    }
}
