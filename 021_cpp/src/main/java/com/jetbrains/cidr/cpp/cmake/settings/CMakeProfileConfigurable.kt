/*
 * Edits one CMake profile in a settings dialog. Every editable value lives in an observable
 * property of a single PropertyGraph, and Kotlin delegates give the rest of the class normalized
 * views of those properties. The Swing panel is built lazily and bound to the same properties, so
 * edits from the UI and from code meet in the graph. afterChange listeners, registered in init and
 * in the field builders, pass each change on to name suggestion, the CMake version check, inline
 * hints, the generator combo box, the cache variables table and preset parsing. reset copies the
 * stored profile into the properties, uiProfile reads them back as a new Profile, and apply
 * validates before replacing profile. Slow work runs off the UI thread through coroutine scopes, a
 * checker, a task queue and a cache, and its results are written back on the EDT.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.github.benmanes.caffeine.cache.Caffeine
import com.github.benmanes.caffeine.cache.LoadingCache
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.configurations.ParametersList
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.macro.MacrosDialog
import com.intellij.ide.setToolTipText
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.BackgroundTaskQueue
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.FixedComboBoxEditor
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.validation.WHEN_PROPERTY_CHANGED
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.platform.util.coroutines.sync.OverflowSemaphore
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.EditorTextField
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.ExtendableEditorSupport
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.VerticalComponentGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.toJBEmptyBorder
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.Function
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.initOnShow
import com.intellij.util.ui.showingScope
import com.jetbrains.cidr.ToolVersion
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.ToolchainsBundle
import com.jetbrains.cidr.cpp.cmake.CMakeProfileMacro
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel
import com.jetbrains.cidr.cpp.cmake.presets.getPresetName
import com.jetbrains.cidr.cpp.cmake.settings.completion.CMakeOptionsCache
import com.jetbrains.cidr.cpp.cmake.settings.completion.CMakeOptionsCompletionProvider
import com.jetbrains.cidr.cpp.cmake.settings.completion.installAutoPopupOnDash
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeStatisticsCollector
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUtil
import com.jetbrains.cidr.cpp.toolchains.Checker
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import icons.CMakeIcons
import java.awt.BorderLayout
import java.io.File
import java.nio.file.InvalidPathException
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultRowSorter
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly

/**
 * initial supplies the first values, the preset flag and the profile name used to look up cache
 * data. parent owns this configurable's disposal and provides the shared toolchain combo box,
 * generation directories and unique profile names. updateTree is run whenever the name, the
 * enabled flag or the sharing flag changes.
 */
