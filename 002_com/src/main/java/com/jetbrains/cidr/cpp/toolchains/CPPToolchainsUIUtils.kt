package com.jetbrains.cidr.cpp.toolchains

import com.intellij.ui.AnimatedIcon
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.util.system.OS
import java.io.File
import javax.swing.Icon

/** What the toolchain settings show about their debuggers, and the checks they run in the background. */
object CPPToolchainsUIUtils {
  /** How the page writes what keeps a toolchain from working. */
  @JvmStatic
  val ERROR_TEXT_ATTRIBUTES: com.intellij.ui.SimpleTextAttributes = com.intellij.ui.SimpleTextAttributes(java.awt.Font.PLAIN, java.awt.Color.RED)

  /**
   * The combo box of the toolchains in the row, bound to the toolchain name property: it selects the property's
   * toolchain (the empty name or null for the default) and a choice sets the property.
   */
  @JvmStatic
  fun <C : CPPToolchainsComboBox> toolchainComboBox(row: com.intellij.ui.dsl.builder.Row,
                                                    property: com.intellij.openapi.observable.properties.ObservableMutableProperty<String?>,
                                                    comboBox: C): com.intellij.ui.dsl.builder.Cell<C> {
    comboBox.reset(property.get())
    comboBox.addActionListener { if (property.get().orEmpty() != comboBox.toolchainName) property.set(comboBox.toolchainName) }
    property.afterChange { if (it.orEmpty() != comboBox.toolchainName) comboBox.reset(it) }
    return row.cell(comboBox)
  }

  /** Lists the items in the combo box, the selected one kept (added when the items lack an item of its id). */
  @JvmStatic
  fun <T> setComboBoxModelItems(comboBox: javax.swing.JComboBox<T>, selected: T?, items: List<T>, toId: com.intellij.util.Function<T, String>) {
    val all = items.toMutableList()
    if (selected != null && all.none { toId.`fun`(it) == toId.`fun`(selected) }) all.add(selected)
    comboBox.model = javax.swing.DefaultComboBoxModel(java.util.Vector(all))
    comboBox.selectedItem = all.firstOrNull { selected != null && toId.`fun`(it) == toId.`fun`(selected) }
  }

  /** Whether LLDB is offered before GDB: on macOS, where LLDB is the system's debugger. */
  @JvmStatic
  fun showLLDBFirst(os: OS): Boolean = os == OS.macOS

  /** Whether the file is the GDB of the tool set (its folder's gdb). */
  @JvmStatic
  fun isToolSetGdb(toolSet: CPPToolSet, file: File): Boolean {
    val path = toolSet.path ?: return false
    return file.parentFile?.let { parent -> File(path, "bin") == parent || File(path) == parent } == true &&
           file.nameWithoutExtension == "gdb"
  }

  /** The title of a tool set's own GDB. */
  @JvmStatic
  fun getToolSetGdbTitle(toolSet: CPPToolSet): String = "${toolSet.kind.displayName} GDB"

  /**
   * A check that runs again each time the returned runnable runs: prepared on the event dispatch thread, run on a pooled
   * thread, its result applied on the event dispatch thread; meanwhile [showProgress] gets the waiting icon. Once the
   * parent is disposed a running check's result is dropped.
   */
  @JvmStatic
  fun <T> addChecker(parent: Disposable, checker: Checker<T>, showProgress: (Icon) -> Unit): Runnable = Runnable {
    val application = ApplicationManager.getApplication()
    application.invokeLater {
      if (Disposer.isDisposed(parent)) return@invokeLater
      showProgress(AnimatedIcon.Default())
      val state = checker.prepareOnAWT()
      application.executeOnPooledThread {
        checker.runInBackground(state)
        application.invokeLater { if (!Disposer.isDisposed(parent)) checker.applyOnAWT(state) }
      }
    }
  }
}

/** A check of settings in three steps: prepared on the event dispatch thread, run in the background, shown again there. */
abstract class Checker<T>(val name: String) {
  abstract fun prepareOnAWT(): T

  abstract fun runInBackground(state: T)

  abstract fun applyOnAWT(state: T)
}
