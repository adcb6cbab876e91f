/*
 * Builds and binds the settings form for a core dump debug configuration: a debugger selector,
 * three path fields with file or folder browsers, and a path-mapping table. createEditor must run
 * before the other methods because it assigns every lateinit field; calling resetEditorFrom or
 * applyEditorTo first would throw UninitializedPropertyAccessException. resetEditorFrom copies the
 * configuration's debugger data and params into the widgets. applyEditorTo reads them back and
 * replaces params with a new object. A listener on the debugger combo keeps the symbol file
 * field's hint in step with the chosen debugger.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.AddEditRemovePanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle.message
import com.jetbrains.cidr.cpp.execution.remote.DebuggersComboBoxWithModel
import com.jetbrains.cidr.cpp.execution.remote.createPathMappingsComponent
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping

import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.JComponent
import javax.swing.JPanel

class CidrCoreDumpRunConfigurationEditor : SettingsEditor<CidrCoreDumpRunConfiguration>() {
    private lateinit var debuggersComboBox: DebuggersComboBoxWithModel
    private lateinit var coreDump: TextFieldWithBrowseButton
    private lateinit var symbolFile: TextFieldWithBrowseButton
    private lateinit var sysroot: TextFieldWithBrowseButton
    private lateinit var pathMappingsTable: AddEditRemovePanel<CidrRemotePathMapping>

    override fun resetEditorFrom(s: CidrCoreDumpRunConfiguration) {
        debuggersComboBox.resetModel(s.debuggerData)
        coreDump.text = s.params.coreDump
        symbolFile.text = s.params.symbolFile
        sysroot.text = s.params.sysroot
        pathMappingsTable.data = s.params.pathMappings
    }

    override fun applyEditorTo(s: CidrCoreDumpRunConfiguration) {
        s.debuggerData = debuggersComboBox.selectedDebugger
        // Params are replaced as a whole rather than edited field by field. The arguments are
        // positional, so their order must stay in step with the CidrCoreDumpDebugParameters
        // constructor.
        s.params = CidrCoreDumpDebugParameters(
            coreDump.text,
            symbolFile.text,
            sysroot.text,
            pathMappingsTable.data
        )
    }

    override fun createEditor(): JComponent {
        val panel = JPanel(GridBagLayout())
        // Column 0 holds labels, with a 10 px right gap and a 4 px bottom gap. Column 1 gets
        // weightx 1.0, so the fields take all the extra width. Each row below starts with
        // nextLine().next() for the label and then next() for the field.
        val g = GridBag()
            .setDefaultFill(GridBagConstraints.BOTH)
            .setDefaultAnchor(GridBagConstraints.CENTER)
            .setDefaultWeightX(1, 1.0)
            .setDefaultInsets(0, JBUI.insets(0, 0, 4, 10))
            .setDefaultInsets(1, JBUI.insetsBottom(4))

        debuggersComboBox = DebuggersComboBoxWithModel(null, false)
        // The extra 12 px bottom inset on both cells sets the debugger row apart from the path
        // rows.
        panel.add(JBLabel(message("remote.debuggers.combobox.debugger")), g.nextLine().next().insetBottom(12))
        panel.add(debuggersComboBox.component, g.next().insetBottom(12))

        panel.add(JBLabel(message("coredump.coredump")), g.nextLine().next())
        coreDump = TextFieldWithBrowseButton()
        coreDump.addBrowseFolderListener(
            null,
            FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
                .withTitle(message("coredump.coredump.select"))
        )
        // coverLine makes the field span the rest of the row.
        panel.add(coreDump, g.next().coverLine())

        panel.add(JBLabel(message("coredump.symbolFile")), g.nextLine().next())
        symbolFile = TextFieldWithBrowseButton()
        symbolFile.addBrowseFolderListener(
            null,
            FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
                .withTitle(message("coredump.symbolFile.select"))
        )
        // Sets the hint once for the initial selection; the listener on the next line refreshes it
        // on every later selection change.
        updateSymbolFileFieldEmptyText()
        debuggersComboBox.combo.addActionListener { updateSymbolFileFieldEmptyText() }

        panel.add(symbolFile, g.next().coverLine())

        panel.add(JBLabel(message("coredump.sysroot")), g.nextLine().next())
        sysroot = TextFieldWithBrowseButton()
        sysroot.addBrowseFolderListener(
            null,
            FileChooserDescriptorFactory.createSingleFolderDescriptor().withTitle(message("coredump.sysroot.select"))
        )
        panel.add(sysroot, g.next().coverLine())

        // The label spans the whole row, and the table sits on its own full-width line below it.
        panel.add(JBLabel(message("gdbRemote.pathMappings")), g.nextLine().next().coverLine().insetTop(4))
        val tooltip = message("gdbRemote.pathMappings.build")
        pathMappingsTable = createPathMappingsComponent(tooltip)
        panel.add(pathMappingsTable, g.nextLine().coverLine().insetBottom(12))

        return panel
    }

    /**
     * Shows the hint only when the selected debugger is LLDB and clears it otherwise. The cast
     * assumes the browse field's inner text field is a JBTextField.
     */
    private fun updateSymbolFileFieldEmptyText() {
        val data = debuggersComboBox.selectedDebugger
        if (data.isLLDB) {
            (symbolFile.textField as JBTextField).emptyText.text =
                message("coredump.symbolFile.emptyText")
        } else {
            (symbolFile.textField as JBTextField).emptyText.text = ""
        }
    }
}
