/*
 * Samples a memory-mapped register for the live watches view by dumping its bytes in a suspended
 * debugger command and decoding them as a little-endian value. The inclusive address range is
 * computed once at construction. doSample posts the dump and reports either a new sample or a
 * sampling error when the future completes. readValue is open so a subclass can change the byte
 * order.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.clion.embedded.debugger.peripheralview.SvdRegister
import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrEvaluator
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.cidr.execution.debugger.memory.AddressRange
import javax.swing.Icon

/**
 * Each instance takes a fresh id by incrementing the tree table's shared expressionId counter
 * during construction.
 */
open class LiveWatchesRegister(
  override val expression: String, val address: Address, override val size: Int,
  description: String, format: LiveWatchesFormat, liveWatchesTreeTable: LiveWatchesTreeTable
) : LiveWatchesItem(liveWatchesTreeTable.expressionId.incrementAndGet(), format, description, liveWatchesTreeTable) {

  override val icon: Icon = ClionEmbeddedCoreIcons.CustomGdbRunConfiguration

  // Inclusive range covering all bytes of the register
  private val addressRange: AddressRange = AddressRange(address, address + size - 1)

  /**
   * The address is passed as text without zero padding.
   */
  override fun liveExpression(): LiveWatchesService.LiveItemProducer =
    LiveWatchesService.Register(
      expression, address.toStringNoZeroPad(), description, size, format
    )

  override fun doSample(debugProcess: LiveWatchesSubProcess, evaluator: CidrEvaluator) {
    // The dump runs only while the target is suspended, and its result arrives asynchronously in
    // whenComplete below.
    val future = debugProcess.postCommand(CidrDebugProcess.SuspendedDebuggerCommand { driver: DebuggerDriver ->
      driver.dumpMemory(
        addressRange
      )
    })
    future.whenComplete { hunks, exception ->
      if (exception != null) {
        samplingError(exception.localizedMessage)
      }
      else {
        // singleOrNull gives null for a null, empty or multi-hunk result, so anything but exactly
        // one hunk is reported as an error.
        val hunk = hunks?.singleOrNull()
        if (hunk == null) {
          thisLogger().debug("Address range $addressRange was not read")
          samplingError(EmbeddedBundle.message("label.type.error"))
        }
        else if (hunk.range.contains(addressRange)) {
          newSample(readValue(hunk))
        }
        else {
          thisLogger().debug("Address range $addressRange was read inconsistently")
          samplingError(EmbeddedBundle.message("label.type.error"))
        }
      }
    }
  }

  /**
   * Decodes size bytes from the start of the hunk, least significant byte first.
   */
  open fun readValue(hunk: LLMemoryHunk): Long =
    SvdRegister.readLittleEndianValue(hunk, 0, size)

}
