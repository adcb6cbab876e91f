/*
 * Lets the user choose the target directory and the file name template for migrating consoles.
 * Every edit is written straight back into the MigrationInfo object the panel was given. Each text
 * change runs updateMigrationInfo, which copies the trimmed field texts into MigrationInfo and
 * refreshes a sample file name. On a later UI event it then reads the two ComponentValidator
 * results. The registered ValidationStatusChangedListener is told only when their combined
 * validity flips, and rows are stacked top to bottom through one shared GridBagConstraints.
 */
package com.intellij.database.console.migration.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.migration.ConsolesMigrationManagerImpl.MigrationInfo
import com.intellij.database.settings.QueryFileAppSettings
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.textFieldWithBrowseButton
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.nio.file.Paths
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.jvm.optionals.getOrNull
import org.jetbrains.annotations.Nls

/**
 * The panel mutates migrationInfo as the user types, and both validators are created with
 * parentDisposable as their parent.
 */
@Suppress("UnstableApiUsage")
internal class ConsolesMigrationSettingsPanel(
  private val project: Project,
  private val parentDisposable: Disposable,
  private val migrationInfo: MigrationInfo,
) : JPanel() {
  private val exampleLabel: JBLabel = JBLabel().apply { setAllowAutoWrapping(true) }
  private val fileNameInput: JBTextField = JBTextField(migrationInfo.fileNameTemplate)
  /**
   * Set once by addDirectoryChoosers during setupUI and null before that, so setupListeners must
   * run after setupUI or the directory field gets no listener.
   */
  private var localDirectoryInput: JTextField? = null
  private var validationStatusChangedListener: ValidationStatusChangedListener? = null
  /**
   * Last validity reported; because it starts as false, the first check that finds both fields
   * valid notifies the listener with true.
   */
  private var isMigrationInfoValid: Boolean = false
  /**
   * Sample data source for the example label: the name of the first consoles key's data source, or
   * the literal DataSource when there are no consoles or that key has no data source.
   */
  private val exampleDataSourceName = migrationInfo.consolesToMigrate.keys.toList().firstOrNull()?.dataSource?.name ?: "DataSource"

  /**
   * Shared by every addComponent call, which changes the insets and advances gridy, so components
   * land one per row, in the order they are added, stretched horizontally.
   */
  private val constraints = GridBagConstraints().apply {
    fill = GridBagConstraints.HORIZONTAL
    anchor = GridBagConstraints.NORTHWEST
    gridy = 0
    gridx = 0
    weightx = 1.0
    weighty = 0.0
  }

  init {
    layout = GridBagLayout()
    border = JBUI.Borders.empty(0, 16, 40, 16)
    alignmentX = Component.LEFT_ALIGNMENT
    alignmentY = Component.TOP_ALIGNMENT

    // The fields and their validators must exist before listeners attach, and the last call fills
    // MigrationInfo and the example label from the initial texts.
    setupUI()
    setupListeners()
    updateMigrationInfo()
  }

  fun setValidationStatusChangedListener(listener: ValidationStatusChangedListener) {
    validationStatusChangedListener = listener
  }

  private fun setupUI() {
    addComponent(this, createFilePathsHeader(), bottomOffset = 8, leftOffset = 0)
    addDirectoryChoosers()
    addComponent(this, createFileNamesHeader(), bottomOffset = 8, leftOffset = 0)
    addComponent(this, exampleLabel)
    addDescriptionLabel(DatabaseBundle.message("consoles.migration.files.names.description.migration"))
    addFileNameInput()

    // Glue in the last row takes all spare height, so the rows above stay pinned to the top.
    constraints.weighty = 1.0
    this.add(Box.createVerticalGlue(), constraints)
  }

  private fun createFilePathsHeader(): TitledSeparator {
    return TitledSeparator(DatabaseBundle.message("consoles.migration.directory"))
  }

  private fun createFileNamesHeader(): TitledSeparator {
    return TitledSeparator(DatabaseBundle.message("consoles.migration.files.names.migration"))
  }

  private fun addDescriptionLabel(@Nls text: String) {
    val descriptionLabel = JBLabel(text).apply {
      foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }
    addComponent(this, descriptionLabel, bottomOffset = 8)
  }

  private fun setDirectoryValidator(textField: JTextField) {
    val validator =  ComponentValidator(parentDisposable)
      .withValidator {
        // A blank path is rejected before any parsing is tried.
        if (textField.text.isBlank() || textField.text.isEmpty()) {
          ValidationInfo(DatabaseBundle.message("consoles.migration.validation.message.empty.path"), textField)
        } else {
          // Paths.get throws on malformed text; runCatching turns that into a null path for
          // getValidPathOrNull, and a null result from it marks the path invalid.
          val path = runCatching { Paths.get(textField.text) }.getOrNull()
          if (QueryFileSettings.getValidPathOrNull(path) == null) {
            ValidationInfo(DatabaseBundle.message("consoles.migration.validation.message.invalid.path"), textField)
          } else {
            null
          }
        }
      }.andRegisterOnDocumentListener(textField).installOn(textField)
    // Runs the check once right away, so a bad or empty preset directory is flagged before any
    // typing.
    validator.revalidate()
  }

  private fun addDirectoryChoosers() {
    // A blank stored directory counts as none, so the chooser falls back to the project default.
    val predefinedDirectory = migrationInfo.queriesDirectory.takeIf { it.isNotBlank() }
    val (directoryChooser, directoryChooserField) = createDirectoryChooserComponentAndTextField(predefinedDirectory)
    addComponent(this, directoryChooser, bottomOffset = 0, leftOffset = 20)
    setDirectoryValidator(directoryChooserField)
    localDirectoryInput = directoryChooserField
  }

  private fun createDirectoryChooserComponentAndTextField(@Nls preDefinedText: String?): Pair<JComponent, JTextField> {
    val descriptor = FileChooserDescriptorFactory.singleDir()
    val component = textFieldWithBrowseButton(project, descriptor)
    // Order of precedence: the stored directory, then the project's default queries path, then an
    // empty string, which the validator reports as an empty path.
    component.text = preDefinedText ?: QueryFileSettings.getDefaultQueriesPath(project)?.toString() ?: ""
    val textField = component.textField
    return component to textField
  }

  private fun addFileNameInput() {
    val inputWithLabel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      add(createPrefixLabel())
      add(Box.createHorizontalStrut(JBUI.scale(8)))
      add(fileNameInput)
    }

    ComponentValidator(parentDisposable).withValidator {
      // The template is judged untrimmed here, while updateMigrationInfo stores the trimmed text.
      return@withValidator if (QueryFileAppSettings.getValidFileNameOrNull(fileNameInput.text) == null) {
        ValidationInfo(DatabaseBundle.message("consoles.migration.validation.message.invalid.file.name"), fileNameInput)
      } else {
        null
      }
    }.andRegisterOnDocumentListener(fileNameInput).installOn(fileNameInput)

    addComponent(this, inputWithLabel)
  }

  private fun createPrefixLabel(): JBLabel {
    val labelText = DatabaseBundle.message("consoles.migration.files.prefix.migration")
    val label =  JBLabel(labelText)
    return label
  }

  private fun addComponent(panel: JPanel, component: JComponent, bottomOffset: Int = 4, leftOffset: Int = 22) {
    // Insets are reset on every call, so each row gets only its own offsets; the defaults indent
    // content 22 units under the headers, which pass leftOffset 0.
    this.constraints.insets = JBUI.insets(0, leftOffset, bottomOffset, 0)
    panel.add(component, constraints)
    constraints.gridy += 1
  }

  private fun setupListeners() {
    val documentListener = object : OnTextUpdatedDocumentListener {
      override fun onTextUpdated() {
        updateMigrationInfo()
      }
    }

    fileNameInput.document.addDocumentListener(documentListener)
    localDirectoryInput?.document?.addDocumentListener(documentListener)
  }

  private fun checkValidation() {
    // Without a directory field there is nothing to check, and the listener is never told.
    val localDirectoryInput = this.localDirectoryInput ?: return
    // A field with no installed validator, or whose last validationInfo is null, counts as valid.
    val isDirectoryValid = ComponentValidator.getInstance(localDirectoryInput).getOrNull()?.validationInfo == null
    val isFileNameValid = ComponentValidator.getInstance(fileNameInput).getOrNull()?.validationInfo == null

    val newIsMigrationValid = isDirectoryValid && isFileNameValid

    // Notifies only on transitions: typing an invalid name after a valid one sends false once, and
    // further invalid edits send nothing.
    if (newIsMigrationValid != isMigrationInfoValid) {
      isMigrationInfoValid = newIsMigrationValid
      validationStatusChangedListener?.onValidationStatusChanged(isMigrationInfoValid)
    }
  }

  private fun updateMigrationInfo() {
    // A missing directory field stores an empty string.
    migrationInfo.fileNameTemplate = fileNameInput.text.trim()
    migrationInfo.queriesDirectory = localDirectoryInput?.text?.trim() ?: ""
    exampleLabel.text = exampleLabelText(migrationInfo)

    // Deferred to a later event so validators listening to the same document edit can refresh
    // their validationInfo before it is read.
    ApplicationManager.getApplication().invokeLater {
      checkValidation()
    }
  }

  private fun exampleLabelText(migrationInfo: MigrationInfo): @Nls String {
    return DatabaseBundle.message("console.migration.files.names.example.migration",
                                  QueryFileSettings.getNameForQueryFile(migrationInfo.fileNameTemplate, exampleDataSourceName))
  }

  /**
   * Funnels insert, remove and attribute changes into one callback, so any edit triggers the same
   * update.
   */
  private interface OnTextUpdatedDocumentListener : DocumentListener {
    fun onTextUpdated()

    override fun insertUpdate(e: DocumentEvent?) {
      onTextUpdated()
    }

    override fun removeUpdate(e: DocumentEvent?) {
      onTextUpdated()
    }

    override fun changedUpdate(e: DocumentEvent?) {
      onTextUpdated()
    }
  }

  /**
   * Implemented by the panel's owner; it receives true or false only when the combined validity of
   * both fields changes.
   */
  interface ValidationStatusChangedListener {
    fun onValidationStatusChanged(isValid: Boolean)
  }
}
