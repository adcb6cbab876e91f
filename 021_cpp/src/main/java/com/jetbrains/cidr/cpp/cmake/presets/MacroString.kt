/*
 * Replaces each $namespace{name} macro in the content with whatever the subclass's expand returns,
 * and bind wraps the same content as a preset-bound string.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import kotlin.text.Regex

sealed class MacroString(protected val content: String) {

  internal abstract fun expand(macro: Macro, policy: ExpansionPolicy): String
  fun expand(policy: ExpansionPolicy = TrivialExpansionPolicy()): String {
    return MACRO_REGEX.replace(content) { matchResult ->
      if (matchResult.groupValues.size < 3) {
        throw MacroExpansionException("Invalid macro format in content: $content")
      }
      expand(Macro(matchResult.groupValues[1], matchResult.groupValues[2]), policy)
    }
  }

  fun bind(preset: Preset<*>): MacroString {
    return PresetMacroString(content, preset)
  }

  companion object {
    /**
     * For "${sourceDir}", group 1 is "" and group 2 is "sourceDir".
     */
    private val MACRO_REGEX = Regex("\\$(.*?)\\{(.+?)}")
  }
}
