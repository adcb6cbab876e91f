package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.util.Pair
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.util.messages.Topic
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.GridBag
import com.jetbrains.cidr.cpp.toolchains.docker.DockerHelper
import com.jetbrains.cidr.cpp.toolchains.docker.DockerSettingsConfigurable
import com.jetbrains.cidr.cpp.toolchains.ui.ToolchainPanel
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The Toolchains settings page: the toolchains in order (the first is the default one), each with its tool set (kind and
 * folder), its compilers when not the tool set's own, and its debugger. Toolchains are added, removed, moved first and
 * edited on copies; apply replaces the configured ones and tells [TOPIC] which were renamed.
 */
class CPPToolchainsConfigurable : Configurable {
  /** Hears the page change the toolchains (CMake profiles follow renames). */
  interface Listener {
    /** The toolchains as applied, and the renames (old name, new name) among them. */
    fun toolchainsChanged(newToolchains: List<CPPToolchains.Toolchain>, renames: List<Pair<String, String>>) {}

    /** A toolchain's name was changed on the page (not applied yet). */
    fun toolchainRenamed(index: Int, originalName: String, newName: String) {}

    /** The page applied its toolchains. */
    fun toolchainsApplied() {}
  }

  /** A toolchain being edited, with the name it had when the page was reset (null for one added on the page). */
  private class Entry(val toolchain: CPPToolchains.Toolchain, val originalName: String?) {
    override fun toString(): String = toolchain.name.ifEmpty { "<unnamed>" } + " (" + toolchain.toolSetKind.displayName + ")"
  }

  private val model = DefaultListModel<Entry>()
  private var list: JList<Entry>? = null
  private var preselectedIndex = -1
  private var preselectedName: String? = null
  private var updating = false

  private val nameField = JTextField(20)
  private val kindCombo = JComboBox(CPPToolSet.Kind.entries.toTypedArray()).apply { renderer = textListCellRenderer("", CPPToolSet.Kind::getDisplayName) }
  private val toolSetPathField = JTextField(20)
  private val cCompilerField = JTextField(20)
  private val cxxCompilerField = JTextField(20)
  private val debuggerKindCombo = JComboBox(CPPDebugger.Kind.entries.toTypedArray())
  private val debuggerPathField = JTextField(20)
  /** A Docker toolchain's server and image, edited by the Docker part's rows (when it is installed). */
  private val dockerPanel = ToolchainPanel()
  private var dockerEditor: DockerSettingsConfigurable? = null
  /** What the selected toolchain's C compiler says of its version (`--version`, run where the toolchain's tools run). */
  private val versionLabel = JLabel()
  private val environmentLabel = JLabel()
  @Volatile private var versionCheck: Future<*>? = null

  override fun getDisplayName(): String = "Toolchains"

  /** Selects the toolchain of that index of the configured ones when the page shows. */
  fun setPreselectedToolchain(index: Int) {
    preselectedIndex = index
    if (index in 0 until model.size()) list?.selectedIndex = index
  }

  /** Selects the toolchain of that name (the default one for null). */
  fun setSelectedToolchain(name: String?) {
    preselectedName = name
    val index = if (name == null) 0 else (0 until model.size()).firstOrNull { model[it].toolchain.name == name } ?: return
    if (index < model.size()) list?.selectedIndex = index
  }

  /** The toolchains on the page, in order. */
  val toolchains: List<CPPToolchains.Toolchain>
    get() = (0 until model.size()).map { model[it].toolchain }

  /** The toolchain selected on the page, whose fields the form shows. */
  val selectedToolchain: CPPToolchains.Toolchain?
    get() = list?.selectedValue?.toolchain

