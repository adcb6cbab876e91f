package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

/**
 * Writes the edited register's value to the target on the debugger's command thread, then reads it back (a register
 * may not keep what was written), and logs the write.
 */
internal class SvdValueCellEditorRegisterWriter(
  private val register: SvdRegister,
  private val editor: SvdValueCellEditor,
  private val svdValue: SvdValue<*>,
) : (DebuggerDriver) -> Unit {
  override fun invoke(driver: DebuggerDriver) {
    val written = register.value
    register.isWritePending = true
    var success = false
    try {
      driver.writeMemory(register.address, register.toBytes())
      success = true
      val hunk = driver.dumpMemory(register.addressRange).singleOrNull()
      if (hunk != null && register.addressRange in hunk.range) register.updateFromMemory(hunk)
    }
    catch (e: ExecutionException) {
      register.readFailed()
    }
    finally {
      register.isWritePending = false
      PeripheralViewUsagesCollector.PERIPHERAL_VIEW_VALUE_WRITTEN.log(
        editor.myDebugProcess.project, register.value != written, success,
        if (svdValue is SvdField) PeripheralViewUsagesCollector.PeripheralViewWriteValueType.FIELD
        else PeripheralViewUsagesCollector.PeripheralViewWriteValueType.REGISTER)
      javax.swing.SwingUtilities.invokeLater { editor.myTable.root.treeTableModel.notifyValuesChanged() }
    }
  }
}
