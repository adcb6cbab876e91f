/*
 * Provides the base for a target where CLI tool instances run, with overridable defaults for
 * settings persistence, UI components, file chooser setup, path labels, ports and process start.
 * Checking an executable path comes in two stages: validateFilePathFast checks the file system
 * directly, and validateFilePathSlow is left to subclasses. Subclasses can build the slow check on
 * validateByCommandLine, which runs the tool and matches its output. Without overrides, paths are
 * shown as the virtual file path, ports pass through unchanged and processes start straight from
 * the command line.
 */
package com.intellij.database.cli

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.wsl.WslPath
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.PathChooserDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.io.BufferedReader
import java.io.File
import java.nio.file.Files
import javax.swing.JComponent

/**
 * Target where instance is created.
 *
 * For local target this is local computer.
 */
abstract class CliRunTarget(val provider: CliRunTargetProvider) : Disposable {
  override fun dispose() {
  }

  open fun serialize(properties: PropertiesComponent, keyPrefix: String) {}

  open fun deserialize(properties: PropertiesComponent, keyPrefix: String) {}

  open fun getComponentMap(): Map<String, JComponent> = emptyMap()

  /**
   * Both chooser factories pass a copy of a stock descriptor through patchFileChooserDescriptor,
   * so a subclass can adjust or reject it; a null result means no descriptor is offered.
   */
  fun createExecutableFileChooserDescriptor(): FileChooserDescriptor? = patchFileChooserDescriptor(
    FileChooserDescriptor(FileChooserDescriptorFactory.createSingleFileOrExecutableAppDescriptor()))

  fun createPathChooserDescriptor(): FileChooserDescriptor? = patchFileChooserDescriptor(
    FileChooserDescriptor(FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()))

  open fun patchFileChooserDescriptor(descriptor: FileChooserDescriptor): FileChooserDescriptor? = descriptor

  open fun addRunTargetChangeListener(runnable: Runnable) {}

  open fun createPathChooser(descriptor: FileChooserDescriptor, project: Project?, parentComponent: Component): PathChooserDialog =
    CliToolFileChooserDialog(descriptor, parentComponent, project)

  open fun getPresentableUrl(virtualFile: VirtualFile): String {
    return virtualFile.path
  }

  open fun validateModel(model: CliModel): ValidationInfo? = null

  /**
   * Passes if the path is an existing, executable regular file; failing that, it passes if it is a
   * WSL UNC path whose parent folder lists exactly one entry with this name.
   */
  open fun validateFilePathFast(path: String): Boolean {
    val file = File(path)
    return file.checkFileStrict() || file.checkWslSymlink()
  }

  protected fun validateByCommandLine(path: String, configuration: CliConfiguration): Boolean {
    val commandDescription = DbCliUtil.buildCommandLine(listOf(path, configuration.validationCommand))
    // If the process cannot be created, the path is reported as invalid and no exception is
    // thrown.
    val process = try {
      commandDescription.createProcess()
    }
    catch (e: ExecutionException) {
      return false
    }

    try {
      // readText blocks until the process closes its output, then the whole text is searched for
      // partOfValidationOut as a substring.
      return StringUtil.contains(process.inputStream.bufferedReader().use(BufferedReader::readText), configuration.partOfValidationOut)
    }
    finally {
      // Runs whether reading succeeds or throws, so the validation process is stopped in every
      // case.
      process.destroyForcibly()
    }
  }

  /**
   * Subclasses decide how to confirm the executable; the local target delegates to
   * validateByCommandLine.
   */
  abstract fun validateFilePathSlow(path: String, configuration: CliConfiguration): Boolean

  private fun File.checkFileStrict() = exists() && isFile && Files.isExecutable(toPath())

  // For WSL UNC paths, checks that the parent directory lists exactly this file name
  private fun File.checkWslSymlink(): Boolean {
    if (!WslPath.isWslUncPath(this.path)) return false
    val parent = this.parentFile ?: return false
    val fileName = this.name
    // listFiles returns null if the parent cannot be listed, and the next line treats that as
    // failure.
    val folders = parent.listFiles { _, name -> name == fileName }
    return folders != null && folders.size == 1
  }

  @NlsSafe
  open fun patchPathLabel(@NlsSafe label: String): String = label

  open fun getPort(defaultPort: String?): String? = defaultPort

  @Throws(ExecutionException::class)
  open fun startCliProcess(commandLine: GeneralCommandLine): Process {
    return commandLine.createProcess()
  }
}