  override fun createComponent(): JComponent {
    val created = JList(model)
    list = created
    created.addListSelectionListener { if (!it.valueIsAdjusting) showSelected() }

    val buttons = JPanel()
    buttons.add(JButton("Add").apply { addActionListener { addToolchain() } })
    buttons.add(JButton("Remove").apply { addActionListener { removeSelected() } })
    buttons.add(JButton("Make Default").apply { addActionListener { moveSelectedFirst() } })

    val form = JPanel(GridBagLayout())
    row(form, 0, "Name:", nameField)
    row(form, 1, "Tool set:", kindCombo)
    row(form, 2, "Tool set folder:", toolSetPathField)
    row(form, 3, "C Compiler:", cCompilerField)
    row(form, 4, "C++ Compiler:", cxxCompilerField)
    row(form, 5, "Debugger:", debuggerKindCombo)
    row(form, 6, "Debugger path:", debuggerPathField)
    DockerHelper.getInstanceIfAvailable()?.let { helper ->
      val editor = helper.createCredentialsEditor(dockerPanel, GridBag())
      editor.setStateChangeListener { if (!updating) selectedToolchain?.let { if (it.toolSetKind == CPPToolSet.Kind.DOCKER) editor.apply(it, it.name, false) } }
      dockerEditor = editor
      row(form, 7, "Docker:", dockerPanel)
    }
    row(form, 8, "Version:", versionLabel)
    row(form, 9, "Environment:", environmentLabel)
    for (field in listOf(nameField, toolSetPathField, cCompilerField, cxxCompilerField, debuggerPathField)) {
      field.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = edited(field)
        override fun removeUpdate(e: DocumentEvent) = edited(field)
        override fun changedUpdate(e: DocumentEvent) = edited(field)
      })
    }
    kindCombo.addActionListener { edited(kindCombo) }
    debuggerKindCombo.addActionListener { edited(debuggerKindCombo) }

    val left = JPanel(BorderLayout())
    left.add(JScrollPane(created), BorderLayout.CENTER)
    left.add(buttons, BorderLayout.SOUTH)
    val panel = JPanel(BorderLayout())
    panel.add(left, BorderLayout.WEST)
    panel.add(form, BorderLayout.CENTER)
    reset()
    return panel
  }

  private fun row(panel: JPanel, y: Int, label: String, field: JComponent) {
    val c = GridBagConstraints()
    c.gridy = y
    c.insets = Insets(2, 4, 2, 4)
    c.anchor = GridBagConstraints.WEST
    panel.add(JLabel(label), c)
    c.gridx = 1
    c.weightx = 1.0
    c.fill = GridBagConstraints.HORIZONTAL
    panel.add(field, c)
  }

  override fun reset() {
    updating = true
    try {
      model.clear()
      for (toolchain in CPPToolchains.getInstance().toolchains) model.addElement(Entry(toolchain.copy(), toolchain.name))
    }
    finally {
      updating = false
    }
    val index = when {
      preselectedName != null -> (0 until model.size()).firstOrNull { model[it].toolchain.name == preselectedName } ?: 0
      preselectedIndex in 0 until model.size() -> preselectedIndex
      else -> 0
    }
    if (model.size() > 0) list?.selectedIndex = index
    showSelected()
    // off the event thread (the page shown by a command) the page waits for its version check
    if (!ApplicationManager.getApplication().isDispatchThread) {
      runCatching { versionCheck?.get(60, TimeUnit.SECONDS) }
      ApplicationManager.getApplication().invokeAndWait {}
    }
  }

  /** Runs the toolchain's C compiler with --version on a pooled thread, where the toolchain's tools run; shows its first line. */
  private fun checkVersion(toolchain: CPPToolchains.Toolchain?) {
    versionLabel.text = if (toolchain == null) "" else "Checking..."
    environmentLabel.text = versionLabel.text
    if (toolchain == null) return
    val copy = toolchain.copy()
    versionCheck = ApplicationManager.getApplication().executeOnPooledThread {
      val text = try { detectVersion(copy) } catch (e: Exception) { "Cannot run the compiler: ${e.message}" }
      ApplicationManager.getApplication().invokeLater { if (selectedToolchain?.name == copy.name) versionLabel.text = text }
      val tools = checkEnvironment(copy)
      ApplicationManager.getApplication().invokeLater { if (selectedToolchain?.name == copy.name) environmentLabel.text = tools }
    }
  }

  /** What the registered checkers find in the toolchain's environment: its build tool and compilers, or their error. */
  private fun checkEnvironment(toolchain: CPPToolchains.Toolchain): String {
    val environment = CPPToolchains.createCPPEnvironment(null, toolchain, EnvironmentProblems(), true) ?: return ""
    return DevEnvironmentChecker.EP_NAME.extensionList.joinToString("; ") { checker ->
      val found = checker.checkDevEnvironment(environment)
      found.error ?: "Build tool: ${found.makePath ?: "not found"}, C compiler: ${found.cCompilerPath ?: "not found"}, " +
                     "C++ compiler: ${found.cxxCompilerPath ?: "not found"}"
    }
  }

  private fun detectVersion(toolchain: CPPToolchains.Toolchain): String {
    val problems = EnvironmentProblems()
    val environment = CPPToolchains.createCPPEnvironment(null, toolchain, problems, true) ?: return problems.problems.joinToString("; ")
    val docker = toolchain.dockerSettingsHandler
    if (toolchain.toolSetKind == CPPToolSet.Kind.DOCKER && docker != null && DockerHelper.getInstance().canReadToolVersion(docker) == false) {
      return "Cannot read the tools' versions: the server does not answer or has no such image"
    }
    val output = environment.hostMachine.runProcess(GeneralCommandLine(toolchain.customCCompilerPath ?: "gcc", "--version"), null, 60_000)
    return if (output.exitCode == 0) output.stdoutLines.firstOrNull().orEmpty() else "The compiler failed: " + (output.stderr.trim().ifEmpty { output.stdout.trim() })
  }

  override fun isModified(): Boolean = toolchains != CPPToolchains.getInstance().toolchains

  @Throws(ConfigurationException::class)
  override fun apply() {
    val names = HashSet<String>()
    for (toolchain in toolchains) {
      if (toolchain.name.isBlank()) throw ConfigurationException("A toolchain has no name")
      if (!names.add(toolchain.name)) throw ConfigurationException("There are two toolchains named '${toolchain.name}'")
      if (!toolchain.debugger.isValid) throw ConfigurationException("The debugger of toolchain '${toolchain.name}' has no path")
    }
    val applied = toolchains.map { it.copy() }
    val renames = (0 until model.size()).mapNotNull { i ->
      val entry = model[i]
      if (entry.originalName != null && entry.originalName != entry.toolchain.name) Pair(entry.originalName, entry.toolchain.name) else null
    }
    CPPToolchains.getInstance().setToolchains(applied)
    val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
    publisher.toolchainsChanged(CPPToolchains.getInstance().toolchains, renames)
    publisher.toolchainsApplied()
    // the applied names are the originals from now on
    val selected = list?.selectedIndex ?: -1
    reset()
    if (selected in 0 until model.size()) list?.selectedIndex = selected
  }

  /** Adds a system toolchain with the bundled GDB, named after the others, and selects it. */
  fun addToolchain(): CPPToolchains.Toolchain {
    val taken = toolchains.map { it.name }.toSet()
    val name = generateSequence(1) { it + 1 }.map { if (it == 1) "System" else "System $it" }.first { it !in taken }
    val toolchain = CPPToolchains.Toolchain(name, CPPToolSet.Kind.SYSTEM, null, CPPDebugger.bundledGdb())
    model.addElement(Entry(toolchain, null))
    list?.selectedIndex = model.size() - 1
    return toolchain
  }

  fun removeSelected() {
    val index = list?.selectedIndex ?: return
    if (index < 0) return
    model.remove(index)
    if (model.size() > 0) list?.selectedIndex = minOf(index, model.size() - 1) else showSelected()
  }

  /** Makes the selected toolchain the default one: the first. */
  fun moveSelectedFirst() {
    val index = list?.selectedIndex ?: return
    if (index <= 0) return
    val entry = model.remove(index)
    model.add(0, entry)
    list?.selectedIndex = 0
  }

  /** Shows the selected toolchain's fields; the form is disabled when none is selected. */
  private fun showSelected() {
    val toolchain = selectedToolchain
    updating = true
    try {
      nameField.text = toolchain?.name.orEmpty()
      kindCombo.selectedItem = toolchain?.toolSetKind
      toolSetPathField.text = toolchain?.toolSetPath.orEmpty()
      cCompilerField.text = toolchain?.customCCompilerPath.orEmpty()
      cxxCompilerField.text = toolchain?.customCXXCompilerPath.orEmpty()
      debuggerKindCombo.selectedItem = toolchain?.debuggerKind
      debuggerPathField.text = toolchain?.debugger?.customPath.orEmpty()
      debuggerPathField.isEnabled = toolchain != null && !toolchain.debuggerKind.isBundled
      for (field in listOf(nameField, kindCombo, toolSetPathField, cCompilerField, cxxCompilerField, debuggerKindCombo)) {
        field.isEnabled = toolchain != null
      }
      dockerPanel.isVisible = toolchain?.toolSetKind == CPPToolSet.Kind.DOCKER
      if (dockerPanel.isVisible) dockerEditor?.reset(toolchain?.dockerSettingsHandler)
    }
    finally {
      updating = false
    }
    checkVersion(toolchain)
  }

  /** Puts the form's field into the selected toolchain. */
  private fun edited(field: JComponent) {
    if (updating) return
    val index = list?.selectedIndex ?: return
    if (index < 0) return
    val entry = model[index]
    val toolchain = entry.toolchain
    when (field) {
      nameField -> {
        val oldName = toolchain.name
        toolchain.name = nameField.text.trim()
        if (oldName != toolchain.name) {
          ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).toolchainRenamed(index, entry.originalName ?: oldName, toolchain.name)
        }
      }
      kindCombo -> (kindCombo.selectedItem as? CPPToolSet.Kind)?.let {
        toolchain.toolSetKind = it
        dockerPanel.isVisible = it == CPPToolSet.Kind.DOCKER
        if (it == CPPToolSet.Kind.DOCKER) dockerEditor?.apply(toolchain, toolchain.name, false)
      }
      toolSetPathField -> toolchain.toolSetPath = toolSetPathField.text.trim().ifEmpty { null }
      cCompilerField -> toolchain.customCCompilerPath = cCompilerField.text.trim().ifEmpty { null }
      cxxCompilerField -> toolchain.customCXXCompilerPath = cxxCompilerField.text.trim().ifEmpty { null }
      debuggerKindCombo, debuggerPathField -> {
        val kind = debuggerKindCombo.selectedItem as? CPPDebugger.Kind ?: return
        toolchain.debugger = CPPDebugger.create(kind, debuggerPathField.text.trim().ifEmpty { null })
        debuggerPathField.isEnabled = !kind.isBundled
      }
    }
    model.set(index, entry)
  }

  companion object {
    @JvmField
    val TOPIC: Topic<Listener> = Topic.create("CPPToolchainsConfigurable", Listener::class.java)
  }
}
