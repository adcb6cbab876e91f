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
