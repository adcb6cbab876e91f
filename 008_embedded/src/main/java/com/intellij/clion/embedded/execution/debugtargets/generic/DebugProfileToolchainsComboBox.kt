/*
 * Toolchain picker for debug profiles that changes only how the "no toolchain selected" entry is
 * drawn. It renders as the automatic label in regular text, then two spaces, then a comment in
 * gray.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox

class DebugProfileToolchainsComboBox : CPPToolchainsComboBox() {
  override fun renderNoToolchainSelectedItem(renderer: ColoredListCellRenderer<CPPToolchainsComboBox.ToolchainItem>, firstToolchainName: String) {
    with(renderer) {
      append(EmbeddedBundle.message("debugProfile.toolchain.automatic"), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      append("  ")
      append(EmbeddedBundle.message("debugProfile.toolchain.automatic.comment"), SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
  }
}
