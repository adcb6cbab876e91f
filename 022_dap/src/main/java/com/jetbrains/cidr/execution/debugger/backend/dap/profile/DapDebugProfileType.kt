/*
 * Defines the debug profile type for a DAP debugger. It creates default and empty settings states,
 * turns a profile's state into a driver configuration for launch or attach, and reports
 * misconfiguration warnings. It also builds the settings UI, binding text fields and a STDIO/TCP
 * radio group to the state. A shared AtomicBoolean carries the TCP choice from the radio button
 * into the macro suppliers of the launch and attach JSON editors. Each editor puts its supplier
 * onto its PSI file, where CidrMacroCompletionProvider reads it during completion.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.cidr.debugger.profiles.advancedGroup
import com.intellij.cidr.debugger.profiles.validateNonEmptyText
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil
import com.intellij.execution.ExecutionException
import com.intellij.ide.macro.Macro
import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDocumentManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNonNullableProperty
import com.intellij.ui.dsl.builder.impl.interactiveComponent
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDebuggerDapIcons
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.ScrollPaneConstants

class DapDebugProfileType : CidrDebugProfileType<DapDebugProfileState> {
  override val id: String get() = ID

  override val name: String get() = CidrDapBundle.message("dap.debugProfile.name")
  override val defaultDebugProfileName: String get() = "DAP"
  override val tileIcon: Icon get() = CidrDebuggerDapIcons.Microsoft_24x24
  override val listIcon: Icon get() = CidrDebuggerDapIcons.Microsoft_16x16

  /**
   * The default launch JSON refers to macros for the executable, working dir, arguments and
   * environment, and the attach JSON refers to the process id. The args, env and pid references
   * are left unquoted, unlike program and cwd.
   */
  override fun createDefaultState(): DapDebugProfileState = DapDebugProfileState()
    .apply {
      // trimIndent strips the shared leading indentation, so the stored JSON starts at column
      // zero.
      launchParameters = """
          {
            "program": "${macroReference("Executable")}",
            "cwd": "${macroReference("WorkingDir")}",
            "args": ${macroReference("Arguments")},
            "env": ${macroReference("Environment")}
          }
        """.trimIndent()
      attachParameters = """
          {
            "pid": ${macroReference("Pid")}
          }
        """.trimIndent()
    }

  /**
   * Unlike createDefaultState, this leaves every field at its BaseState default: launch and attach
   * parameters stay null and communication stays STDIO.
   */
  override fun createEmptyState(): DapDebugProfileState = DapDebugProfileState()

  @Throws(ExecutionException::class)
  override fun createDriverConfiguration(project: Project,
                                         profile: CidrDebugProfile<DapDebugProfileState>,
                                         isElevated: Boolean,
                                         isEmulateTerminal: Boolean,
                                         environment: CidrToolEnvironment): DebuggerDriverConfiguration {
    // A remote host machine is rejected before any configuration is built; getWarning reports the
    // same condition as Incompatible.
    if (environment.hostMachine.isRemote) {
      throw ExecutionException(CidrDapBundle.message("debugProfile.error.unsupported.execution.environment"))
    }

    return DapProfileDriverConfiguration(
      project,
      isElevated,
      isEmulateTerminal,
      profile.state,
      environment
    )
  }

  override fun createDriverConfigurationForAttach(project: Project,
                                                  profile: CidrDebugProfile<DapDebugProfileState>,
                                                  isElevated: Boolean,
                                                  environment: CidrToolEnvironment): DebuggerDriverConfiguration? {
    // Attach always passes isEmulateTerminal = false. It turns the remote-host ExecutionException
    // into a null result instead of propagating it.
    return try {
      createDriverConfiguration(project, profile, isElevated, false, environment)
    }
    catch (e: ExecutionException) {
      null
    }
  }

  override fun buildSettingsUi(
    project: Project,
    state: DapDebugProfileState,
    panel: Panel,
    disposable: Disposable,
    integratedPanels: MutableList<DialogPanel>
  ) {
    // Seeded from the saved communication kind and updated by the TCP radio listener. The macro
    // suppliers read it lazily, so completion reflects the radio choice at the moment it runs, not
    // when the panels were built.
    val tcpSelected = AtomicBoolean(state.communication == CommunicationKind.TCP)

    panel.row(CidrDapBundle.message("debugProfile.executable")) {
      // The path is trimmed when applied, so surrounding spaces never reach the state; a null
      // state value shows as an empty field.
      expandableTextField()
        .bindText(
          { state.debuggerExecutable ?: "" },
          { path -> state.debuggerExecutable = path.trim() }
        )
        .align(AlignY.TOP)
        .align(AlignX.FILL)
        .validationInfo { field ->
          validateNonEmptyText(
            field.interactiveComponent,
            DapDebugProfileTypeExecutableTextGetter(field),
            CidrDapBundle.message("debugProfile.error.debugger.executable.is.required")
          )
        }
        .applyToComponent {
          emptyText.text = CidrDapBundle.message("debugProfile.debugger.executable.placeholder")
        }
    }

    panel.advancedGroup {
      row(CidrDapBundle.message("debugProfile.debugger.arguments")) {
        expandableTextField()
          .bindText(
            { state.debuggerArguments ?: "" },
            { args -> state.debuggerArguments = args.trim() }
          )
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .applyToComponent {
            emptyText.text = CidrDapBundle.message("debugProfile.debugger.arguments.placeholder")
          }
      }

      // The selected radio value is bound through DapDebugProfileTypeCommunicationProperty to
      // state.communication, so applying writes STDIO or TCP there.
      buttonsGroup(CidrDapBundle.message("debugProfile.debugger.communication.header")) {
        row {
          radioButton(CidrDapBundle.message("debugProfile.debugger.communication.stdio"), CommunicationKind.STDIO)
        }

        row {
          val portRange = DAP_DEBUGGER_PORT_RANGE
          val useTcpRadioButton =
            radioButton(CidrDapBundle.message("debugProfile.debugger.communication.tcp"), CommunicationKind.TCP)

          // Keeps tcpSelected in step with the radio button as the user toggles it, before any
          // apply happens.
          useTcpRadioButton.selected.addListener { newValue ->
            tcpSelected.set(newValue)
          }

          // The port field is enabled only while TCP is selected. Its validator returns null for a
          // disabled field, so a leftover port under STDIO raises no error.
          intTextField()
            .label(CidrDapBundle.message("debugProfile.debugger.communication.tcp.port"))
            .bindText(
              { state.port ?: "" },
              { port -> state.port = port.trim() }
            )
            .enabledIf(useTcpRadioButton.selected)
            .validationInfo { field ->
              if (!field.isEnabled) return@validationInfo null

              val port = field.text
              // Blank text gives the "required" message. withOKEnabled still lets the dialog be
              // confirmed while the message is shown.
              if (port.isNullOrBlank()) {
                return@validationInfo ValidationInfo(
                  CidrDapBundle.message("debugProfile.error.debugger.port.is.required"),
                  component
                )
                  .withOKEnabled()
              }

              // Unparsable text and numbers outside DAP_DEBUGGER_PORT_RANGE share one message
              // naming both bounds. For example, 80 fails (below 1024) and 8080 passes.
              val p = port.trim().toIntOrNull()
              return@validationInfo if (p == null || p !in portRange)
                ValidationInfo(
                  CidrDapBundle.message("debugProfile.error.debugger.port.must.be.in.range",
                                        portRange.first.toString(), portRange.last.toString()),
                  component
                )
                  .withOKEnabled()
              else
                null
            }
        }
      }
        .bind(DapDebugProfileTypeCommunicationProperty(state))

      row {
        // The launch and attach editors are separate DialogPanels built with panel {}, not rows of
        // the outer Panel. Both are therefore also handed back through integratedPanels.
        val tabPane = JBTabbedPane()

        // Both panels get the same tcpSelected, so one radio toggle changes the macros offered in
        // both editors.
        val launchPanel = createLaunchPanel(state, tcpSelected)
        val attachPanel = createAttachPanel(state, tcpSelected)

        tabPane.addTab(CidrDapBundle.message("debugProfile.launch.tab"), launchPanel)
        tabPane.addTab(CidrDapBundle.message("debugProfile.attach.tab"), attachPanel)

        integratedPanels.add(launchPanel)
        integratedPanels.add(attachPanel)

        // resizableRow on this row and on the group lets the tabs take the spare vertical space.
        cell(tabPane).align(Align.FILL)
      }.resizableRow()
    }.resizableRow()
  }

  /**
   * Checks run in a fixed order and the first failure is returned: remote host, blank executable,
   * blank launch parameters, then the TCP port. A null environment skips the remote-host check.
   */
  override fun getWarning(project: Project,
                          profile: CidrDebugProfile<DapDebugProfileState>,
                          environment: CidrToolEnvironment?): Warning? {
    if (environment != null && environment.hostMachine.isRemote) {
      return Warning.Incompatible(CidrDapBundle.message("debugProfile.error.unsupported.execution.environment"))
    }

    val state = profile.state
    if (state.debuggerExecutable.isNullOrBlank()) {
      return Warning.Misconfigured(CidrDapBundle.message("debugProfile.error.debugger.command.is.missing"))
    }
    if (state.launchParameters.isNullOrBlank()) {
      return Warning.Misconfigured(CidrDapBundle.message("debugProfile.error.debugger.launch.parameters.are.required"))
    }

    return tcpPortWarning(state)
  }

  /**
   * Returns null unless TCP is chosen. A null or empty port gives "missing". A port of "  " is not
   * empty, trims to "" and fails toIntOrNull, giving "invalid". A port of "70000" parses but is
   * out of range. A port of " 9000 " passes after trimming.
   */
  private fun tcpPortWarning(state: DapDebugProfileState): Warning? {
    if (state.communication != CommunicationKind.TCP) return null

    val port = state.port
    if (port.isNullOrEmpty()) return Warning.Misconfigured(CidrDapBundle.message("debugProfile.error.tcp.port.is.missing"))
    val portNumber = port.trim().toIntOrNull() ?: return Warning.Misconfigured(CidrDapBundle.message("debugProfile.error.invalid.tcp.port", port))
    if (portNumber !in DAP_DEBUGGER_PORT_RANGE) {
      return Warning.Misconfigured(CidrDapBundle.message("debugProfile.error.tcp.port.is.out.of.range", portNumber))
    }
    return null
  }

  /**
   * Builds a standalone DialogPanel holding a JSON editor for the launch parameters. The binding
   * trims text both when loading from and when saving to the state, and toNonNullableProperty("")
   * loads a null value as empty text.
   */
  fun createLaunchPanel(state: DapDebugProfileState, tcpSelected: AtomicBoolean): DialogPanel {
    return panel {
      row {
        val macros = getMacrosForCompletion(DAP_LAUNCH_MACROS, tcpSelected)
        cell(createJsonTextField(state.launchParameters ?: "", macros))
          .bind(
            { component: EditorTextField -> component.text.trim() },
            { component, value -> component.text = value.trim() },
            DapDebugProfileTypeLaunchParametersProperty(state).toNonNullableProperty("")
          )
          .align(Align.FILL)
          .validationInfo { field ->
            if (!field.isEnabled) return@validationInfo null

            // Reached only while the editor is enabled. The getter lets validateNonEmptyText read
            // the live editor text each time it validates.
            validateNonEmptyText(
              field,
              DapDebugProfileTypeLaunchParametersTextGetter(field),
              CidrDapBundle.message("debugProfile.error.debugger.launch.parameters.are.required")
            )
          }
      }.resizableRow()
    }
  }

  /**
   * Mirrors createLaunchPanel, but is bound to attachParameters and uses the attach macro set.
   */
  fun createAttachPanel(state: DapDebugProfileState, tcpSelected: AtomicBoolean): DialogPanel {
    return panel {
      row {
        val macros = getMacrosForCompletion(DAP_ATTACH_MACROS, tcpSelected)
        cell(createJsonTextField(state.attachParameters ?: "", macros))
          .bind(
            { component: EditorTextField -> component.text.trim() },
            { component, value -> component.text = value.trim() },
            DapDebugProfileTypeAttachParametersProperty(state).toNonNullableProperty("")
          )
          .align(Align.FILL)
          .validationInfo { field ->
            validateNonEmptyText(
              field,
              DapDebugProfileTypeAttachParametersTextGetter(field),
              CidrDapBundle.message("debugProfile.error.debugger.attach.parameters.are.required")
            )
          }
      }.resizableRow()
    }
  }

  // The debugger port macro is only offered while TCP communication is selected
  private fun getMacrosForCompletion(macros: List<Macro>, tcpSelected: AtomicBoolean): Supplier<List<Macro>> {
    // plus builds a new list on each call, so the shared macros list is never changed. A fresh
    // port macro instance is created per request.
    return Supplier {
      if (tcpSelected.get()) macros.plus(CidrDapDebuggerPortMacro())
      else macros
    }
  }

  fun createJsonTextField(text: String, macros: Supplier<List<Macro>>): EditorTextField {
    // If no JSON language is registered, the field falls back to plain text; the macro supplier is
    // still attached.
    val jsonLang = Language.findLanguageByID("JSON")
    val fileType: LanguageFileType = jsonLang?.associatedFileType ?: FileTypes.PLAIN_TEXT
    // Uses the first open project, or the default project when none is open; the PSI lookup and
    // the editor both use that project.
    val project: Project =
           ProjectManager.getInstance().openProjects.firstOrNull()
           ?: ProjectManager.getInstance().defaultProject
    // The in-memory file holds the initial text. Its document becomes the editor's document, so
    // edits land in the document whose PSI file carries the macro supplier.
    val virtualFile = LightVirtualFile("dap.json", fileType, text)
    val doc: Document? = FileDocumentManager.getInstance().getDocument(virtualFile)
    // With no document, neither the supplier nor the highlighting setting is attached.
    if (doc != null) {
      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(doc)
      psiFile?.putUserData(CidrMacroCompletionProvider.MACROS_SUPPLIER, macros)
      // SKIP_HIGHLIGHTING stops the highlighting daemon from analysing this file; the colouring
      // comes from the editor highlighter set below.
      psiFile?.let { HighlightLevelUtil.forceRootHighlighting(it, FileHighlightingSetting.SKIP_HIGHLIGHTING) }
    }
    val textEditor = DapDebugProfileTypeCreateJsonTextFieldResultClosure(doc, project, fileType)

    // Runs when the editor is created: it makes the editor multi-line in embedded-dialog mode with
    // a horizontal scrollbar only, and ties it to the same virtual file.
    textEditor.addSettingsProvider { editor ->
      editor.setEmbeddedIntoDialogWrapper(true)
      editor.setHorizontalScrollbarVisible(true)
      editor.scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
      editor.setOneLineMode(false)

      editor.setHighlighter(EditorHighlighterFactory.getInstance().createEditorHighlighter(project, fileType))
      editor.setFile(virtualFile)
    }
    return textEditor
  }

  companion object {
    const val ID = "dap"
  }
}

/**
 * Inclusive range shared by the settings validator and tcpPortWarning: 1024 and 65535 are
 * accepted, while 1023 and 65536 are not.
 */
internal val DAP_DEBUGGER_PORT_RANGE = 1024..65535
