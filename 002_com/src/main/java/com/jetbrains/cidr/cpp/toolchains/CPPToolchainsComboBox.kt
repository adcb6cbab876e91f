package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.DefaultComboBoxModel

/**
 * Chooses a toolchain by name: the configured toolchains, first the one named "use the default" (the empty name).
 * A name of no configured toolchain is kept as an entry, so it is not lost.
 */
open class CPPToolchainsComboBox : ComboBox<String>(), Disposable {
  init {
    reset("")
    setRenderer(javax.swing.DefaultListCellRenderer().let { base ->
      val noToolchain = object : ColoredListCellRenderer<ToolchainItem>() {
        override fun customizeCellRenderer(list: javax.swing.JList<out ToolchainItem>, value: ToolchainItem?, index: Int,
                                           selected: Boolean, hasFocus: Boolean) {
          renderNoToolchainSelectedItem(this, CPPToolchains.getInstance().toolchains.firstOrNull()?.name ?: "")
        }
      }
      javax.swing.ListCellRenderer<String> { list, value, index, selected, focus ->
        if (value.isNullOrEmpty()) noToolchain.getListCellRendererComponent(javax.swing.JList(), ToolchainItem(""), index, selected, focus)
        else base.getListCellRendererComponent(list, value, index, selected, focus)
      }
    })
  }

  /** An entry of the list: a toolchain's name, the empty name standing for the default toolchain. */
  class ToolchainItem(val name: String)

  /** Shows the entry of the default toolchain ([firstToolchainName] names the toolchain it is now). */
  open fun renderNoToolchainSelectedItem(renderer: ColoredListCellRenderer<ToolchainItem>, firstToolchainName: String) {
    renderer.append("Use Default")
  }

  /** The chosen toolchain's name; the empty name stands for the default toolchain. */
  val toolchainName: String
    get() = selectedItem as? String ?: ""

  /** Lists the toolchains again and selects the one of that name. */
  fun reset(name: String?) {
    val names = (listOf("") + CPPToolchains.getInstance().toolchains.map { it.name }).toMutableList()
    val selected = name ?: ""
    if (selected !in names) names.add(selected)
    model = DefaultComboBoxModel(names.toTypedArray())
    selectedItem = selected
  }

  /** The names listed, in their order (the empty name standing for the default toolchain). */
  val toolchainsComboBoxNames: List<String>
    get() = (0 until itemCount).map { getItemAt(it) }

  override fun dispose() {
  }
}
