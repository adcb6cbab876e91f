package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The executable field of an external tool (in a settings page): the path the property holds, and under it what the
 * tool's [versionDetector] finds for the executable in the environment of the chosen toolchain, checked again on each
 * change of either while the page is served.
 */
abstract class ExternalToolConfigurable(
  private val project: Project,
  private val name: String,
  private val toolchainProperty: ObservableProperty<CPPToolchains.Toolchain?>,
  private val exePathNormalized: ObservableMutableProperty<String>,
) {
  abstract val versionDetector: ExecutableVersionDetector

  /** What the last check found (null: nothing checked, or no toolchain). */
  val versionResult = AtomicProperty<ExecutableVersionResult?>(null)

  /** The page a link of a comment leads to. */
  open fun getLinkFromHyperlinkText(text: String): String = text

  /** The row of the executable's field, with the check's result as its empty text and comment. */
  fun classicTextFieldCreator(label: String): Panel.() -> Unit = {
    row(label) {
      val field = textField().bindText(exePathNormalized).align(AlignX.FILL)
      val comment = comment("")
      versionResult.afterChange { result ->
        field.component.emptyText.text = result?.getEmptyText() ?: name
        comment.component.text = result?.getCommentText().orEmpty()
      }
    }
  }

  /** Checks the executable now and after each change of it or of the toolchain, until cancelled. */
  suspend fun serve() {
    val changes = Channel<Unit>(Channel.CONFLATED)
    val listening = Disposer.newDisposable()
    toolchainProperty.afterChange(listening) { changes.trySend(Unit) }
    exePathNormalized.afterChange(listening) { changes.trySend(Unit) }
    changes.trySend(Unit)
    try {
      for (change in changes) {
        val toolchain = toolchainProperty.get()
        val executable = exePathNormalized.get()
        val result = toolchain?.let { versionDetector.detect(project, CPPEnvironment(it, project, null), executable, findFullPath(executable)) }
        withContext(Dispatchers.EDT) { versionResult.set(result) }
      }
    }
    finally {
      Disposer.dispose(listening)
    }
  }

  /** The executable's file: the path given, or the first of that name on PATH. */
  private fun findFullPath(executable: String): String? {
    if (executable.contains(File.separatorChar)) return File(executable).takeIf { it.isFile }?.absolutePath
    return System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).map { File(it, executable) }.firstOrNull { it.canExecute() }?.absolutePath
  }
}
