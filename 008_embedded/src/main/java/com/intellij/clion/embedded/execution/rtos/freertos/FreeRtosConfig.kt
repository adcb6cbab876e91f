/*
 * Nine boolean flags for a FreeRTOS setup, each false by default, held in a serializable data
 * class.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import kotlinx.serialization.Serializable

/**
 * Since every property has a default, decoding input that omits a flag gives false instead of
 * failing.
 */
@Serializable
data class FreeRtosConfig(
    val useTraceFacility: Boolean = false,
    val generateRuntimeStats: Boolean = false,
    val queueRegistryEnabled: Boolean = false,
    val heapInfoAvailable: Boolean = false,
    val useMutexes: Boolean = false,
    val recordStackHighAddress: Boolean = false,
    val useTimers: Boolean = false,
    val isPosix: Boolean = false,
    val isSmp: Boolean = false,
)
