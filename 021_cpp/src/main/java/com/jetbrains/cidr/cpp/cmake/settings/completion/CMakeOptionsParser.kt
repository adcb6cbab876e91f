package com.jetbrains.cidr.cpp.cmake.settings.completion

import com.intellij.util.text.nullize
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object CMakeOptionsParser {

  data class CMakeOption(val name: String, val argumentPattern: String, val description: String? = null)

  // Continuation lines in cmake --help output start with whitespace followed by text.
  // Matches both "        description" and "    = description" (alternative separator for long options).
  private val LINE_DESC_CONTINUATION = Regex("^\\s+(= )?(.+)$")

  // Parses a single option variant into name and an optional argument pattern.
  // Examples:
  //   "-G"                 → name="-G",        argumentPattern=""
  //   "-DVAR"              → name="-DVAR",     argumentPattern=""
  //   "-DVAR=<value>"      → name="-DVAR=",    argumentPattern="<value>"
  //   "--preset"           → name="--preset",  argumentPattern=""
  //   "--preset=<preset>"  → name="--preset=", argumentPattern="<preset>"
  //   "--"                 → name="--",        argumentPattern="" (end-of-options marker)
  private val OPTION_VARIANT = Regex("^(--?[\\w-]+(?:=(?!<)\\w+|=(?=[<{]))?|--)(.*)$")

  /**
   * Parses the "Options" section from `cmake --help`.
   *
   * Some descriptions can be multi-line, so this function describes a simple state machine that saves
   * lines until the next option definition is met in the output.
   */
  suspend fun parseOptions(output: String): List<CMakeOption> {
    /**
     * Blank or whitespace-only output yields no options without scanning any lines.
     */
    if (output.isBlank()) return emptyList()

    val options = mutableListOf<CMakeOption>()
    /**
     * Keys are name plus argument pattern, so "--preset" and "--preset=<preset>" are both kept
     * while a repeated variant is added once, in first-seen order.
     */
    val seenOptions = mutableSetOf<Pair<String, String>>()
    val lines = output.lines()

    var inOptionsSection = false
    // These fields are used together in state-machine.
    var pendingOptionDefinition: String? = null
    var pendingDescription: StringBuilder? = null

    for (line in lines) {
      // Checked on every line so a cancelled coroutine stops the parse of long help output
      // promptly.
      currentCoroutineContext().ensureActive()

      val trimmedLine = line.trim()
      if (trimmedLine == "Options" || trimmedLine == "Options:") {
        inOptionsSection = true
        continue
      }

      // Section-ending heuristic: a non-blank line without leading whitespace starts the next section.
      if (inOptionsSection && line.isNotBlank() && !line.startsWith(" ")) break

      if (inOptionsSection) {
        val trimmed = line.trimStart()
        // Indented lines starting with neither "-" nor "<" are description text; they are ignored
        // until an option definition is pending.
        if (!trimmed.startsWith("-") && !trimmed.startsWith("<")) {
          val contMatch = LINE_DESC_CONTINUATION.matchEntire(line)
          if (contMatch != null && pendingOptionDefinition != null) {
            // A "= " prefix starts a fresh description and discards text collected so far; plain
            // lines are appended with a single space.
            val isDescStart = contMatch.groupValues[1].isNotEmpty()
            val text = contMatch.groupValues[2].trim()
            if (isDescStart) {
              pendingDescription = StringBuilder(text)
            }
            else if (pendingDescription != null && text.isNotEmpty()) {
              pendingDescription.append(" ").append(text)
            }
          }
          continue
        }

        // A new option definition starts, so the pending one is complete and can be processed.
        if (pendingOptionDefinition != null) {
          // A description that is empty after trimming becomes null.
          val desc = pendingDescription?.toString()?.trim().nullize()
          processOptionDefinition(pendingOptionDefinition, desc, options, seenOptions)
        }

        val separatorIndex = line.indexOf(" = ")
        // The bare "= " search runs only when " = " is absent, so a definition such as "...>=
        // text" still splits at the separator.
        val eqIndex = if (separatorIndex < 0) line.indexOf("= ") else -1

        when {
          separatorIndex >= 0 -> {
            pendingOptionDefinition = line.substring(0, separatorIndex).trim()
            pendingDescription = StringBuilder(line.substring(separatorIndex + " = ".length).trim())
          }
          // Fallback: separator without the leading space (e.g., "...>= ...")
          eqIndex >= 0 -> {
            pendingOptionDefinition = line.substring(0, eqIndex).trim()
            pendingDescription = StringBuilder(line.substring(eqIndex + "= ".length).trim())
          }
          else -> {
            // No separator on the line: the whole trimmed line is the definition and its
            // description comes from following continuation lines.
            pendingOptionDefinition = trimmed
            pendingDescription = null
          }
        }
      }
    }

    /**
     * The last definition has no following option to flush it, so it is processed after the loop.
     */
    if (pendingOptionDefinition != null) {
      val desc = pendingDescription?.toString()?.trim().nullize()
      processOptionDefinition(pendingOptionDefinition, desc, options, seenOptions)
    }

    return options
  }

  private fun processOptionDefinition(
    definition: String,
    description: String?,
    options: MutableList<CMakeOption>,
    seenOptions: MutableSet<Pair<String, String>>,
  ) {
    for (variant in splitByTopLevelComma(definition)) {
      val trimmedVariant = variant.trim()
      // Variants starting with "/" are skipped, as are empty pieces from stray commas.
      if (trimmedVariant.isEmpty() || trimmedVariant.startsWith("/")) continue
      // Variants the pattern rejects are dropped without error.
      val option = parseOptionVariant(trimmedVariant, description) ?: continue
      val key = option.name to option.argumentPattern
      if (key !in seenOptions) {
        seenOptions.add(key)
        options.add(option)
      }
    }
  }

  /**
   * Returns the non-empty trimmed lines of the output as the list of variable names.
   */
  fun parseVariableList(output: String): List<String> {
    if (output.isBlank()) return emptyList()

    return output.lines()
      .map { it.trim() }
      .filter { it.isNotEmpty() }
  }

  // Splits a definition string by top-level commas, ignoring commas inside <> or [].
  private fun splitByTopLevelComma(s: String): List<String> {
    val result = mutableListOf<String>()
    var depth = 0
    var start = 0
    for (i in s.indices) {
      when (s[i]) {
        '<', '[' -> depth++
        '>', ']' -> depth--
        ',' if depth == 0 -> {
          result.add(s.substring(start, i))
          start = i + 1
        }
      }
    }
    // A trailing comma adds no empty final piece; an empty input gives an empty list.
    if (start < s.length) result.add(s.substring(start))
    return result
  }

  // Parses a single option variant into name and argument pattern.
  // Examples:
  //   "-G"               → name="-G",        argumentPattern=""
  //   "-DVAR"            → name="-DVAR",     argumentPattern=""
  //   "--preset"         → name="--preset",  argumentPattern=""
  //   "--preset=<preset>"→ name="--preset=", argumentPattern="<preset>"
  //   "--"               → name="--",        argumentPattern=""
  private fun parseOptionVariant(variant: String, description: String?): CMakeOption? {
    val result = OPTION_VARIANT.matchEntire(variant) ?: return null
    // Trailing spaces are trimmed from the argument pattern, so "-G <generator>" gives name "-G"
    // and pattern " <generator>" with its leading space kept.
    return CMakeOption(result.groupValues[1], result.groupValues[2].trimEnd(), description)
  }
}