class CMakeProfileConfigurable(
  internal val project: Project,
  private val initial: CMakeSettings.Profile,
  internal val parent: CMakeConfigurable,
  private val updateTree: Runnable? = null
) : NamedConfigurable<CMakeSettings.Profile>(false, updateTree), Disposable {

  /** General property graph for the panel */
  private val propertyGraph = PropertyGraph()

  /** Main name property of the configurable panel */
  private val nameProperty = propertyGraph.property("")

  /** User-selected generator property */
  private val generatorProperty = propertyGraph.property<CMakeGeneratorComboBox.Item>(CMakeGeneratorComboBox.DefaultGeneratorItem)

  /** Default generator name (auto-detected) */
  private val defaultGeneratorNameProperty = propertyGraph.property("")

  /** Build type property */
  private val buildTypeProperty = propertyGraph.property<String?>("Debug")

  /** Toolchain name property */
  private val toolchainNameProperty = propertyGraph.property<String?>(null)

  /** General options property */
  private val cmakeOptionsProperty = propertyGraph.property("")

  /** Additional environment property */
  private val additionalEnvironmentProperty = propertyGraph.property<Map<String, String>>(emptyMap())

  /** Pass the parent's environment to the built process property */
  private val passParentEnvironmentProperty = propertyGraph.property(false)

  /** Generation directory property */
  internal val generationDirProperty = propertyGraph.property("")

  /** Build options property */
  private val buildOptionsProperty = propertyGraph.property("")

  /** Registered build types property */
  private val registeredBuildTypesProperty = propertyGraph.property<List<String>>(listOf())

  /** CMake API Compatibility check state property */
  private val cmakeApiCompatibilityStateProperty =
    propertyGraph.property(CMakeVersionCheckerState.Result.OK)

  /** Detected CMake version property */
  private val cmakeVersionProperty =
    propertyGraph.property<ToolVersion?>(null)

  /** Link to the review of CMake options page */
  private val cmakeAllOptionsLinkProperty =
    propertyGraph.property(CMakeBundle.message("cmake.settings.cmake.options.link.latest.address"))

  /** CMake options inline hints property */
  private val cmakeInlineHintProperty = propertyGraph.property("")

  /** Generation directory property placeholder */
  private val generationDirHintProperty = propertyGraph.property("")

  /** Build options inline hints property */
  private val buildOptionsInlineHintProperty = propertyGraph.property("")

  /** Enable profile property */
  private val profileEnabledProperty = propertyGraph.property(true)

  /** Enable state sharing property */
  private val sharingEnabledProperty = propertyGraph.property(true)

  /**
   * Holds the name shown in the tree and the banner. It follows nameProperty only for profiles
   * that do not come from a preset; preset profiles keep the display name they were loaded with.
   */
  private val displayNameProperty = propertyGraph.property("")

  /**
   * Reads normalize the raw text. When CMakeSettings.normalizeProfileName yields null, the getter
   * returns a name suggested from the current build type and toolchain, so the field may be empty
   * while name is not. Writes store the text unchanged.
   */
  var name: String by nameProperty.transform({ getEffectiveProfileName(it) }, { it })

  private var generator: CMakeGeneratorComboBox.Item by generatorProperty

  internal var defaultGeneratorName: String by defaultGeneratorNameProperty

  /**
   * The property may hold null or untrimmed text typed into the editable combo box. Only the
   * getter applies CMakeSettings.normalizeBuildType.
   */
  var buildType: String by buildTypeProperty.transform(
    { CMakeSettings.normalizeBuildType(it) },
    { it },
  )

  /**
   * The property keeps whatever was assigned, including the raw value set through
   * setToolchainNameRaw. Readers see the value after
   * CPPToolchains.Toolchain.normalizeToolchainName.
   */
  internal var toolchainName: String? by toolchainNameProperty.transform(
    { CPPToolchains.Toolchain.normalizeToolchainName(it) },
    { it },
  )

  /**
   * The backing property is a non-null String, so assigning null stores an empty string. Reads
   * come back through CMakeSettings.normalizeOptions.
   */
  var cmakeOptions: String? by cmakeOptionsProperty.transform(
    { CMakeSettings.normalizeOptions(it) },
    { it.orEmpty() },
  )

  private var additionalEnvironment: Map<String, String> by additionalEnvironmentProperty.transform(
    { CMakeSettings.normalizeEnvironment(it) },
    { it },
  )

  private var passParentEnvironment: Boolean by passParentEnvironmentProperty

  /**
   * A blank path, for example "   ", reads as null. Assigning null writes an empty string to the
   * text property.
   */
  var generationDir: File? by generationDirProperty.transform(
    { if (it.isBlank()) null else File(it) },
    { it?.path.orEmpty() },
  )

  private var buildOptions: String? by buildOptionsProperty.transform(
    { CMakeSettings.normalizeOptions(it) },
    { it.orEmpty() },
  )

  private var registeredBuildTypes: List<String> by registeredBuildTypesProperty

  private var cmakeApiCompatibilityState: CMakeVersionCheckerState.Result by cmakeApiCompatibilityStateProperty

  private var cmakeVersion: ToolVersion? by cmakeVersionProperty

  private var cmakeAllOptionsLink: String by cmakeAllOptionsLinkProperty

  internal var cmakeInlineHint: String by cmakeInlineHintProperty

  private var generationDirHint: String by generationDirHintProperty

  internal var buildOptionsInlineHint: String by buildOptionsInlineHintProperty

  var profileEnabled: Boolean by profileEnabledProperty

  /**
   * Maps the sharing checkbox to a location. true reads as SHARED and false as NOT_SHARED. On
   * write, only SHARED turns the checkbox on.
   */
  var storageLocation: CMakeSettings.State.Location by sharingEnabledProperty.transform(
    { if (it) CMakeSettings.State.Location.SHARED else CMakeSettings.State.Location.NOT_SHARED },
    { it == CMakeSettings.State.Location.SHARED },
  )

  /**
   * Taken from initial, so it cannot change while this configurable exists.
   */
  val fromPreset: Boolean
    get() = initial.fromPreset

  var displayNameField: String by displayNameProperty

  /**
   * Derived from the generator selection. It is true only when the selected item is the
   * NoGeneratorItem instance itself. Any write, true or false, selects NoGeneratorItem, because
   * the setter ignores its argument.
   */
  private val noGeneratorProperty: ObservableMutableProperty<Boolean> =
    generatorProperty.transform({ it === CMakeGeneratorComboBox.NoGeneratorItem },
      { CMakeGeneratorComboBox.NoGeneratorItem })
  private val noGenerator: Boolean by noGeneratorProperty

  /**
   * Set while suggestProfileName runs, so that a name write made during generation does not start
   * a second generation.
   */
  private val profileNameRecursionGuard = AtomicBoolean()
  /**
   * Shared by updateGeneratorComboBox, updateCMakeOptionsFromGenerator and
   * updatePresetDependencies. Without it, syncing the options text and the generator combo box
   * would trigger each other in turn.
   */
  private val generatorRecursionGuard = AtomicBoolean()

  /**
   * Build type before the latest change. It is passed to CMakeSettings.generateProfileName
   * together with the current value.
   */
  private var previousBuildType: String? = null
  /**
   * A null Ref means no toolchain change has been recorded yet. A Ref holding null records a
   * change to the default toolchain, which a bare String? could not tell apart from the first
   * case.
   */
  private var previousToolchainName: Ref<String?>? = null

  internal val workspace: CMakeWorkspace = CMakeWorkspace.getInstance(project)

  /** Queue for background parsing of CMake presets */
  private val cmakeInlineHintQueue =
    BackgroundTaskQueue(project, CMakeBundle.message("cmake.settings.hint.queue.title"))

  /**
   * Set when a version check is requested while the panel is not showing. It is consumed when the
   * CMake options field becomes visible or when the deferred check runs.
   */
  private var cmakeCheckVersionOnShow = false
  internal val cmakeVersionChecker = createCMakeVersionChecker()
  /**
   * Has a single permit, so CMake version checks run one at a time.
   */
  private val checkerSemaphore = OverflowSemaphore(1, overflow = BufferOverflow.DROP_OLDEST)

  /**
   * Both stay null until the panel is built. Every use goes through ?., so updates that arrive
   * earlier are skipped.
   */
  private var generatorComboBox: CMakeGeneratorComboBox? = null
  private var toolchainComboBox: CPPToolchainsComboBox? = null

  /**
   * When true, suggestProfileName returns the given name without generating a new one.
   */
  internal var dontUpdateName = false
  /**
   * Starts as true so that no preset parsing happens before the first reset. reset sets it again
   * while it loads the stored options.
   */
  private var ignorePresetUpdate = true
  /**
   * Preset name last handed to the parsing queue, so an unchanged preset is not parsed twice.
   */
  private var previousPresetName: String? = null

  /** Columns of the CMake cache variables table */
  private val columns = arrayOf<ColumnInfo<TableCMakeVariable, String>>(CMakeVariableNameColumnInfo(), CMakeVariableValueColumnInfo(this))

  /**
   * Assigned when the cache variables table cell is built. It is used only to turn off re-sorting
   * after the first model update.
   */
  private var optionsTable: CMakeOptionsTable? = null

  /**
   * Starts empty and is sorted on column index 1, the value column, in descending order. Rows come
   * from the loaded CMake cache and from -D style entries in the options text.
   */
  private val optionsModel = ListTableModel<TableCMakeVariable>(columns, ArrayList(), 1, SortOrder.DESCENDING)

  /**
   * Set until the first model update, which also records the original option values of the table rows.
   */
  private var optionsModelIsInitializing = true

  /**
   * Child scope of the workspace coroutine scope. dispose cancels it together with
   * generatorUpdateScope.
   */
  private val hintUpdateScope = PreemptiveCoroutineScope("hintUpdateScope", CMakeWorkspace.getInstance(project).coroutineScope)

  private val generatorUpdateScope = PreemptiveCoroutineScope("generatorUpdateScope", CMakeWorkspace.getInstance(project).coroutineScope)

  /**
   * Keyed by Key, so a request with an equal project, profile snapshot, profile index and
   * generation directory reuses the earlier result. The builder sets no size or expiry limit, so
   * entries remain for as long as this configurable lives.
   */
  private val generatorParametersCache: LoadingCache<Key, CMakeGeneratorParameters?> = Caffeine.newBuilder()
    .build(CMakeProfileConfigurableGeneratorParametersCacheClosure)

  /**
   * Volatile because the callbacks of the background cache-loading task read it to skip UI work
   * after disposal.
   */
  @Volatile
  var isDisposed = false

  init {
    // Requests the options cache instance up front. The returned value is not kept.
    CMakeOptionsCache.getInstance()

    nameProperty.afterChange {
      if (!fromPreset) {
        displayNameField = it
      }
    }

    // Order matters: the name is re-suggested while previousBuildType still holds the old value,
    // and the old value is replaced only at the end. For example, on a change from Debug to
    // Release, generateProfileName receives Debug as the previous build type and Release as the
    // current one.
    buildTypeProperty.afterChange {
      name = suggestProfileName(name)
      checkCMakeVersion()
      updateInlineHints()
      previousBuildType = buildType
    }

    // Same pattern as the build type listener. In addition, the default generator is looked up
    // again for the new toolchain before the previous toolchain name is replaced.
    toolchainNameProperty.afterChange {
      name = suggestProfileName(name)
      checkCMakeVersion()
      updateInlineHints()
      updateCMakeDefaultGenerator()
      previousToolchainName = Ref.create(toolchainName)
    }

    // Any edit of the options text re-checks the CMake version, refreshes the hints, moves the
    // generator combo box to the -G value, merges -D variables into the cache table and may start
    // preset parsing.
    cmakeOptionsProperty.afterChange {
      checkCMakeVersion()
      updateInlineHints()
      updateGeneratorComboBox()
      updateOptionsModel()
      updatePresetDependencies()
    }

    // The version checker computes API compatibility only when a generator is given or no
    // generator is used, so switching this flag needs a new check.
    noGeneratorProperty.afterChange {
      checkCMakeVersion()
      updateInlineHints()
    }

    // Writes the normalized build type back through its property each time the list of registered
    // build types changes.
    registeredBuildTypesProperty.afterChange {
      buildType = buildType
    }

    // The link to the options reference depends on the detected CMake version.
    cmakeVersionProperty.afterChange {
      updateCMakeAllOptionsLink()
    }

    // The tree icon depends on the enabled flag, so the tree is refreshed.
    profileEnabledProperty.afterChange {
      updateTree?.run()
    }

    sharingEnabledProperty.afterChange {
      updateTree?.run()
    }

    // The panel has its own name row, so the name field that NamedConfigurable provides is hidden.
    setNameFieldShown(false)

    // Disposing the parent configurable also disposes this one.
    Disposer.register(parent, this)
  }

  /**
   * Last applied profile. It starts as initial and is replaced only by apply. isModified and reset
   * both work against it.
   */
  var profile: CMakeSettings.Profile = initial
    private set

  /**
   * Clearable, so dispose can drop the panel; the next access builds a fresh one.
   */
  private val panel = SynchronizedClearableLazy {
    val panel = createPanel()
    // For preset profiles, every top-level component except the enable checkbox is disabled, so
    // such a profile can only be switched on or off.
    panel.components.forEach { component ->
      if (enableCheckboxName != component.name) {
        component.isEnabled = !initial.fromPreset
      }
    }
    panel.registerValidators(this)
    panel
  }

  // Syncs the cache variables table with the variables defined in the CMake options
  private fun updateOptionsModel() {
    // No rows means the cache has not loaded yet. The load's success callback calls this method
    // again after adding the cache rows.
    if (optionsModel.items.isEmpty()) return

    // Clears the options value of every row and removes the rows that exist only because of the
    // options text (isUser). They are rebuilt below from the current text. mapNotNull collects the
    // rows into a new list first, so rows are removed while iterating that copy rather than the
    // model.
    optionsModel.items
      .mapNotNull { row ->
        row.currentOptionsValue = null
        if (row.isUser) row else null
      }
      .forEach { optionsModel.removeRow(optionsModel.indexOf(it)) }
    // Built after the removals so that the stored indices match the remaining cache rows.
    val nameToIdxMap = optionsModel.items.associate { it.variable.name to optionsModel.indexOf(it) }
    // Options that getVariable cannot turn into a variable are skipped. If the text names the same
    // cached variable twice, the later value wins.
    CMakeSettings.getOptionsList(cmakeOptions).forEach { option ->
      val cmakeVariable = getVariable(option) ?: return@forEach
      val idx = nameToIdxMap[cmakeVariable.name]
      // A variable that is not in the cache becomes a user row whose original and current values
      // are both the option value.
      if (idx == null) {
        val newRow =
          TableCMakeVariable(cmakeVariable, true, cmakeVariable.value, cmakeVariable.value)
        optionsModel.addRow(newRow)
      }
      else {
        val cmakeVariableRow = optionsModel.getItem(idx)
        cmakeVariableRow.currentOptionsValue = cmakeVariable.value
        // The original options value is recorded only during the first update. Later edits change
        // only currentOptionsValue, so the difference between the two stays visible.
        if (optionsModelIsInitializing) {
          cmakeVariableRow.originalOptionsValue = cmakeVariable.value
        }
        // Column 1 is the value column, the second entry of columns.
        optionsModel.fireTableCellUpdated(idx, 1)
      }
    }

    // After the first filled update, re-sorting on every model change is turned off so rows do not
    // jump while the user types. If the table has not been built yet, only the flag is cleared.
    if (optionsModelIsInitializing) {
      optionsTable?.let { table -> (table.rowSorter as? DefaultRowSorter<*, *>)?.let { it.sortsOnUpdates = false } }
      optionsModelIsInitializing = false
    }
  }

  /**
   * Snapshot built from the normalizing getters. noGenerator comes from the generator selection
   * and fromPreset from initial, so both can differ from what a caller passed to setUiProfile.
   */
  val uiProfile: CMakeSettings.Profile
    get() = CMakeSettings.Profile(
      name,
      displayNameField,
      buildType,
      toolchainName,
      cmakeOptions,
      passParentEnvironment,
      additionalEnvironment,
      generationDir,
      buildOptions,
      profileEnabled,
      noGenerator,
      storageLocation,
      fromPreset
    )

  /**
   * Each assignment goes through its property and fires that property's listeners, so loading a
   * profile also triggers name suggestion, hint updates and table sync.
   */
  private fun setUiProfile(value: CMakeSettings.Profile) {
    name = value.name
    displayNameField = value.displayName
    buildType = value.buildType
    toolchainName = value.toolchainName
    cmakeOptions = value.generationOptions
    passParentEnvironment = value.passSystemEnvironment
    additionalEnvironment = value.additionalEnvironment
    generationDir = value.generationDir
    buildOptions = value.buildOptions
    profileEnabled = value.enabled
    storageLocation = value.storageLocation

    // The generator is only forced to NoGeneratorItem here. Otherwise it follows the -G value,
    // which the cmakeOptions listener applies through updateGeneratorComboBox.
    if (value.noGenerator) {
      generator = CMakeGeneratorComboBox.NoGeneratorItem
    }
  }

  /**
   * Creates the top pane of the project CMake configuration editor.
   */
  private fun createPanel(): DialogPanel {
    return panel {
      // Enable checkbox --------------------------------------------------------------------------------------------------------------------
      row {
        // The name marks this checkbox, so the lazy panel initializer leaves it enabled for preset
        // profiles.
        checkBox(CMakeBundle.message("cmake.settings.enable.profile.label"))
          .bindSelected(profileEnabledProperty)
          .applyToComponent { name = enableCheckboxName }
      }

      // Profile name field -----------------------------------------------------------------------------------------------------------------
      row("${CMakeBundle.message("cmake.settings.name.label")}:") {
        nameField()
          .resizableColumn()
          .align(AlignX.FILL)
        // Preset profiles get no sharing checkbox; their storage location can only change through
        // storageLocation.
        if (!fromPreset) {
          checkBox(CMakeBundle.message("cmake.settings.share.profile.checkbox"))
            .bindSelected(sharingEnabledProperty)
            .contextHelp(CMakeBundle.message("cmake.settings.share.profile.checkbox.tooltip"))
        }
      }

      // Build Type panel -------------------------------------------------------------------------------------------------------------------
      row("${CMakeBundle.message("cmake.settings.build.type.label")}:") {
        buildTypeComboBox()
          .resizableColumn()
          .align(AlignX.FILL)
        comment(CMakeBundle.message("cmake.settings.build.type.comment"))
      }.layout(RowLayout.PARENT_GRID)

      // Toolchain selector -----------------------------------------------------------------------------------------------------------------
      row("${ToolchainsBundle.message("cpp.toolchain")}:") {
        // Built from the parent's shared toolchain combo box. The current toolchain name is pushed
        // back into the property once the combo box exists, and the combo box is disposed together
        // with this configurable.
        toolchainComboBox =
          CPPToolchainsUIUtils.toolchainComboBox(this, toolchainNameProperty, parent.getToolchainsCombobox())
            .align(AlignX.FILL)
            .applyToComponent {
              toolchainNameProperty.set(toolchainName)
              Disposer.register(this@CMakeProfileConfigurable, this)
            }.component
        // The link to the toolchain settings is offered only for a real project, not for the
        // default one.
        if (!project.isDefault)
          link(CMakeBundle.message("cmake.settings.toolchain.manage.link.text")) { openToolchainsSettings() }
      }.layout(RowLayout.PARENT_GRID)

      // CMake Generator field
      row("${CMakeBundle.message("cmake.settings.generator.label")}:") {
        generatorComboBox =
          generatorComboBoxCell()
            .align(AlignX.FILL)
            .component
      }

      // lateinit because the label row is built before the field it labels. setLabelFor is called
      // once the field exists.
      lateinit var cmakeOptionsLabel: JLabel

      // CMake Options field: label with a link to the list of CMake options
      row {
        cmakeOptionsLabel = label("${CMakeBundle.message("cmake.settings.cmake.options.label")}:")
          .applyToComponent { putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(bottom = false)) }
          .component

        // The comment text is formatted once, with the link as it is when the panel is built. The
        // click action reads cmakeAllOptionsLink each time it runs.
        comment(CMakeBundle.message("cmake.settings.cmake.options.comment", cmakeAllOptionsLink),
          action = { BrowserUtil.browse(cmakeAllOptionsLink) })
          .align(AlignX.RIGHT)
          .applyToComponent { putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(bottom = false)) }
      }
      row {
        cmakeOptionsField().align(AlignX.FILL).apply {
          cmakeOptionsLabel.setLabelFor(component)
        }
      }

      // CMake cache variables table
      cmakeOptionsTableGroup()

      // Generation directory field
      row(CMakeBundle.message("cmake.settings.generation.directory.label") + ":") {
        generationDirTextField()
          .align(AlignX.FILL)
          .applyToComponent {
            // The browse field is disposed together with this configurable.
            Disposer.register(this@CMakeProfileConfigurable, this)
          }
          .also { cmp ->
            if (project.isDefault)
              cmp.comment(CMakeBundle.message("cmake.settings.generation.directory.default.project.hint"), -1)
          }
      }

      // Build options field: options passed to the build tool
      row("${CMakeBundle.message("cmake.settings.build.option.label")}:") {
        buildOptionsField()
          .comment(CMakeBundle.message("cmake.settings.build.option.comment"), -1)
          .align(AlignX.FILL)
      }

      // Additional environment variables
      row("${CMakeBundle.message("cmake.settings.additional.environment.label")}:") {
        environmentTextField()
          .comment(CMakeBundle.message("cmake.settings.additional.environment.comment"), -1)
          .align(AlignX.FILL)
      }
    }.apply {
      // Applies the standard dialog gaps as an empty border around the whole form.
      border = IntelliJSpacingConfiguration().dialogUnscaledGaps.toJBEmptyBorder()
    }
  }

  companion object {
    private const val enableCheckboxName = "enable.checkbox"
    internal val LOG = logger<CMakeProfileConfigurable>()
    /**
     * Lives in the companion object, so the expanded state of the cache variables group is shared
     * by every profile configurable, and a new panel opens the group as the last one was left.
     */
    private var CMAKE_OPTIONS_TABLE_OPENED = false
  }

  /**
   * Builds the collapsible group that holds the cache variables table. The group is collapsed
   * unless a previous panel left it expanded.
   */
  private fun Panel.cmakeOptionsTableGroup() {
    val group = collapsibleGroup(CMakeBundle.message("cmake.settings.splitter.cache.variables"), false) {
      row {
        cmakeOptionsTable().align(AlignX.FILL)
      }
    }
    group.expanded = CMAKE_OPTIONS_TABLE_OPENED
    // Statistics are logged only when the group is expanded, but the shared flag records both
    // directions.
    group.addExpandedListener { expanded ->
      if (expanded) CMakeStatisticsCollector.OPTIONS_TABLE_EXPANDED.log(project)
      CMAKE_OPTIONS_TABLE_OPENED = expanded
    }
    group.topGap(TopGap.SMALL).bottomGap(BottomGap.SMALL)
  }

  /**
   * Wraps the settings panel into a scrollable container with a border.
   */
  override fun createOptionsPanel(): JComponent {
    // The lazily built panel is placed inside a scrollable container. The wrapper gets a border on
    // the left, top and right sides only.
    val scrollable = ScrollablePanel(BorderLayout()).apply {
      add(this@CMakeProfileConfigurable.panel.value)
    }
    return CMakeProfileConfigurableCreateOptionsPanelClosure(scrollable).apply {
      border = IdeBorderFactory.createBorder(SideBorder.LEFT or SideBorder.TOP or SideBorder.RIGHT)
    }
  }

  /**
   * The name shown in the tree is displayNameField. It tracks the name field except for preset
   * profiles.
   */
  override fun getDisplayName(): String = displayNameField

  /**
   * Does nothing: the name is edited only through the panel's own properties.
   */
  override fun setDisplayName(name: String?) {}

  override fun isModified(): Boolean = isModified(profile)

  /**
   * Builds a fresh uiProfile and compares it with the given profile through
   * Profile.equalsLocation.
   */
  fun isModified(initialProfile: CMakeSettings.Profile): Boolean {
    return !initialProfile.equalsLocation(uiProfile)
  }

  /**
   * If validation throws ConfigurationException, profile stays as it was.
   */
  override fun apply() {
    validateOnApply()
    profile = uiProfile
  }

  /**
   * ignorePresetUpdate is set around the load so the stored options do not start preset parsing.
   * previousPresetName is then set to the loaded preset, so parsing starts only when the user
   * switches to a different preset.
   */
  override fun reset() {
    ignorePresetUpdate = true

    setUiProfile(profile)
    registeredBuildTypes = findRegisteredBuildTypes()
    previousPresetName = CMakeSettings.getOptionsList(cmakeOptions).getPresetName()

    ignorePresetUpdate = false
  }

  /**
   * Goes through Disposer, which also disposes the children registered on this configurable, such
   * as the toolchain combo box, the generation directory field and the loading panel.
   */
  override fun disposeUIResources() {
    Disposer.dispose(this)
  }

  /**
   * The flag is set first so that background callbacks still in flight skip their UI updates.
   * Dropping the lazy panel means the next access builds a new one.
   */
  override fun dispose() {
    isDisposed = true
    hintUpdateScope.cancel()
    generatorUpdateScope.cancel()
    panel.drop()
  }

  /**
   * Runs every validation callback of the panel, ignores nulls and warnings, and throws with the
   * message of the first real error. For example, the CMake version warnings on the options field
   * never block apply, but an invalid generation directory path does.
   */
  private fun validateOnApply() {
    panel.value.validateCallbacks
      .mapNotNull { it() }
      .filterNot { it.warning }
      .also { result ->
        if (result.isNotEmpty()) throw ConfigurationException(result.first().message)
      }
  }

  override fun getBannerSlogan(): String {
    return getDisplayName()
  }

  override fun getEditableObject(): CMakeSettings.Profile {
    return profile
  }

  /**
   * The empty text shows the name CMakeSettings.getEffectiveProfileName would produce with no
   * explicit name. It is refreshed whenever the build type or the toolchain changes.
   */
  private fun Row.nameField(): Cell<JBTextField> {
    val cellBuilder = textField().bindText(nameProperty)

    fun updateNameHint() {
      cellBuilder.component.emptyText.text = CMakeSettings.getEffectiveProfileName(null, buildType, toolchainName)
    }

    // A name change makes the parent refresh the generation directory hints and refreshes the
    // tree.
    nameProperty.afterChange {
      parent.updateGenerationDirHints()
      updateTree?.run()
    }
    buildTypeProperty.afterChange { updateNameHint() }
    toolchainNameProperty.afterChange { updateNameHint() }

    return cellBuilder
  }

  /**
   * The initial selection comes from the -G value in the current options, or from an empty name
   * when there is none. The loading spinner is enabled only for real projects.
   */
  private fun Row.generatorComboBoxCell(): Cell<CMakeGeneratorComboBox> {
    val cellBuilder = generatorComboBox(project, toolchainNameProperty, generatorProperty).applyToComponent {
      val cmakeOptionsList = CMakeSettings.getOptionsList(cmakeOptions)
      val generatorName = CMakeGeneratorUtils.getUserSpecifiedGenerator(cmakeOptionsList)
      setGeneratorName(generatorName ?: "")
      shouldShowSpinner = !project.isDefault
    }

    // A new selection in the combo box is written back into the options text.
    generatorProperty.afterChange { updateCMakeOptionsFromGenerator() }
    defaultGeneratorNameProperty.afterChange { cellBuilder.component.defaultGeneratorName = defaultGeneratorName }
    return cellBuilder
  }

  /**
   * Build type combo box
   * Combo box supplied with editor that shows the default build type as empty text
   */
  private fun Row.buildTypeComboBox(): Cell<ComboBox<String>> {
    // The combo box is editable, so any build type can be typed. Its empty text shows
    // CMakeSettings.normalizeBuildType(null), the value the buildType getter returns when nothing
    // was entered.
    val buildTypeEditor = FixedComboBoxEditor()
    buildTypeEditor.field.emptyText.text = CMakeSettings.normalizeBuildType(null)

    return comboBox(DefaultComboBoxModel(registeredBuildTypes.toTypedArray()))
      .bindItem(buildTypeProperty)
      .applyToComponent {
        isEditable = true
        editor = buildTypeEditor
      }
      .also {
        // When the registered build types change, the items are rebuilt, and the current buildType
        // is passed along with them.
        registeredBuildTypesProperty.afterChange { _ ->
          CPPToolchainsUIUtils.setComboBoxModelItems(it.component, buildType, registeredBuildTypes, Function { id -> id })
        }
      }
  }

  private fun Row.cmakeOptionsTable(): Cell<JPanel> {
    val table = CMakeOptionsTable(optionsModel)
    optionsTable = table

    // Adding, removing and moving rows are disabled; rows come only from the cache and from the
    // options text.
    val decorator = ToolbarDecorator.createDecorator(table)
      .disableAddAction()
      .disableRemoveAction()
      .disableUpAction()
      .disableDownAction()
      .addExtraActions(*(table.getExtraActions()))

    val tablePanel = decorator.createPanel().apply {
      isEnabled = !fromPreset
    }

    val loadingPanelWrapper = JBLoadingPanel(BorderLayout(), this@CMakeProfileConfigurable, 100)
    loadingPanelWrapper.add(tablePanel)

    // The cache is not read for profiles that start disabled or while the models are reloading. In
    // both cases an explanatory empty text is shown instead.
    when {
      !initial.enabled -> table.emptyText.text = CMakeBundle.message("label.cache.variables.are.not.available.for.disabled.profiles")

      !CidrWorkspaceManager.getInstance(project).modelsAreReady -> table.emptyText.text = CMakeBundle.message(
        "label.cache.variables.are.not.available.when.cmake.reload.in.progress"
      )

      else -> {
        // The default empty text is cleared while loading so it does not appear next to the
        // spinner. onSuccess restores it.
        val defaultEmptyText = table.emptyText.text
        table.emptyText.clear()
        loadingPanelWrapper.startLoading()

        // Loads the cache of the profile named by initial. Every callback checks isDisposed before
        // it touches the UI.
        object : LoadCMakeCacheIntoTableTask(project, initial.name) {
          override fun onSuccess(valuesList: MutableList<TableCMakeVariable>) {
            if (!this@CMakeProfileConfigurable.isDisposed) {
              table.emptyText.text = defaultEmptyText
              // An empty result adds nothing. optionsModelIsInitializing then stays true, so a
              // later update can still record the original values.
              if (valuesList.isEmpty().not()) {
                optionsModel.addRows(valuesList)
                updateOptionsModel()
              }
            }
          }

          override fun onThrowable(error: Throwable) {
            if (!this@CMakeProfileConfigurable.isDisposed) {
              table.emptyText.text = CMakeBundle.message("label.failed.to.read.cmake.cache")
            }
          }

          override fun onFinished() {
            if (!this@CMakeProfileConfigurable.isDisposed) {
              loadingPanelWrapper.stopLoading()
            }
          }
        }.queue()
      }
    }

    // Sits at the east side of the table toolbar. The row filter built from it reads its state.
    val showAdvancedCheckBox = JBCheckBox(CMakeBundle.message("cmake.options.table.checkbox.show.advanced"))
      .apply {
        border = JBUI.Borders.empty(1, 6)
      }
    decorator.actionsPanel.add(showAdvancedCheckBox, BorderLayout.EAST)

    val filter = CMakeProfileConfigurableCmakeOptionsTableFilterClosure(showAdvancedCheckBox)
    val sorter = table.rowSorter
    @Suppress("UNCHECKED_CAST")
    (sorter as? DefaultRowSorter<ListTableModel<TableCMakeVariable>, Int>)?.rowFilter = filter

    // Sorting again applies the filter, so toggling the checkbox shows or hides the advanced rows.
    showAdvancedCheckBox.addChangeListener { (sorter as? DefaultRowSorter<*, *>)?.sort() }
    return this.cell(loadingPanelWrapper)
  }

  /**
   * Shared by the CMake options field and the build options field. It wires completion, macros,
   * the expandable editor and a two-way sync between textProperty and the editor. Hint changes set
   * the placeholder, and tooltipCustomizer can supply a tooltip.
   */
  private fun createOptionsTextField(
    completionProvider: CMakeOptionsCompletionProvider,
    textProperty: ObservableMutableProperty<String>,
    hintProperty: ObservableProperty<String>,
    tooltipCustomizer: (String) -> String?
  ): EditorTextField {
    // Keeps "-G", "-B", "-S" and "--preset" together with their values
    val optionsSplitter = { line: String ->
      val defaultSplit = ParametersListUtil.DEFAULT_LINE_PARSER.`fun`(line)
      val customSplit = ArrayList<String>()
      var skipNext = false
      for (i in 0 until defaultSplit.size) {
        // Pairs an option with the token after it. For example, "-G Ninja -DA=1" is split by the
        // default parser into [-G, Ninja, -DA=1] and becomes [-G Ninja, -DA=1]. A trailing "-G"
        // with nothing after it stays on its own.
        if (skipNext) {
          skipNext = false
        }
        else {
          val option = defaultSplit[i]
          if (i + 1 < defaultSplit.size && (option == "-G" || option == "-B" || option == "-S" || option == "--preset")) {
            customSplit.add("$option ${defaultSplit[i + 1]}")
            skipNext = true
          }
          else {
            customSplit.add(option)
          }
        }
      }
      customSplit
    }

    // The field is created with the property's current text.
    val textField = CMakeTextFieldWithCompletion(project, completionProvider, textProperty.get())
    // A preferred width of zero keeps long text from widening the whole form; the cell's fill
    // alignment sets the real width.
    textField.setPreferredWidth(0)
    textField.installAutoPopupOnDash(this)
    textField.addSettingsProvider { editor ->
      // Add a macros support extension to the editor inside a text field
      val macrosExtension = ExtendableTextComponent.Extension.create(AllIcons.General.InlineAdd,
                                                                     AllIcons.General.InlineAddHover,
                                                                     ExecutionBundle.message("insert.macros"), true) {
        // The macros dialog lists only CMakeProfileMacro entries.
        MacrosDialog.show(textField, { it is CMakeProfileMacro }, emptyMap())
      }
      ExtendableEditorSupport.setupExtension(editor, textField.background, macrosExtension)
    }

    // Uses the pairing splitter and the default line joiner to move between the single-line text
    // and its expanded form.
    CMakeProfileConfigurableOptionsExpandableEditorSupport(textField, this, completionProvider,
                                                           Function<String, List<String>> { optionsSplitter(it) },
                                                           ParametersListUtil.DEFAULT_LINE_JOINER)

    // New UI: rounded border around the editor
    if (ExperimentalUI.isNewUI()) {
      textField.addSettingsProvider { editor ->
        editor.setBorder(RoundedEditorTextFieldBorder(textField, editor))
      }
    }

    // Keep the field in sync with the property
    textProperty.afterChange { newValue ->
      if (textField.text != newValue) {
        // The text changes only when it differs, which stops the sync from looping. Undo is
        // disabled so that programmatic updates are not recorded as undo steps.
        UndoUtil.disableUndoIn(textField.document) {
          textField.text = newValue
        }
      }
    }

    textField.addDocumentListener(CMakeProfileConfigurableOptionsTextSyncListener(textProperty, textField))

    hintProperty.afterChange { newValue ->
      textField.setPlaceholder(newValue)

      // A null from tooltipCustomizer leaves the current tooltip unchanged. The build options
      // field always passes null.
      tooltipCustomizer(hintProperty.get())?.let { newTooltip ->
        textField.editor?.contentComponent?.setToolTipText(HtmlChunk.text(newTooltip))
      }
    }

    return textField
  }

  /**
   * CMake Options field.
   * This field accepts very beginning of a command line of CMake invocation.
   */
  private fun Row.cmakeOptionsField(): Cell<EditorTextField> {
    // The first source lists CMake's configure options for the current toolchain. The second lists
    // variable names from the table rows and from the cache, deduplicated through sets.
    val completionProvider = CMakeOptionsCompletionProvider(
      { _ -> CMakeOptionsCache.getInstance().getHelpOptions(toolchainName, CMakeOptionsCache.CONFIGURE_OPTIONS_FILTER) },
      {
        (optionsModel.items.map { it.variable.name }.toSet() +
          CMakeOptionsCache.getInstance().getVariableList(toolchainName).toSet()).toList()
      },
    )

    val textField = createOptionsTextField(
      completionProvider,
      cmakeOptionsProperty,
      cmakeInlineHintProperty,
      { CMakeBundle.message("cmake.settions.cmake.options.tooltip.text", it) })

    // Runs a version check that was deferred because the panel was hidden.
    textField.showingScope("CMakeOptionsField") {
      if (cmakeCheckVersionOnShow) {
        checkCMakeVersion()
      }
    }

    // create a checker extension
    val checkerExtension = CMakeCheckerExtension(cmakeApiCompatibilityState)
    // set up the checker extension
    var checkerLabel: JLabel? = null
    // The checker label is created together with the editor and is hidden while the state is OK.
    textField.addSettingsProvider { editor ->
      checkerLabel = ExtendableEditorSupport.setupExtension(editor, textField.background, checkerExtension)
      checkerLabel?.isVisible = cmakeApiCompatibilityState != CMakeVersionCheckerState.Result.OK
    }
    // update the checker extension
    cmakeApiCompatibilityStateProperty.afterChange {
      checkerExtension.checkerState = it
      checkerLabel?.icon = checkerExtension.getIcon(false)
      checkerLabel?.toolTipText = checkerExtension.tooltip
      checkerLabel?.isVisible = it != CMakeVersionCheckerState.Result.OK
      if (it != CMakeVersionCheckerState.Result.CHECKING) {
        ComponentValidator.getInstance(textField).ifPresent { validator -> validator.revalidate() }
      }
    }

    // Reports a warning only for NOT_DETERMINED and UNSUPPORTED. As a warning it does not block
    // apply.
    val validator: ValidationInfoBuilder.(EditorTextField) -> ValidationInfo? = {
      if (cmakeApiCompatibilityState != CMakeVersionCheckerState.Result.NOT_DETERMINED &&
          cmakeApiCompatibilityState != CMakeVersionCheckerState.Result.UNSUPPORTED) null
      else warning(checkerExtension.tooltip)
    }

    return cell(textField).apply {
      validationOnInput(validator)
      validationOnApply(validator)
    }
  }

  /**
   * Two-way sync between the environment field and two properties. The equality checks in the
   * property listeners stop a change from being written back and forth.
   */
  private fun Row.environmentTextField(): Cell<EnvironmentVariablesTextFieldWithBrowseButton> {
    val cellBuilder = cell(EnvironmentVariablesTextFieldWithBrowseButton(project))
    cellBuilder.applyToComponent {
      envs = additionalEnvironment
      isPassParentEnvs = passParentEnvironment
      additionalEnvironmentProperty.afterChange { envs -> if (this.envs != envs) this.envs = envs }
      passParentEnvironmentProperty.afterChange { flag -> if (isPassParentEnvs != flag) isPassParentEnvs = flag }
      addChangeListener {
        additionalEnvironmentProperty.set(this.envs)
        passParentEnvironmentProperty.set(this.isPassParentEnvs)
      }
    }
    return cellBuilder
  }

  private fun Row.generationDirTextField(): Cell<TextFieldWithBrowseButton> {
    val cellBuilder = cell(TextFieldWithBrowseButton())
    cellBuilder.applyToComponent {
      text = generationDir?.toString()

      generationDirProperty.afterChange { newPath ->
        if (text != newPath) text = newPath
      }

      // The hint shows as empty text only when the inner field is a JBTextField.
      val emptyText = (textField as? JBTextField)?.emptyText
      emptyText?.text = generationDirHint
      generationDirHintProperty.afterChange { newValue ->
        emptyText?.text = newValue
      }

      textField.document.addDocumentListener(CMakeProfileConfigurableGenerationDirTextSyncListener(this@CMakeProfileConfigurable, this))
    }

    // Lets the user pick a single folder; files cannot be chosen.
    val descriptor = FileChooserDescriptor(false, true, false, false, false, false)
    cellBuilder.component.addBrowseFolderListener(CMakeProfileConfigurableGenerationDirBrowseListener(descriptor, this@CMakeProfileConfigurable, project))

    // Path.of rejects strings that are not valid paths with InvalidPathException. That case
    // becomes an error, which blocks apply, while a null directory passes.
    val validator: ValidationInfoBuilder.(TextFieldWithBrowseButton) -> ValidationInfo? = {
      try {
        generationDir?.toPath()
        null
      }
      catch (e: InvalidPathException) {
        error(CMakeBundle.message("cmake.settings.generationDir.invalid.path"))
      }
    }
    // Validation runs again each time the directory property changes, not only on input in the
    // field.
    cellBuilder.validationRequestor(WHEN_PROPERTY_CHANGED(generationDirProperty))
      .validationOnInput(validator)
      .validationOnApply(validator)
    return cellBuilder
  }

  /**
   * Build options field.
   * This field accepts options to be passed to the build tool.
   */
  private fun Row.buildOptionsField(): Cell<EditorTextField> {
    // When the provider asks with completeAfterDashDash set, nothing is offered; otherwise the
    // build options for the current toolchain come from the cache.
    val completionProvider = CMakeOptionsCompletionProvider(
      { completeAfterDashDash ->
        when {
          completeAfterDashDash -> emptyList()
          else -> CMakeOptionsCache.getInstance().getBuildOptions(toolchainName, CMakeOptionsCache.BUILD_OPTIONS_FILTER)
        }
      },
    )

    val textField = createOptionsTextField(
      completionProvider,
      buildOptionsProperty,
      buildOptionsInlineHintProperty,
      { null })
    return cell(textField)
  }

  /**
   * An empty or unusable name falls back to a suggestion built from an empty name.
   */
  private fun getEffectiveProfileName(name: String?): String {
    return CMakeSettings.normalizeProfileName(name) ?: suggestNewProfileName()
  }

  private fun suggestNewProfileName() = suggestProfileName("")

  /**
   * When dontUpdateName is set, or the guard is already taken by a call in progress, name is
   * returned as given. Otherwise a blank name is passed as null along with the previous and
   * current build type and toolchain, and the parent is asked for a name that is not already
   * taken.
   */
  private fun suggestProfileName(name: String) =
    if (dontUpdateName) name else
      profileNameRecursionGuard.takeIf { it.compareAndSet(false, true) }
        ?.let {
          try {
            CMakeSettings.generateProfileName(name.nullize(true),
                                              previousBuildType,
                                              previousToolchainName,
                                              buildType,
                                              toolchainName) {
              parent.selectNextProfileName(it, this)
            }
          }
          finally {
            profileNameRecursionGuard.set(false)
          }
        } ?: name

  /**
   * Prefers the model configuration whose name matches the initial profile, then the first
   * configuration. With no configuration at all, the default build types are used.
   */
  private fun findRegisteredBuildTypes(): List<String> {
    val allConfigurationData = workspace.modelConfigurationData

    val data = allConfigurationData.firstOrNull { it.configName == initial.name } ?: allConfigurationData.firstOrNull()

    return data?.registeredBuildTypes ?: CMakeModel.DEFAULT_BUILD_TYPES
  }

  fun updateGenerationDirHint(dirName: String) {
    generationDirHint = dirName
  }

  /**
   * The profile is captured on the calling thread before the coroutine starts, so the background
   * work sees one consistent snapshot. The current modality is carried along, so the EDT steps can
   * run while the settings dialog is open.
   */
  fun updateInlineHints() {
    if (project.isDefault) return

    val profile = uiProfile

    hintUpdateScope.launchCancelling(Dispatchers.IO + ModalityState.current().asContextElement()) {
      val profileIndex = withContext(Dispatchers.EDT, CMakeProfileConfigurableUpdateInlineHintsProfileIndexClosure(this@CMakeProfileConfigurable))

      val generationDir = parent.getEffectiveGenerationDir(this@CMakeProfileConfigurable)

      // Stops here if a newer hint update has cancelled this one since the profile index and
      // generation directory were read.
      checkCanceled()

      // A null result from the cache leaves the current hints unchanged.
      val generatorParameters =
        generatorParametersCache.get(Key(project, profile, profileIndex, generationDir)) ?: return@launchCancelling

      val hasGenerator = CMakeGeneratorUtils.hasUserSpecifiedGenerator(generatorParameters.additionalOptions) ||
                         profile.noGenerator

      checkCanceled()

      val cmakeHintParams = ParametersList()

      // -G is added to the hint only when the options have no -G and the profile does not use
      // no-generator mode. For example, with no -G and a Ninja generator spec the hint starts with
      // "-G" followed by the spec's option, then the build type option and any additional options.
      if (!hasGenerator) {
        cmakeHintParams.add("-G")
        cmakeHintParams.add(generatorParameters.generatorSpec.asCommandLineOption())
      }

      val buildTypeOption = CMakeGeneratorUtils.getBuildTypeOption(generatorParameters.buildType)
      if (buildTypeOption.isNotEmpty()) {
        cmakeHintParams.addParametersString(buildTypeOption)
      }
      cmakeHintParams.addAll(generatorParameters.additionalOptions)

      val cmakeHint = cmakeHintParams.parametersString

      // The build options hint is the default set for the detected generator type.
      val buildOptionsHint = CMakeSettings.getDefaultBuildOptions(generatorParameters.generatorSpec.generatorType)

      withContext(Dispatchers.EDT, CMakeProfileConfigurableUpdateInlineHintsClosure(this@CMakeProfileConfigurable, cmakeHint, buildOptionsHint))
    }
  }

  fun updateCMakeDefaultGenerator() {
    if (project.isDefault) return

    // Cleared first, so the combo box does not show a stale default while the lookup runs.
    defaultGeneratorName = ""
    // Options and the no-generator flag are removed, so the cached parameters reflect CMake's own
    // default generator rather than the user's -G.
    val profile =
      uiProfile.withGenerationOptions(null).withNoGenerator(false) // Reset the property to get the cmake default generator

    generatorUpdateScope.launchCancelling(Dispatchers.IO + ModalityState.current().asContextElement()) {
      val profileIndex = withContext(Dispatchers.EDT, CMakeProfileConfigurableUpdateCMakeDefaultGeneratorProfileIndexClosure(this@CMakeProfileConfigurable))

      val generationDir = parent.getEffectiveGenerationDir(this@CMakeProfileConfigurable)

      checkCanceled()

      val generatorParameters = generatorParametersCache.get(Key(project, profile, profileIndex, generationDir))

      if (generatorParameters != null) {
        val generatorFromParameters = generatorParameters.generatorSpec.generator.name

        // A blank generator name leaves the default name empty. Only a null result goes to the
        // unknown-generator closure.
        if (generatorFromParameters.isNotBlank()) {
          withContext(Dispatchers.EDT, CMakeProfileConfigurableUpdateCMakeDefaultGeneratorClosure(this@CMakeProfileConfigurable, generatorFromParameters))
        }
        return@launchCancelling
      }

      withContext(Dispatchers.EDT, CMakeProfileConfigurableUpdateCMakeDefaultGeneratorUnknownClosure(this@CMakeProfileConfigurable))
    }
  }

  /**
   * The versioned link is used only when the version is known and both major and minor are set.
   * For example, 3.28 gives the versioned link with 3 and 28; an unknown version or a minor of -1
   * gives the latest link.
   */
  private fun updateCMakeAllOptionsLink() {
    cmakeAllOptionsLink =
      when (cmakeVersion?.takeIf { !it.isUnknown && it.versionNumber.major != -1 && it.versionNumber.minor != -1 }) {
        null -> CMakeBundle.message("cmake.settings.cmake.options.link.latest.address")
        else -> CMakeBundle.message("cmake.settings.cmake.options.link.versioned.address",
                                    cmakeVersion!!.versionNumber.major,
                                    cmakeVersion!!.versionNumber.minor)
      }
  }

  /**
   * Moves the combo box to the -G value in the options, or to an empty name when there is none.
   * The guard keeps the resulting generator change from rewriting the options.
   */
  private fun updateGeneratorComboBox() {
    if (generatorRecursionGuard.compareAndSet(false, true)) {
      try {
        val cmakeOptionsList = CMakeSettings.getOptionsList(cmakeOptions)
        val generatorName = CMakeGeneratorUtils.getUserSpecifiedGenerator(cmakeOptionsList)
        generatorComboBox?.setGeneratorName(generatorName ?: "")
      }
      finally {
        generatorRecursionGuard.set(false)
      }
    }
  }

  /**
   * Writes the combo box selection into the options text. The default item and the no-generator
   * item both pass an empty name. A custom item without a name, or an unknown item, returns
   * without any change, and the finally block still releases the guard.
   */
  private fun updateCMakeOptionsFromGenerator() {
    if (generatorRecursionGuard.compareAndSet(false, true)) {
      try {
        val cmakeOptions = cmakeOptions ?: ""

        val generatorName = when (val generator = generator) {
          CMakeGeneratorComboBox.DefaultGeneratorItem -> ""
          CMakeGeneratorComboBox.NoGeneratorItem -> ""
          is CMakeGeneratorComboBox.GeneratorItem -> generator.generatorName
          is CMakeGeneratorComboBox.CustomGeneratorItem -> generatorComboBox?.customGeneratorName ?: return
          else -> return
        }
        this.cmakeOptions = CMakeGeneratorComboBox.changeGenerator(cmakeOptions, generatorName)
      }
      finally {
        generatorRecursionGuard.set(false)
      }
    }
  }

  /**
   * Runs only while the panel is built and showing, through the single-permit semaphore. Otherwise
   * it records that a check is due when the options field is next shown.
   */
  fun checkCMakeVersion() {
    val panelOrNull = panel.valueIfInitialized
    if (panelOrNull?.isShowing == true) {
      panelOrNull.initOnShow("CMakeVersionChecker") {
        cmakeCheckVersionOnShow = false
        checkerSemaphore.withPermit(CMakeProfileConfigurableCheckCMakeVersionClosure(this@CMakeProfileConfigurable))
      }
    }
    else {
      cmakeCheckVersionOnShow = true
    }
  }

  private fun updatePresetDependencies() {
    // Skipped for preset-derived profiles and while reset is loading stored values.
    if (profile.fromPreset || ignorePresetUpdate) return

    val cmakeOptionsList = CMakeSettings.getOptionsList(cmakeOptions)
    val presetName = cmakeOptionsList.getPresetName() ?: return

    if (previousPresetName == presetName) return

    // Choosing a preset without -G selects the no-generator item. The guard keeps that selection
    // from being written back into the options text.
    if (generatorRecursionGuard.compareAndSet(false, true)) {
      try {
        val generatorName = CMakeGeneratorUtils.getUserSpecifiedGenerator(cmakeOptionsList)
        if (generatorName == null)
          generatorComboBox?.selectedItem = CMakeGeneratorComboBox.NoGeneratorItem
      }
      finally {
        generatorRecursionGuard.set(false)
      }
    }

    if (presetName.isEmpty() || presetName.isBlank()) return

    // Recorded before the task is queued, so repeated edits with the same preset do not queue it
    // again.
    previousPresetName = presetName

    val task = CMakeProfileConfigurableUpdatePresetDependenciesTaskClosure(presetName, this, project,
                                                                           CMakeBundle.message("cmake.settings.parsing.presets"))

    cmakeInlineHintQueue.run(task, ModalityState.defaultModalityState(), EmptyProgressIndicator())
  }

  /**
   * Works in three steps: state is prepared on the UI thread, the version is read in the
   * background, and the result is applied on the UI thread.
   */
  private fun createCMakeVersionChecker(): Checker<CMakeVersionCheckerState> {
    return object : Checker<CMakeVersionCheckerState>("cmake version checker") {
      // prepare a data to compute in the background
      override fun prepareOnAWT(): CMakeVersionCheckerState {
        // Shows the spinner on the options field at once and captures the current UI profile and
        // the applied toolchain name.
        cmakeApiCompatibilityState = CMakeVersionCheckerState.Result.CHECKING
        return CMakeVersionCheckerState(
          uiProfile,
          profile.toolchainName)
      }

      // compute the CMake version in the background
      override fun runInBackground(state: CMakeVersionCheckerState) {
        val profile = state.profile
        // Tries the toolchain named in the edited profile first, then the one named in the applied
        // profile; each lookup falls back to the default toolchain.
        val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(profile.toolchainName)
                        ?: CPPToolchains.getInstance().getToolchainByNameOrDefault(state.appliedToolchainName)
        val userGenerationOptions = CMakeSettings.getOptionsList(profile.generationOptions)
        state.version = CMakeExecutableTool.readCMakeToolVersion(toolchain)
        // compute the API compatibility result only if a generator is specified by the user or no generator is used
        if (CMakeGeneratorUtils.hasUserSpecifiedGenerator(userGenerationOptions) ||
            noGenerator) {
          state.result = when (CMakeGeneratorUtils.checkAPICompatibleCMake(state.version)) {
            CMakeGeneratorUtils.APICompatibilityResult.OK -> CMakeVersionCheckerState.Result.OK
            CMakeGeneratorUtils.APICompatibilityResult.NOT_DETERMINED -> CMakeVersionCheckerState.Result.NOT_DETERMINED
            CMakeGeneratorUtils.APICompatibilityResult.UNSUPPORTED -> CMakeVersionCheckerState.Result.UNSUPPORTED
          }
        }
      }

      // apply the result of an execution in the UI
      override fun applyOnAWT(state: CMakeVersionCheckerState) {
        // Setting cmakeVersion also refreshes the link to the options reference through its
        // listener.
        cmakeApiCompatibilityState = state.result
        cmakeVersion = state.version
      }
    }
  }

  private fun openToolchainsSettings() {
    parent.showToolchainsSettings(panel.value, toolchainName)
  }

  /**
   * Cache key for generator parameters. Data class equality means a new snapshot with the same
   * values hits the same entry.
   */
  internal data class Key(
    val project: Project,
    val profile: CMakeSettings.Profile,
    val profileId: Int,
    val generationDir: File?
  )

  /**
   * Carries the captured profile and applied toolchain name into the background step, and the
   * version and result back out. result starts as OK.
   */
  internal data class CMakeVersionCheckerState(
    val profile: CMakeSettings.Profile,
    val appliedToolchainName: String?,
    var result: Result = Result.OK,
    var version: ToolVersion? = null) {
    enum class Result { OK, CHECKING, NOT_DETERMINED, UNSUPPORTED }
  }

  /**
   * Inline extension on the options field. Its icon and tooltip follow checkerState, which the
   * state listener updates.
   */
  private class CMakeCheckerExtension(var checkerState: CMakeVersionCheckerState.Result) : ExtendableTextComponent.Extension {

    override fun getIcon(hovered: Boolean): Icon {
      return when (checkerState) {
        // The OK state uses an empty node icon and no tooltip, and its label is hidden anyway.
        CMakeVersionCheckerState.Result.OK -> AllIcons.Nodes.EmptyNode
        CMakeVersionCheckerState.Result.CHECKING -> AnimatedIcon.Default()
        CMakeVersionCheckerState.Result.NOT_DETERMINED -> AllIcons.General.Warning
        CMakeVersionCheckerState.Result.UNSUPPORTED -> AllIcons.General.Warning
      }
    }

    override fun getTooltip(): String {
      return when (checkerState) {
        CMakeVersionCheckerState.Result.OK -> ""
        CMakeVersionCheckerState.Result.CHECKING -> CMakeBundle.message("cmake.settings.generationOptions.checkProgressMessage")
        CMakeVersionCheckerState.Result.NOT_DETERMINED -> CMakeBundle.message("cmake.settings.generationOptions.warn.version.missing")
        CMakeVersionCheckerState.Result.UNSUPPORTED -> CMakeBundle.message("cmake.settings.generationOptions.warn.version.min",
                                                                           CPPToolchainsUtil.toWildcardString(
                                                                             CMakeGeneratorUtils.API_MIN_CMAKE_VERSION))
      }
    }
  }

  @TestOnly
  fun getToolchainComboBoxNames(): List<String> = toolchainComboBox?.toolchainsComboBoxNames ?: emptyList()

  @TestOnly
  fun getGeneratorComboBox(): CMakeGeneratorComboBox? = generatorComboBox

  @TestOnly
  fun getToolchainComboBox(): CPPToolchainsComboBox? = toolchainComboBox

  /**
   * Goes through the toolchainName setter, which stores the value unchanged and fires the
   * toolchain listeners.
   */
  @TestOnly
  fun setToolchainNameRaw(name: String?) {
    toolchainName = name
  }

  /**
   * Acts only while the panel has not been built, and only when the applied profile uses the old
   * toolchain name. Setting the property fires the usual toolchain listeners.
   */
  internal fun renameToolchainIfMatches(originalName: String, newName: String) {
    if (panel.isInitialized())
      return
    if (profile.toolchainName == originalName) {
      toolchainNameProperty.set(newName)
    }
  }

  /**
   * Disabled profiles show a greyed CMake icon. The tree picks it up because enabled changes run
   * updateTree.
   */
  override fun getIcon(expanded: Boolean): Icon {
    return if (profileEnabled) CMakeIcons.CMake else IconLoader.getDisabledIcon(CMakeIcons.CMake)
  }
}
