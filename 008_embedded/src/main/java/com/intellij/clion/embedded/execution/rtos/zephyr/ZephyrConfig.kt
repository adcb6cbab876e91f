/*
 * Serializable Zephyr settings with two boolean flags, both false unless set.
 */
package com.intellij.clion.embedded.execution.rtos.zephyr

import kotlinx.serialization.Serializable

@Serializable
data class ZephyrConfig(
  val configThreadMonitor: Boolean = false,
  val configThreadName: Boolean = false,
)
