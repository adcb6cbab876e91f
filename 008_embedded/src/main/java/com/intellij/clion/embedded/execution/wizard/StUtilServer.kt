/*
 * Describes the st-util GDB server for the wizard: a settings panel offering speed and reset
 * choices, and a builder that turns the chosen options into st-util command-line arguments.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel

class StUtilServer : GdbServer(GdbServerType.STUTIL) {
  override val displayName: String get() = EmbeddedBundle.message("stutil.displayname")

  override val defaultServerExecutableName: String get() =
    if (SystemInfo.isWindows) "st-util.exe" else "st-util"

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.st.util.gdb.server")) {}

      separator()

      // The default 1800 is one of the listed choices; AUTO is not a number, so it adds no
      // frequency flag later.
      speedRow(wizard, "1800", *arrayOf(
        "AUTO", "5", "15", "25", "50", "100", "125", "240", "480", "950", "1200", "1800", "4000", "8000", "16000", "24000"
      ))

      resetStrategyRow(wizard, *arrayOf(ResetStrategy.DEFAULT, ResetStrategy.ATTACH, ResetStrategy.UNDER_RESET))
    }
  }

  /**
   * Builds the st-util arguments: the GDB port, the frequency in kHz when it is a number,
   * and the reset mode for the attach and under-reset strategies.
   */
  override fun generateConnectionString(state: GdbWizardOptions, port: Int): String {
    var arguments = "-p $port"
    // For example, port 3333 with frequency 1800 gives "-p 3333 --freq=1800k"; a null, AUTO or
    // negative value leaves the flag out.
    if (state.frequency?.toUIntOrNull() != null) arguments += " --freq=${state.frequency}k"

    // The default strategy, or any other value, adds no reset flag.
    when (state.resetStrategy) {
      ResetStrategy.ATTACH -> arguments += " --no-reset"
      ResetStrategy.UNDER_RESET -> arguments += " --connect-under-reset"
      else -> {}
    }

    return arguments
  }
}
