package com.intellij.clion.embedded.execution.debugtargets.espidf

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Character code 29 is the byte sent for Ctrl+] which ends the monitor session.
 */
private const val ESP_IDF_TERMINAL_EXIT_CHAR = 29 // Ctrl+]
internal val MONITOR_START_TIMEOUT: Duration = 2.toDuration(DurationUnit.MINUTES)
private const val MONITOR_SIGNATURE = "--- esp-idf-monitor"
