/*
 * Big-endian variant of the register watch that inherits sampling and range checks and changes
 * only the producer it reports and how it decodes bytes.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.debugger.peripheralview.SvdRegisterBigEndian
import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk
import com.jetbrains.cidr.execution.debugger.memory.Address

class LiveWatchesRegisterBigEndian(
    expression: String, address: Address, size: Int,
    description: String, format: LiveWatchesFormat, liveWatchesTreeTable: LiveWatchesTreeTable
) : LiveWatchesRegister(expression, address, size, description, format, liveWatchesTreeTable) {

    /**
     * Returns a RegisterBigEndian producer so the big-endian byte order is kept when this item is
     * handed to LiveWatchesService.
     */
    override fun liveExpression(): LiveWatchesService.LiveItemProducer =
        LiveWatchesService.RegisterBigEndian(
            expression, this.address.toStringNoZeroPad(), description, size,
            format
        )

    /**
     * Reads size bytes from offset 0 with the most significant byte first.
     */
    override fun readValue(hunk: LLMemoryHunk): Long =
        SvdRegisterBigEndian.readBigEndianValue(hunk, 0, size)
}
