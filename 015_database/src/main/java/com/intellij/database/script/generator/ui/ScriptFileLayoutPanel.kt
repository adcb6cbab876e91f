/*
 * Builds the panel for dumping a generated script to files: a destination path field, a combo of
 * layout scripts with a gear toolbar for adding or editing them, and a Dump button. The path and
 * layout properties load the initial state from the settings and expose the current choice back as
 * strings. Changing the layout selection calls onSettingsChanged, and the path field has its own
 * change listener. Dump checks that a layout script is selected and prepares it, then runs a
 * background task. That task builds a file-writing consumer for the destination directory, hands
 * it to the generate callback, refreshes the written files in the IDE and posts a success or error
 * notification.
 */
package com.intellij.database.script.generator.ui

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.database.extensions.ExtensionScriptsUtil
import com.intellij.database.extensions.SchemaLayoutScripts
import com.intellij.database.script.generator.ScriptConsumer
import com.intellij.database.script.generator.ScriptedScriptConsumer
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.util.DbImplUtilCore
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.CreateFileAction
import com.intellij.ide.actions.RevealFileAction
import com.intellij.ide.script.IdeScriptException
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.actionSystem.impl.ToolbarUtils
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ExceptionUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UI
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension

/**
 * generate is called from the background task with the consumer that writes files, so it runs off
 * the UI thread.
 */
