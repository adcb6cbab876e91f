package com.intellij.clion.embedded.iar

import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind

/** IAR's C/C++ compilers (iccarm, iccrx, iccriscv...), recognized by their executables' names. */
object IarCompilerKind : OCCompilerKind {
  override val name: String = "IAR"

  /** Switches that take a value and only name outputs or diagnostics, not how the code reads. */
  private val SKIPPED_WITH_VALUE = setOf("-o", "--dependencies", "--diag_error", "--diag_remark", "--diag_suppress",
                                        "--diag_warning", "--diagnostics_tables", "-l", "-lA", "-lB", "-lC", "-lD", "-lN")

  /** Switches alone that only change the compiler's output. */
  private val SKIPPED = setOf("--silent", "--no_wrap_diagnostics", "--warnings_are_errors", "--remarks")

  /** The switches without those of outputs and diagnostics (an attached value, `-oFILE`, goes with its switch). */
  fun skipLanguageNotRelatedSwitches(switches: List<String>): List<String> {
    val result = ArrayList<String>()
    var skipValue = false
    for (switch in switches) {
      when {
        skipValue -> skipValue = false
        switch in SKIPPED_WITH_VALUE -> skipValue = true
        switch in SKIPPED || switch.startsWith("-o") || switch.startsWith("--dependencies=") -> {}
        else -> result.add(switch)
      }
    }
    return result
  }
}

/** IAR's compilers whose C++ is Embedded C++ (iccavr, icc8051, icc430, iccstm8...). */
object IarEmbeddedCPPCompilerKind : OCCompilerKind {
  override val name: String = "IAR Embedded C++"
}
