package com.intellij.clion.embedded.execution.rtos.freertos

import kotlinx.serialization.Serializable

/** Whether a block of the FreeRTOS heap is free or allocated. */
@Serializable
enum class HeapBlockStatus { FREE, USED }