internal class ScriptFileLayoutPanel(
  settings: ScriptGeneratorSettings,
  internal val project: Project,
  private val generate: (ScriptConsumer<*>) -> Unit,
  internal val onSettingsChanged: () -> Unit,
) {

  /**
   * The chooser is a save dialog filtered to the sql extension, but dumping accepts only a
   * directory, as checked in createConsumer.
   */
  private val pathField = TextFieldWithBrowseButton().also { it.addBrowseFolderListener(project, FileSaverDescriptor(DatabaseBundle.message("scriptGen.ui.dialog.title.selectFileToSaveScript"), "", "sql")) }

  /**
   * The combo lists a mutable copy of the script files found when the panel is built, so entries
   * can be changed later through layoutModel.
   */
  internal val layoutModel = CollectionComboBoxModel(SchemaLayoutScripts.getScriptFiles().toMutableList())
  internal val layoutBox = ComboBox(layoutModel)

  private val dumpBtn = JButton(DatabaseBundle.message("button.dump"))

  val component: JComponent

  init {
    // Items are shown by file name without extension, and an empty selection shows the unknown
    // placeholder.
    layoutBox.renderer = textListCellRenderer<Path>(DatabaseBundle.message("unknown.in.angleBraces")) { it.nameWithoutExtension }
    layoutBox.addFocusListener(ScriptFileLayoutPanelLayoutBoxFocusListener(this))

    val layoutWrapper = JPanel(HorizontalLayout(0))
    layoutWrapper.add(layoutBox)
    val toolbar = ActionToolbarImpl("DbScriptGeneratorLayoutToolbar", DefaultActionGroup(createLayoutActions()), true)
    layoutWrapper.add(toolbar)
    toolbar.setReservePlaceAutoPopupIcon(false)
    toolbar.setForceMinimumSize(true)
    val ideView = ScriptFileLayoutPanelIdeViewClosure(this)
    // The toolbar's target component provides IDE_VIEW, which CreateFileAction needs to decide
    // where to create a new layout script.
    toolbar.targetComponent = ToolbarUtils.createTargetComponent(toolbar) {
      it.set(LangDataKeys.IDE_VIEW, ideView)
    }

    val properties = UI.PanelFactory.grid()
      .add(UI.PanelFactory.panel(pathField).withLabel(DatabaseBundle.message("scriptGen.ui.dialog.path")))
      .add(UI.PanelFactory.panel(layoutWrapper).withLabel(DatabaseBundle.message("scriptGen.ui.dialog.layout")).resizeX(false))
      .resize()
      .createPanel()

    component = JBUI.Panels.simplePanel()
      .addToTop(JBUI.Panels.simplePanel().addToTop(properties).addToLeft(dumpBtn))

    dumpBtn.addActionListener { dump() }
    // Stored values are loaded before the listeners below are attached, so restoring settings does
    // not trigger onSettingsChanged.
    initializeOutputSettingsFields(settings)

    pathField.textField.document.addDocumentListener(ScriptFileLayoutPanelPathChangeListener(this))
    layoutBox.addActionListener { onSettingsChanged() }
  }

  private fun initializeOutputSettingsFields(settings: ScriptGeneratorSettings) {
    // Both setters go through the properties at the end of the class, so a null path becomes an
    // empty field and a layout name is looked up as a script.
    path = settings.outputPath
    layout = settings.outputLayout
  }


  /**
   * A gear button opens a popup holding two actions: create a new layout script and edit the
   * selected one.
   */
  private fun createLayoutActions() = object : ActionGroup(DatabaseBundle.message("action.settings.text"), null, AllIcons.General.GearPlain) {
    init {
      isPopup = true
    }

    private val c: Array<AnAction> = arrayOf<AnAction>(
      CreateFileAction(DatabaseBundle.messagePointer("action.add.text"), DatabaseBundle.messagePointer("action.add.new.layout.script.description")) {
        AllIcons.General.Add
      },
      ScriptFileLayoutPanelEditLayoutAction(
        this@ScriptFileLayoutPanel,
        DatabaseBundle.message("action.edit.text"),
        DatabaseBundle.message("action.edit.layout.script.description"),
        AllIcons.Actions.EditSource
      )
    )

    // The same two actions are returned for every event, whatever its context.
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = c
  }

  private fun dump() {
    // With no layout selected, the button does nothing.
    val script = layoutBox.item ?: return
    // The script is prepared on the calling thread before the background task is queued.
    ExtensionScriptsUtil.prepareScript(script)
    object : Task.Backgroundable(project, DatabaseBundle.message("scriptGen.ui.generationStatus.generatingScriptToFile")) {
      override fun run(indicator: ProgressIndicator) {
        try {
          // A null consumer ends the task with no notification; the balloon from createConsumer is
          // the only feedback.
          val consumer = createConsumer(script) ?: return
          generate(consumer)

          // The destination is looked up with a refresh and then marked dirty recursively so the
          // IDE sees the new files; if it cannot be found, the notification has no open-folder
          // action.
          val res = VfsUtil.findFile(destination(), true)?.also {
            VfsUtil.markDirtyAndRefresh(true, true, true, it)
          }
          ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(DatabaseBundle.message("scriptGen.ui.generationStatus.generationFinishedSuccessfully"), NotificationType.INFORMATION)
            .setDisplayId("ScriptFileLayoutPanel.finished")
            .also { notification ->
              res?.let { file ->
                val openAction = DumbAwareAction.create(DatabaseBundle.message("action.open.folder.text")) {
                  RevealFileAction.openFile(file.toNioPath())
                }
                notification.addAction(openAction)
              }
            }.notify(project)
        }
        catch (t: Throwable) {
          // Any throwable from generation or refresh becomes an error notification whose body is
          // the exception text.
          ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(DatabaseBundle.message("scriptGen.ui.generationStatus.generationFinishedWithErrors"),
                                                                             ExceptionUtil.getThrowableText(t, "com.intellij."),
                                                                             NotificationType.ERROR)
            .setDisplayId("ScriptFileLayoutPanel.error")
            .notify(project)
        }

      }
    }.queue()
  }


  private fun createConsumer(layoutScript: Path): ScriptConsumer<*>? {
    // For example, a missing path typed as "out/" counts as a directory, but a missing
    // "out/schema.sql" is rejected.
    val root = destination()
    // a path that does not exist yet is taken as a directory if it is empty or ends with a separator
    val isDirectory = if (Files.exists(root)) Files.isDirectory(root)
    else pathField.text.let { it.endsWith("/") || it.endsWith("\\") || it.isEmpty() }

    if (!isDirectory) {
      // The balloon is built through invokeLaterIfNeeded because this method runs inside the
      // background task.
      DbImplUtilCore.invokeLaterIfNeeded {
        val balloon = JBPopupFactory.getInstance()
          .createBalloonBuilder(JBLabel(DatabaseBundle.message("scriptGen.ui.wrongDirOFileSelected.expectedDirectory")))
          .setRequestFocus(false)
          .setFadeoutTime(3000)
          .setFillColor(HintUtil.getErrorColor())
          .createBalloon()
        balloon.show(RelativePoint.getSouthOf(pathField.childComponent), Balloon.Position.below)
      }
      return null
    }

    try {
      // The writer creates missing parent directories and writes each file as UTF-8, replacing the
      // content of any existing file.
      return ScriptedScriptConsumer.createScriptedConsumer(project, layoutScript, root) { file: Path, script: ScriptingResult ->
        Files.createDirectories(file.parent)
        Files.writeString(file, script.scriptText, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
      }
    }
    catch (e: IdeScriptException) {
      // If the layout script fails to start, no consumer is returned and nothing is written.
      return null
    }
  }

  /**
   * Separators are converted to the system form before the text is parsed as a path.
   */
  private fun destination(): Path = Paths.get(FileUtil.toSystemDependentName(pathField.text))

  /**
   * An empty field reads as null, and setting null clears the field.
   */
  var path: String?
    get() = StringUtil.nullize(pathField.text)
    set(value) {
      pathField.text = value.orEmpty()
    }

  /**
   * A layout is identified by its full file name, including the extension the combo hides.
   */
  var layout: String?
    get() = layoutBox.item?.name
    set(value) {
      layoutBox.item = value?.let { SchemaLayoutScripts.findScript(it) }
    }
}
