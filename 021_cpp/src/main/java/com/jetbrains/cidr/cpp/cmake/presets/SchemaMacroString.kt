package com.jetbrains.cidr.cpp.cmake.presets

import java.nio.file.Path

/**
 * A [MacroString] which is not bound to any concrete [Preset].
 *
 * For preset-bound macro, see [PresetMacroString]
 * @property containingDirPath path to the directory containing the presets file, used for expanding unbound macros
 */
class SchemaMacroString(content: String, private val containingDirPath: Path): MacroString(content) {
  /**
   * Unbound macros never consult the policy; only the presets file's directory is used.
   */
  override fun expand(macro: Macro, policy: ExpansionPolicy): String {
    return expandMacroUnbound(macro, containingDirPath)
  }
}
