/*
 * Shows a modal dialog that asks for a file name and a target folder, checks both, and on OK
 * passes the trimmed name and the resolved folder to a callback. createCenterPanel builds two text
 * fields and keeps them in fields that doOKAction later reads. The name is checked on typing and
 * on apply. For the path, typing only checks that the text parses as a path, while apply also
 * requires an existing directory. On OK the chosen folder is saved in QueryFileSettings before the
 * callback runs.
 */
package com.intellij.database.actions.util

import com.intellij.database.DatabaseBundle
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.util.PathUtil
import com.intellij.util.PathUtilRt
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.nio.file.Paths
import javax.swing.JComponent
import javax.swing.JTextField

private const val DEFAULT_FILE_NAME = "Query"

internal class SelectPathAndNameDialog(
  private val project: Project,
  private val doOnOkAction: OnOkAction,
) : DialogWrapper(project) {
  /**
   * Both fields stay null until the center panel is built; if either is still null, doOKAction
   * closes the dialog without calling the callback.
   */
  private var nameTextField: JTextField? = null
  private var locationTextField: JTextField? = null

  init {
    title = DatabaseBundle.message("file.creation.dialog.title")
    // init() builds the center panel, so it runs before initValidation() and the fields exist by
    // then.
    init()
    initValidation()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row(DatabaseBundle.message("file.creation.dialog.file.name")) {
        textField()
          .apply {
            val textField = component
            nameTextField = textField
            text(DEFAULT_FILE_NAME)
            validationOnInput { validateNameInput(textField) }
            validationOnApply { validateNameInput(textField) }
            align(AlignX.FILL)
          }
      }

      val queriesDirectory = QueryFileSettings.getInstance(project).lastUsedQueriesDirectory?.toString()
      // Uses the last used queries directory, else project.basePath, else an empty string. An
      // empty string then fails the empty-path check.
      val defaultLocationFolder = PathUtil.toSystemDependentName(queriesDirectory ?: project.basePath) ?: ""
      row(DatabaseBundle.message("file.creation.dialog.file.path")) {
        textFieldWithBrowseButton(FileChooserDescriptorFactory.singleDir(), project = project)
          .apply {
            val textField = component.textField
            locationTextField = textField
            text(defaultLocationFolder)
            validationOnInput { validatePathInput(textField) }
            validationOnApply { validateFilePathOnApply(textField) }
            align(AlignX.FILL)
          }
      }
    }.apply {
      registerValidators(Disposable {})
      minimumSize = Dimension(JBUI.scale(400), preferredSize.height)
      border = JBUI.Borders.empty(0, 8, 8, 8)
    }
  }

  override fun getPreferredFocusedComponent(): JTextField? = nameTextField

  override fun doOKAction() {
    val locationFolderText = locationTextField?.text ?: return close(OK_EXIT_CODE)
    val nameFileText = nameTextField?.text ?: return close(OK_EXIT_CODE)

    // If the folder can't be found, the method returns without closing, so the dialog stays open.
    val location = LocalFileSystem.getInstance().refreshAndFindFileByPath(locationFolderText) ?: return
    val name = nameFileText.trim()

    // Saving the folder here means the next dialog prefills its location field with it.
    QueryFileSettings.getInstance(project).lastUsedQueriesDirectory = location.toNioPathOrNull()

    doOnOkAction(name, location)

    close(OK_EXIT_CODE)
  }

  private fun validateNameInput(textField: JTextField): ValidationInfo? {
    val name = textField.text.trim()

    if (name.isEmpty()) {
      return ValidationInfo(DatabaseBundle.message("file.creation.dialog.name.validation.info.empty"), textField)
    }

    // The trimmed text is checked, so leading or trailing spaces never cause a failure here.
    if (!PathUtilRt.isValidFileName(name, true)) {
      return ValidationInfo(DatabaseBundle.message("file.creation.dialog.name.validation.info.unknown"), textField)
    }

    return null
  }

  private fun validatePathInput(textField: JTextField): ValidationInfo? {
    val path = textField.text.trim()

    if (path.isEmpty()) {
      return ValidationInfo(DatabaseBundle.message("file.creation.dialog.path.validation.info.empty"), textField)
    }

    // Paths.get throws on malformed text, and the exception's message becomes the error. The early
    // return works because runCatching is inline.
    runCatching {
      if (Paths.get(path) == null) {
        return ValidationInfo(DatabaseBundle.message("file.creation.dialog.path.validation.info.unknown"), textField)
      }
    }
      .onFailure {
        return ValidationInfo(it.message ?: DatabaseBundle.message("file.creation.dialog.path.validation.info.unknown"))
      }

    return null
  }

  private fun validateFilePathOnApply(textField: JTextField): ValidationInfo? {
    val validatePathInput = validatePathInput(textField)

    if (validatePathInput != null) {
      return validatePathInput
    }

    // The path must exist on disk now. Refreshing first also finds folders created outside the IDE
    // since the last scan.
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(textField.text) ?: return ValidationInfo(
      DatabaseBundle.message("file.creation.dialog.path.validation.info.cant.resolve"), textField)

    if (!virtualFile.isDirectory) {
      return ValidationInfo(
        DatabaseBundle.message("file.creation.dialog.path.validation.info.not.directory"), textField)
    }

    return null
  }

  /**
   * doOKAction calls this with the trimmed name and the found folder, just before the dialog
   * closes.
   */
  fun interface OnOkAction {
    operator fun invoke(fileName: String, directory: VirtualFile)
  }
}
