package com.intellij.database.script.generator.ui

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptConsumer
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingSingleModelTask
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.content.Content
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

/**
 * The SQL Generator tool window's content: the script options on the left, and the script that creates the objects given last
 * (written again whenever an option changes).
 */
class ScriptGeneratorUI(private val project: Project) : Disposable {
  private val document = EditorFactory.getInstance().createDocument("")
  private val editor = EditorFactory.getInstance().createViewer(document, project)
  private val optionsPanel = ScriptOptionsPanel(ScriptGeneratorUIAlarmClosure(this))
  private var model: BasicModel? = null
  private var elements: List<BasicElement> = emptyList()
  private val settings = project.service<ScriptGeneratorSettings>()
  internal val fileLayoutPanel: ScriptFileLayoutPanel = ScriptFileLayoutPanel(settings, project, ScriptGeneratorUIGenerateReference(this)) {
    settings.outputPath = fileLayoutPanel.path
    settings.outputLayout = fileLayoutPanel.layout
  }

  val viewer: JComponent get() = editor.contentComponent
  val mainPanel: JComponent = JBUI.Panels.simplePanel(editor.component).addToLeft(ScrollPaneFactory.createScrollPane(optionsPanel.component, true))
    .addToTop(fileLayoutPanel.component)

  /** The tool window's tab that shows this UI. */
  var content: Content? = null

  /** Shows the script of the nodes' elements (a schema's with its tables) of the model, in the options the panel shows. */
  fun startGeneration(model: BasicModel, nodes: Iterable<BasicNode>) {
    this.model = model
    elements = nodes.filterIsInstance<BasicElement>()
    val task = createTask()
    optionsPanel.adjustOptionsUI(task, task.options)
    onRegenerationAlarm()
  }

  private fun createTask(consumer: ScriptConsumer<*>? = null): ScriptingSingleModelTask {
    // a dump hands the layout the objects inside the given ones too
    val objects = if (consumer == null) elements else model!!.basicTraverser().withRoots(elements).bfsTraversal().toList()
    val builder = ScriptingSingleModelTaskBuilder(model!!, ScriptCategory.CREATE_DEFINITION).addElements(objects)
    // the script runs in the schema when all its objects are in that one
    builder.setCurrentSchema(elements.map { it as? BasicSchema ?: it.schema }.distinct().singleOrNull())
    builder.setOptions(optionsPanel.gatherOptions())
    builder.setConsumer(consumer)
    return builder.build()
  }

  /** Hands the script of each of the objects given last to the consumer (Dump: to the files of the layout). */
  fun generate(consumer: ScriptConsumer<*>) {
    if (model == null) return
    ScriptGenerators.makeScript(project, createTask(consumer))
  }

  /** Writes the script again (an option changed). */
  fun onRegenerationAlarm() {
    if (model == null) return
    val text = ScriptGenerators.makeScript(project, createTask()).script.text
    ApplicationManager.getApplication().runWriteAction { document.setText(text) }
  }

  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }

  companion object {
    @JvmField
    val contextKey: Key<ScriptGeneratorUI> = Key.create("ScriptGeneratorUI")
  }
}
