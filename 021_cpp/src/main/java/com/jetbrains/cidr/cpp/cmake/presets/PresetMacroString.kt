package com.jetbrains.cidr.cpp.cmake.presets

/**
 * The [MacroString] bound to some [Preset].
 *
 * For unbound macros, see [SchemaMacroString]
 * @property preset if not null, the preset for expansion; without it the macro can't be expanded
 */
class PresetMacroString(content: String, private val preset: Preset<*>? = null): MacroString(content) {
  /**
   * Without a bound preset there is nothing to resolve preset-relative macros against, so
   * expansion fails with MacroExpansionException instead of guessing.
   */
  override fun expand(macro: Macro, policy: ExpansionPolicy): String {
    if (preset == null)
      throw MacroExpansionException("Unbound macro $content can't be expanded")
    return expandMacroBound(macro, preset, policy)
  }
}
