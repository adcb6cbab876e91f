package com.jetbrains.cidr.cpp.toolchains.ui

import com.intellij.openapi.Disposable
import java.awt.GridBagLayout
import javax.swing.JPanel

/** The rows of a toolchain on the toolchains page (GridBag rows); disposed with the page. */
class ToolchainPanel : JPanel(GridBagLayout()), Disposable {
  /** Whether the rows that load their content (a daemon's images) have done so. */
  @Volatile
  var isInitialized: Boolean = false
    private set

  fun markInitialized() {
    isInitialized = true
  }

  override fun dispose() {
  }
}
