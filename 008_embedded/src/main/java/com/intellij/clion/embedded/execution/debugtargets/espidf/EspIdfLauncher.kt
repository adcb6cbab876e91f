package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import kotlin.time.Duration.Companion.minutes

private val MONITOR_START_TIMEOUT = 2.minutes
private const val MONITOR_SIGNATURE = "--- esp-idf-monitor"
private const val ESP_IDF_TERMINAL_EXIT_CHAR = 29

/**
 * Host OS decides the suffix; with no environment the current OS is used, giving ".exe" on Windows
 * only.
 */
fun executableExtension(environment: CPPEnvironment?): String =
	if ((environment?.hostMachine?.os ?: OS.CURRENT) == OS.Windows) ".exe" else ""
