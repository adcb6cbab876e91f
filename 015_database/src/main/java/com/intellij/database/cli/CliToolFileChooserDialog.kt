/*
 * File chooser dialog for CLI tool paths that keeps its recent-path history under its own storage
 * key.
 */
package com.intellij.database.cli

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.FileChooserDialogImpl
import com.intellij.openapi.project.Project
import java.awt.Component

open class CliToolFileChooserDialog(descriptor: FileChooserDescriptor,
                                    parent: Component,
                                    project: Project?) : FileChooserDialogImpl(descriptor, parent, project) {
  /**
   * Every instance uses this one fixed key, so all these dialogs share one recent-path list.
   */
  override fun getRecentPathsStorageKey(): String = DB_CLI_RECENT_FILES
}

private const val DB_CLI_RECENT_FILES = "db.cli.file.chooser.recent.files"
