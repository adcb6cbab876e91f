package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.options.Configurable
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

/** The Toolchains settings page: the configured toolchains with their tool sets and debuggers. */
class CPPToolchainsConfigurable : Configurable {
  private var preselected = -1
  private var list: JList<String>? = null

  override fun getDisplayName(): String = "Toolchains"

  /** Selects the toolchain of that index of the configured ones when the page shows. */
  fun setPreselectedToolchain(index: Int) {
    preselected = index
    list?.selectedIndex = index
  }

  override fun createComponent(): JComponent {
    val model = DefaultListModel<String>()
    for (toolchain in CPPToolchains.getInstance().toolchains) {
      model.addElement("${toolchain.name}: ${toolchain.toolSetKind.displayName}, ${toolchain.debugger}")
    }
    val created = JList(model)
    if (preselected >= 0) created.selectedIndex = preselected
    list = created
    return JScrollPane(created)
  }
}
