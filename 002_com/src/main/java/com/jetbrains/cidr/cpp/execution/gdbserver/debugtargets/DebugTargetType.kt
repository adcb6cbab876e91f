/*
 * Enumerates debug target kinds; Generic is the only constant not written in upper case.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

enum class DebugTargetType {
  UNKNOWN, SEGGER, Generic, ESP32, STM32, QEMU
}
