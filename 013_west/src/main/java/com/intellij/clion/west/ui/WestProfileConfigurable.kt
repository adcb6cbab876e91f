/*
 * Builds the editing page for one West profile and keeps its values as observable properties in a
 * PropertyGraph bound to the form. Transform delegates sit between the raw properties and the
 * public accessors. Reading trims text and fills in defaults such as "build" or the toolchain's
 * default West executable. Writing stores an empty string when a value equals its default, so the
 * field shows the default as a hint. uiWestProfile assembles a WestProfile from these accessors
 * and its setter pushes one back; reset, apply and isModified use it against the initialName and
 * initialProfile snapshot.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.settings.WestProfile
import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.PropertyOperationUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.MAX_LINE_LENGTH_WORD_WRAP
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.toJBEmptyBorder
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.launchOnShow
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBoxWithRenaming
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.clion.util.ui.externaltool.ExternalToolConfigurable
import org.jetbrains.annotations.VisibleForTesting
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JTextField

private const val LOADING_STATUS_LIMIT_CHARACTERS_STATUS = 80

/**
 * The text is bound to the property and defaultText becomes the empty-text hint, so an empty field
 * shows the default without storing it.
 */
internal fun <T> Cell<T>.bindTextWithDefault(
    property: ObservableMutableProperty<String>,
    defaultText: String,
): Cell<T> where T : JTextField, T : ComponentWithEmptyText {
    return bindText(property)
        .applyToComponent { emptyText.text = defaultText }
}


/**
 * With the default "build", a blank string reads as "build" and " out " reads as "out".
 */
internal fun String.normalize(defaultValue: String): String = trim().ifBlank { defaultValue }

/**
 * Inverse of normalize on the default: "build" against the default "build" gives "", and any other
 * value is kept unchanged.
 */
internal fun String.denormalize(defaultValue: String): String = if (this == defaultValue) "" else this

/**
 * Shows the current status at once, then follows every later change of the property.
 */
internal fun Cell<HyperlinkLabel>.bindLoadingStatus(property: ObservableProperty<WestBoardsComboBox.LoadingStatus>): Cell<HyperlinkLabel> {
    return applyToComponent {
        property.afterChange { setLoadingStatus(it) }
        setLoadingStatus(property.get())
    }
}

private fun HyperlinkLabel.setLoadingStatus(loadingStatus: WestBoardsComboBox.LoadingStatus) {
    // The label text is cut to 80 characters, keeping the last 3; the tooltip keeps the full text.
    val cutMessage = StringUtil.shortenTextWithEllipsis(loadingStatus.text, LOADING_STATUS_LIMIT_CHARACTERS_STATUS, 3)

    text = cutMessage
    toolTipText = loadingStatus.text
    icon = loadingStatus.icon
}

