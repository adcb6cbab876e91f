/*
 * Modeless dialog that asks for a folder name under a parent folder and, when OK is applied,
 * creates the folder with DvCreateFolderCommand. The companion doIt uses the forest root when no
 * parent is given, then builds the dialog, calls setup and shows it. setup must come after init,
 * because createCenterPanel assigns the label and text field that setup fills. validateName
 * enables OK only for acceptable names.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent
import javax.swing.JLabel

class DvForestCreateNewFolderDialog(private val project: Project) : DialogWrapper(
  project,
  false,
  IdeModalityType.MODELESS
), Disposable {
  init {
    title = DatabaseBundle.message("forest.dialog.createNewFolder.title")
    setOKButtonText(DatabaseBundle.message("forest.dialog.createNewFolder.createButtonText"))
    // OK stays disabled until setup validates the default name.
    isOKActionEnabled = false
    init()
  }

  private lateinit var mainPanel: DialogPanel
  private lateinit var pathField: JLabel
  private lateinit var nameField: JBTextField
  private lateinit var parentFolder: DvFolder

  override fun createCenterPanel(): JComponent {
    mainPanel = panel {
      row {
        icon(AllIcons.Nodes.Folder).gap(RightGap.SMALL)
        pathField = label("").gap(RightGap.SMALL).component
        // Every edit runs validation again, so OK follows the current text.
        nameField = textField().focused().onChanged { validateName() }.component
      }
    }
    return mainPanel
  }

  private fun setup(parentFolder: DvFolder) {
    this.parentFolder = parentFolder

    // Only a DvNiceFolder shows its path, while the root or any other DvFolder hides the label.
    val hasParent = parentFolder is DvNiceFolder

    pathField.isVisible = hasParent
    if (hasParent) {
      // For example, parent path a/b is shown as "a / b / " in front of the name field.
      pathField.text = parentFolder.path.replace("/", " / ") + " / "
    }

    nameField.text = DatabaseBundle.message("forest.dialog.createNewFolder.defaultNewFolderName")

    validateName()
  }

  private fun validateName() {
    val name = nameField.text
    // Accepts 1 to 60 characters with at least one non-blank character and no slash, so "  " or
    // "x/y" disables OK.
    val ok = name.isNotBlank() && name.length <= 60 && !name.contains('/')
    isOKActionEnabled = ok
  }

  override fun applyFields() {
    super.applyFields()

    createTheNewFolder()
  }

  private fun createTheNewFolder() {
    // The name is trimmed only here, although validation measured the untrimmed text, so "  a  "
    // creates folder "a".
    val name = nameField.text.trim()
    DvCreateFolderCommand(project, parentFolder, name).doIt()
  }

  public override fun dispose() {
    super.dispose()
  }

  companion object {
    @JvmStatic
    fun doIt(project: Project, parentFolder: DvFolder?) {
      val theParentFolder = parentFolder ?: getTheRootFolder(project)

      val dia = DvForestCreateNewFolderDialog(project)
      dia.setup(theParentFolder)
      dia.show()
    }

    @JvmStatic
    private fun getTheRootFolder(project: Project): DvFolder {
      val service = project.service<DvForestService>()
      return service.forest.root
    }
  }
}
