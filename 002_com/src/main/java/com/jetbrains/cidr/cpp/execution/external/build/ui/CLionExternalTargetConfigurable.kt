/*
 * Edits one external build target as a named settings page made of a toolchain selector and two
 * configuration editors, one for build and one for clean. The constructor picks each editor from
 * the type of the target's default configuration, falling back to the target's default type, and
 * then calls reset() to push the target into the widgets. Reading currentTarget goes the other
 * way: it validates the widgets and rebuilds a target from them. apply() stores that rebuilt
 * target, and isModified() compares an unvalidated rebuild with the stored one.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.CommonBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.ToolchainsBundle
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration.Companion.normalizeName
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildTarget
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfigurationControl
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox
import java.util.UUID
import javax.swing.Icon
import javax.swing.JComponent

class CLionExternalTargetConfigurable(private val myProject: Project,
                                      private var myTarget: CLionExternalBuildTarget,
                                      updateTree: Runnable? = null) : NamedConfigurable<CLionExternalBuildTarget>(true, updateTree) {

  /**
   * Copied once from the target. It supplies the icon, the fallback editor type, and the default
   * type of every rebuilt target.
   */
  private var defaultType = myTarget.defaultType

  private val myToolchainComboBox = CPPToolchainsComboBox()

  private val myBuildComponent: CLionExternalBuildComponent
  private val myCleanComponent: CLionExternalBuildComponent

  /**
   * The target and configuration ids are kept so that a rebuilt target keeps the identity of the
   * one being edited. The configuration id is null when the target had no default configuration.
   */
  private val myTargetId: UUID
  private val myConfigurationId: UUID?

  private var myName: String? = null
  private var myPanel: DialogPanel? = null

  init {
    val defaultConfiguration = myTarget.defaultConfiguration()

    val buildType = defaultConfiguration?.build?.type ?: defaultType
    val cleanType = defaultConfiguration?.clean?.type ?: defaultType

    myBuildComponent = CLionExternalConfigurationControl.getInstance(myProject, buildType)
      .getComponent(defaultConfiguration?.build, this, true)
    myCleanComponent = CLionExternalConfigurationControl.getInstance(myProject, cleanType)
      .getComponent(defaultConfiguration?.clean, this, false)
    myTargetId = myTarget.id
    myConfigurationId = defaultConfiguration?.id

    // This must run last, because the currentTarget setter writes into the editors and the combo
    // box created above.
    reset()
  }


  override fun getBannerSlogan(): String = getDisplayName()
  override fun getIcon(expanded: Boolean): Icon? = defaultType.icon
  /**
   * Uses the unvalidated rebuild so that checking for changes never throws on incomplete input.
   * The result depends on the target's equality.
   */
  override fun isModified() = currentInvalidTarget != myTarget

  override fun getEditableObject(): CLionExternalBuildTarget = myTarget

  @Throws(ConfigurationException::class)
  override fun apply() {
    // The getter validates first. If validation throws, myTarget is left unchanged.
    myTarget = currentTarget
  }

  @Throws(ConfigurationException::class)
  fun validate() {
    if (targetName == null) {
      // myPanel stays null until createOptionsPanel() has run.
      throw CLionExternalConfigurationException(
        CLionExecutionBundle.message("external.configurable.name.not.specified"),
        CommonBundle.getErrorTitle(), myPanel)
    }
  }

  override fun reset() {
    currentTarget = myTarget
  }

  /**
   * Each editor is disposed only if it implements Disposable.
   */
  override fun disposeUIResources() {
    myToolchainComboBox.dispose()
    if (myBuildComponent is Disposable)
      Disposer.dispose(myBuildComponent)
    if (myCleanComponent is Disposable)
      Disposer.dispose(myCleanComponent)
  }

  override fun setDisplayName(name: String?) {
    // The normalized name may be null; getDisplayName() then reports an empty string.
    myName = normalizeName(name)
  }

  override fun getDisplayName() = myName ?: ""

  override fun createOptionsPanel(): JComponent {
    myPanel = panel {
      separator()

      row("${ToolchainsBundle.message("cpp.toolchain")}:") {

        cell(myToolchainComboBox).align(AlignX.FILL)
      }
        .bottomGap(BottomGap.SMALL)

      row(CLionExecutionBundle.message("external.configurable.build.field.label")) {
        cell(myBuildComponent.createComponent()).align(AlignX.FILL)
      }
      row(CLionExecutionBundle.message("external.configurable.clean.field.label")) {
        cell(myCleanComponent.createComponent()).align(AlignX.FILL)
      }
    }
   myPanel!!.border = JBUI.Borders.empty(4, 10)
   // Tags the panel with this configurable under the companion key.
   myPanel!!.putClientProperty(key, this)
    // Configuring either editor refreshes the other one so the two stay consistent.
    myBuildComponent.addConfiguredListener { myCleanComponent.update() }
    myCleanComponent.addConfiguredListener { myBuildComponent.update() }

    return myPanel!!
  }

  val buildConfiguration: CLionExternalConfiguration?
    get() = myBuildComponent.configuration
  val cleanConfiguration: CLionExternalConfiguration?
    get() = myCleanComponent.configuration
  var toolchainName: String?
    get() = normalizeName(myToolchainComboBox.toolchainName)
    private set(name) {
      myToolchainComboBox.reset(name)
    }


  var targetName: String?
    get() = normalizeName(myName)
    /**
     * Stores the name and then asks the base class to refresh the shown name.
     */
    private set(name) {
      setDisplayName(name)
      updateName()
    }

  @Throws(ConfigurationException::class)
  private fun getCurrentTarget(valid: Boolean = true): CLionExternalBuildTarget {
    if (valid) {
      validate()
      myBuildComponent.validate()
      myCleanComponent.validate()
    }
    // On the validated path, validate() has already thrown for a null name, so the assertion
    // cannot fail. The unvalidated path uses an empty string instead.
    val name = if (valid) targetName!! else targetName ?: ""
    // The stored id is passed only when one exists; otherwise the constructor's own default id
    // applies.
    val configuration = if (myConfigurationId != null)
      CLionExternalBuildConfiguration(
        name = name,
        build = buildConfiguration,
        clean = cleanConfiguration,
        toolchainName = normalizeName(myToolchainComboBox.toolchainName),
        id = myConfigurationId)
    else
      CLionExternalBuildConfiguration(
        name = name,
        build = buildConfiguration,
        clean = cleanConfiguration,
        toolchainName = normalizeName(myToolchainComboBox.toolchainName))
    // A rebuilt target always holds exactly one configuration and takes its project name from the
    // current project.
    return CLionExternalBuildTarget(
      name = name,
      projectName = myProject.name,
      configurations = listOf(configuration),
      defaultType = defaultType,
      id = myTargetId)
  }

  private var currentTarget: CLionExternalBuildTarget
    @Throws(ConfigurationException::class)
    get() = getCurrentTarget(true)
    set(value) {
      // Fills the toolchain, the build and clean editors, and then the name, all from the default
      // configuration.
      toolchainName = value.defaultConfiguration()?.toolchainName
      setBuildConfiguration(value.defaultConfiguration()?.build)
      setCleanConfiguration(value.defaultConfiguration()?.clean)
      targetName = nameFromTarget(value)
    }

  val currentInvalidTarget: CLionExternalBuildTarget
    get() = getCurrentTarget(false)

  /**
   * The name comes from the configuration name, or else the target name, or else the localized
   * label for an unnamed target.
   */
  private fun nameFromTarget(target: CLionExternalBuildTarget): String =
    normalizeName(target.defaultConfiguration()?.name) ?: normalizeName(target.name)
    ?: CLionExecutionBundle.message("external.configurable.unnamed.target")


  private fun setBuildConfiguration(buildConfiguration: CLionExternalConfiguration?) {
    myBuildComponent.configuration = buildConfiguration
  }

  private fun setCleanConfiguration(cleanConfiguration: CLionExternalConfiguration?) {
    myCleanComponent.configuration = cleanConfiguration
  }

  companion object {
    private val key = "CLionExternalTargetConfigurable"
  }
}
