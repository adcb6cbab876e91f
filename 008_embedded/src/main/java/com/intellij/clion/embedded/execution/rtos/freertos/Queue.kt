/*
 * Holds a snapshot of a FreeRTOS queue: its buffer pointers, fill levels and the tasks waiting to
 * receive or send. The file-level serializer lets the Address fields be stored as longs. A derived
 * byte size, a debug string and a CSV row are all built from the constructor values, and the CSV
 * row matches columnNames column for column.
 */
@file:UseSerializers(AddressAsLongSerializer::class)

package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.UseSerializers
import java.io.PrintWriter

/**
 * The data list is marked transient, so it needs its default and comes back empty after decoding.
 */
@Serializable
data class Queue(
    val name: String,
    val type: String? = null,
    val address: Address,
    val head: Address,
    val tail: Address,
    val writeTo: Address,
    val readFrom: Address,
    val currentLength: Long = 0,
    val maxLength: Long = 0,
    val dataItemSize: Int = 0,
    val rxWaitingTasks: Pair<Address, List<Address>>,
    val txWaitingTasks: Pair<Address, List<Address>>,
    @Transient
    val data: MutableList<QueueData> = mutableListOf()
) {
    /**
     * Is 0 unless both values are positive; for example, 3 items of 4 bytes give 12.
     */
    val dataSize = if (currentLength > 0 && dataItemSize > 0) { currentLength * dataItemSize } else { 0L }

    override fun toString(): String {
        return "Queue(" +
                "name=$name, " +
                "type=$type, " +
                "address=$address, " +
                "head=$head, " +
                "tail=$tail, " +
                "writeTo=$writeTo, " +
                "readFrom=$readFrom, " +
                "currentLength=$currentLength, " +
                "maxLength=$maxLength, " +
                "dataItemSize=$dataItemSize, " +
                "rxWaitingTasks=$rxWaitingTasks, " +
                "txWaitingTasks=$txWaitingTasks, " +
                "data=$data" +
                ")"
    }

    fun exportCsv(writer: PrintWriter) {
        // This local array hides the data property, and its index order must match columnNames.
        val data = Array(12) { "" }
        data[0] = name
        // A null type is written as the text "null".
        data[1] = type.toString()
        data[2] = address.to32BitString()
        data[3] = currentLength.toString()
        data[4] = maxLength.toString()
        data[5] = dataItemSize.toString()
        // Only the number of waiting tasks is written; the first address of each pair is dropped.
        data[6] = rxWaitingTasks.second.size.toString()
        data[7] = txWaitingTasks.second.size.toString()
        data[8] = head.to32BitString()
        data[9] = tail.to32BitString()
        data[10] = writeTo.to32BitString()
        data[11] = readFrom.to32BitString()
        writer.writeCsv(data)
    }

    companion object {
        val columnNames: Array<String> = arrayOf(
            "Name", "Type", "Address", "Curr len", "Max len", "Item size", "RX", "TX", "Head", "Tail", "WriteTo", "ReadFrom"
        )
    }
}
