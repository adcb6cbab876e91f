package com.intellij.clion.embedded.execution.rtos

/**
 * The RTOS the debugger's scripts read; [pyPackageName] is the script package imported for it (AUTO imports them all).
 */
enum class RtosType(private val displayName: String, val pyPackageName: String) {
  AUTO("Auto", ""),
  FREERTOS("FreeRTOS", "freertos"),
  ZEPHYR("Zephyr", "zephyr");

  override fun toString(): String = displayName
}
