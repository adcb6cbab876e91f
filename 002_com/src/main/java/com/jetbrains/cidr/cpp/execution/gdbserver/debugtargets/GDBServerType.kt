/*
 * Picks a GDBServerType from the lowercase short name that shortLowercaseName gives for the
 * executable path. OpenOCD is split by whether any argument mentions esp32, and a name that
 * matches nothing gives UNKNOWN.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.GeneralCommandLine
import org.jetbrains.annotations.VisibleForTesting

enum class GDBServerType {
  UNKNOWN,
  NATIVE_GDBSERVER,
  SEGGER,
  OpenOCD,
  QEMU,
  PyOCD,
  PE_MICRO,
  ESP32_OPENOCD,
  STUTIL,
  STM_GDBSERVER,
  LAUTERBACH_TRACE32,
  NXP_LINKSERVER,
  SSH,
  PLINK;

  companion object {
    @VisibleForTesting
    fun detect(cmdLine: GeneralCommandLine): GDBServerType {
      val exePath = cmdLine.exePath
      val exeShortName = shortLowercaseName(exePath);
      // The first branch that matches wins, so order matters: "jlinkgdbserver" gives SEGGER, and
      // "xpack-openocd" with an "esp32.cfg" argument gives ESP32_OPENOCD.
      return when {
        exeShortName.startsWith("jlink") -> SEGGER
        exeShortName.contains("openocd") -> {
          val espSetup = cmdLine.parametersList.parameters.any { it.lowercase().contains("esp32") }
          when (espSetup) {
            true -> ESP32_OPENOCD
            else -> OpenOCD
          }
        }
        exeShortName.contains("qemu") -> QEMU
        exeShortName.startsWith("st-util") -> STUTIL
        exeShortName.startsWith("st-link_gdbserver") -> STM_GDBSERVER
        exeShortName.startsWith("t32") -> LAUTERBACH_TRACE32
        // Equality, not a prefix test, so "gdbserver-arm" gives UNKNOWN while
        // "pegdbserver_console" reaches the PE_MICRO branch.
        exeShortName == "gdbserver" -> NATIVE_GDBSERVER
        exeShortName.startsWith("pegdbserver") -> PE_MICRO
        exeShortName == "pyocd" -> PyOCD
        exeShortName == "plink" -> PLINK
        exeShortName == "ssh" -> SSH
        exeShortName == "linkserver" -> NXP_LINKSERVER
        else -> UNKNOWN
      }
    }
  }
}