class WestProfileConfigurable(
    private val project: Project, private var initialName: String, private var initialProfile: WestProfile, updateTree: Runnable?
) : NamedConfigurable<WestProfile>(false, updateTree), Disposable.Default {
  private val propertyGraph = PropertyGraph()
  private val nameProperty: GraphProperty<String> = propertyGraph.property(initialName)
  private val toolchainNameProperty: GraphProperty<String?> = propertyGraph.property(initialProfile.toolchainName)
  /**
   * These start empty and get real values only when reset assigns uiWestProfile. Only the name and
   * toolchain name are seeded from the constructor arguments.
   */
  private val buildDirProperty: GraphProperty<String> = propertyGraph.property("")
  private val buildOptionsProperty: GraphProperty<String> = propertyGraph.property("")
  private val boardNameProperty: GraphProperty<String> = propertyGraph.property("")
  /**
   * Starts as a loading status with an animated icon. WestBoardsComboBox receives this property,
   * and the label under the board row follows it.
   */
  val boardRetrievalError: GraphProperty<WestBoardsComboBox.LoadingStatus> = propertyGraph.property(
    WestBoardsComboBox.LoadingStatus(AnimatedIcon.Default(), CLionWestBundle.message("settings.west.board.loading"))
  )
  private val westExecutableProperty: GraphProperty<String> = propertyGraph.property("")
  private val preferToolchainCMakeProperty: GraphProperty<Boolean> = propertyGraph.property(true)

  // convert empty values to default values. Should be easy to use.
  private val westNormalizedExecutableProperty = PropertyOperationUtil.transform(
    westExecutableProperty,
    {
      // The default depends on the current toolchainName, so the same stored text can read
      // differently after the toolchain changes.
      it.normalize(WestSettings.getDefaultWestExecutableByToolchainName(toolchainName))
    },
    {
      it.denormalize(WestSettings.getDefaultWestExecutableByToolchainName(toolchainName))
    })

  /**
   * Reading trims and writing stores as given, so isModified and the tree label see the trimmed
   * name.
   */
  private val profileNameDelegate: ObservableMutableProperty<String> =
    PropertyOperationUtil.transform(nameProperty, { it.trim() }, { it })
  @get:VisibleForTesting
  var profileName: String by profileNameDelegate

  private val toolchainNameDelegate = PropertyOperationUtil.transform(toolchainNameProperty,
    { CPPToolchains.Toolchain.normalizeToolchainName(it) },
    { it })
  private var toolchainName: String? by toolchainNameDelegate

  /**
   * With the default "build", setting "build" stores "", and a blank field reads back as "build".
   */
  private val buildDirDelegate = PropertyOperationUtil.transform(buildDirProperty,
    { it.normalize("build") },
    { it.denormalize("build") })
  @get:VisibleForTesting
  var buildDir: String by buildDirDelegate

  /**
   * Options are trimmed on read, and blank options read as "".
   */
  private val buildOptionsDelegate = PropertyOperationUtil.transform(buildOptionsProperty,
    { it.normalize("") },
    { it })
  @get:VisibleForTesting
  var buildOptions: String by buildOptionsDelegate

  private val boardNameDelegate = PropertyOperationUtil.transform(
    boardNameProperty,
    { it },
    { it })
  @get:VisibleForTesting
  var boardName: String by boardNameDelegate

  /**
   * Holds the toolchain object matching toolchainNameProperty. It stays null until createPanel
   * sets it, and both the executable check and the board list read it.
   */
  private val toolchainProperty = AtomicProperty<CPPToolchains.Toolchain?>(null)
  private val westToolConfigurable: ExternalToolConfigurable = WestExternalToolConfigurable(project,
    CLionWestBundle.message("west"),
    toolchainProperty,
    westNormalizedExecutableProperty)

  @get:VisibleForTesting
  var westExecutable: String by westNormalizedExecutableProperty

  @get:VisibleForTesting
  var preferToolchainCMake: Boolean by preferToolchainCMakeProperty

  init {
    isNameFieldShown = false
    // Editing the name refreshes the node label in the tree at once, through the updater passed
    // in.
    nameProperty.afterChange { updateTree?.run() }
  }

  override fun createOptionsPanel(): JComponent {
    val dialogPanel = createPanel().also {
      // serve runs in a coroutine started when the panel is shown.
      it.launchOnShow("West Settings") {
        westToolConfigurable.serve()
      }
    }
    val scrollablePanel = ScrollablePanel(BorderLayout()).also { it.add(dialogPanel) }
    return WestProfileConfigurableCreateOptionsPanelClosure(scrollablePanel).apply {
      border = IdeBorderFactory.createBorder(SideBorder.LEFT or SideBorder.TOP or SideBorder.RIGHT)
    }
  }

  private fun createPanel(): DialogPanel = panel {
    row(CLionWestBundle.message("settings.west.profile.name")) {
      textField().bindText(nameProperty).resizableColumn().align(AlignX.FILL)
    }
    row(CLionWestBundle.message("settings.toolchain.name")) {
      // Registered with this configurable so that disposeUIResources also disposes the combo box.
      val toolchainComboBox = CPPToolchainsComboBoxWithRenaming().also { Disposer.register(this@WestProfileConfigurable, it) }
      CPPToolchainsUIUtils.toolchainComboBox(this, toolchainNameProperty, toolchainComboBox).align(AlignX.FILL)
      // Follows later selections; the next line sets the value for the current one, because
      // afterChange fires only on changes.
      toolchainNameProperty.afterChange { toolchainProperty.set(toolchainComboBox.getToolchainByNameOrDefault(it)) }
      toolchainProperty.set(toolchainComboBox.getToolchainByNameOrDefault(toolchainNameProperty.get()))
    }
    westToolConfigurable.classicTextFieldCreator(CLionWestBundle.message("settings.west.executable")).invoke(this)
    row(CLionWestBundle.message("settings.boardName")) {
      val boardNameOrDefault = initialProfile.boardName ?: ""
      // The combo box gets its starting board from initialProfile, not from boardNameProperty.
      val component = WestBoardsComboBox(project, boardNameOrDefault, toolchainProperty, westNormalizedExecutableProperty, boardRetrievalError)
      cell(component).resizableColumn().align(AlignX.FILL).bindItem(boardNameProperty)
    }
    row {
      // The empty cell fills the label column, so the status label lines up under the combo box in
      // the parent grid.
      cell()
      val label = HyperlinkLabel(boardRetrievalError.get().text).apply { setFontSize(UIUtil.FontSize.SMALL) }
      cell(label).bindLoadingStatus(boardRetrievalError)
    }.layout(RowLayout.PARENT_GRID)
    row(CLionWestBundle.message("settings.buildDir")) {
      textField().align(AlignX.FILL).bindTextWithDefault(buildDirProperty, "build")
    }
    collapsibleGroup(CLionWestBundle.message("settings.advanced")) {
      row(CLionWestBundle.message("settings.buildOptions")) {
        expandableTextField().bindText(buildOptionsProperty).align(AlignX.FILL)
          .comment(CLionWestBundle.message("settings.west.build.option.comment"), MAX_LINE_LENGTH_WORD_WRAP)
      }
      row {
        checkBox(CLionWestBundle.message("checkbox.prefer.cmake.from.toolchain"))
          .comment(CLionWestBundle.message("comment.checkbox.prefer.cmake.from.toolchain"), MAX_LINE_LENGTH_WORD_WRAP)
          .bindSelected(preferToolchainCMakeProperty)
      }
    }
  }.also {
    it.border = IntelliJSpacingConfiguration().dialogUnscaledGaps.toJBEmptyBorder()
  }

  @VisibleForTesting var uiWestProfile: WestProfile
    get() {
      // Board name and build options are trimmed and become null when empty.
      return WestProfile(toolchainName,
        westExecutable,
        StringUtil.nullize(StringUtil.trim(boardName)),
        buildDir.ifBlank { "build" },
        StringUtil.nullize(StringUtil.trim(buildOptions)),
        preferToolchainCMake)
    }
    set(value) {
      // order matters. Do not do that: boardName -> toolchainName -> ...
      this.toolchainName = value.toolchainName
      // Denormalized against the toolchain set just above: if the value equals that toolchain's
      // default, "" is stored and the field shows the default as a hint. Setting the executable
      // before the toolchain would compare against the wrong default.
      this.westExecutable = value.westExecutable
      // A null board name or null build options are kept in the fields as empty strings.
      this.boardName = value.boardName ?: ""
      this.buildOptions = value.buildOptions ?: ""
      this.buildDir = value.buildDir
      this.preferToolchainCMake = value.preferToolchainCMake
    }

  override fun getDisplayName(): String = profileName

  override fun setDisplayName(name: String?) {
  }

  override fun getEditableObject(): WestProfile = uiWestProfile

  override fun getBannerSlogan(): String {
    return displayName
  }

  override fun isModified(): Boolean {
    // Compares the trimmed current name and the assembled profile with the snapshot from
    // construction or the last apply.
    return initialName != profileName || initialProfile != uiWestProfile
  }

  override fun apply() {
    initialName = profileName
    // Only the snapshot changes here; WestConfigurable.apply writes the profiles into
    // WestSettings.
    initialProfile = uiWestProfile
  }

  override fun reset() {
    profileName = initialName
    uiWestProfile = initialProfile
  }

  override fun disposeUIResources() {
    // Disposes this configurable together with the toolchain combo box registered to it.
    Disposer.dispose(this)
  }
}
