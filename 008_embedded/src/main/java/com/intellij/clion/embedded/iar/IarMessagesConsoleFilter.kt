package com.intellij.clion.embedded.iar

/** IAR's diagnostics (`"file",line  Warning[Pe177]: text`, one a line with --no_wrap_diagnostics). */
object IarMessagesConsoleFilter {
  private val WARNING = Regex("""\bWarning\[\w+]:""")

  /** Adds the warnings among the compiler's [output] lines to [warnings]. */
  @JvmStatic
  fun collectWarnings(output: String, warnings: MutableList<String>) {
    output.lineSequence().map { it.trim() }.filter { WARNING.containsMatchIn(it) }.forEach { warnings.add(it) }
  }
}
