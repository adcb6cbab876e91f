/*
 * Lists the project's West profiles as tree nodes, each backed by a WestProfileConfigurable page,
 * and writes them back as one ordered map. reset rebuilds the nodes from the stored profiles.
 * isModified compares a map built from the pages with the stored one. apply lets the pages commit,
 * then stores that map through updateState. The add action picks a name not yet used and gives the
 * new profile a build directory derived from that name.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.settings.WestProfile
import com.intellij.clion.west.settings.WestSettings
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MasterDetailsComponent
import com.jetbrains.cidr.cpp.CPPSettingsUtil
import java.util.Locale

internal val ADD_SHORTCUT: ShortcutSet = CommonShortcuts.getNewForDialogs()

/**
 * Each run of non-alphanumeric characters becomes one hyphen, hyphens at the ends are removed, and
 * the text is lowercased in the root locale. For example, "My Board #2" becomes "my-board-2", so
 * the result is "build-my-board-2".
 */
internal fun buildDirForProfile(name: String) =
    "build-${name.replace("[^a-zA-Z0-9]+".toRegex(), "-").trim('-').lowercase(Locale.ROOT)}"

/**
 * The West settings page of the project: its West profiles, one page each ([WestProfileConfigurable]); a profile
 * added gets its own build directory. Applied, the profiles replace the project's [WestSettings] (whose listener keeps
 * the CMake profiles in step).
 */
class WestConfigurable(private val project: Project) : MasterDetailsComponent(), SearchableConfigurable {
  init {
    initTree()
  }

  override fun getId() = "WestSettings"

  override fun getDisplayName() = CLionWestBundle.message("west")

  /**
   * Every root child must be a MyNode holding a WestProfileConfigurable, as addProfileNode creates
   * them; any other node would fail the cast.
   */
  private fun profileConfigurables(): List<WestProfileConfigurable> =
    (0 until myRoot.childCount).map { (myRoot.getChildAt(it) as MyNode).configurable as WestProfileConfigurable }

  /** Insertion order: the profiles stay in the order they are stored and added. */
  override fun getNodeComparator() = Comparator<MyNode> { _, _ -> -1 }

  /**
   * Map equality ignores order. Two pages with the same trimmed name collapse into one key, so
   * that case also reads as a change.
   */
  override fun isModified(): Boolean =
    profileConfigurables().associate { it.profileName to it.uiWestProfile } != WestSettings.getInstance(project).state.westProfiles

  override fun reset() {
    // Drops the existing nodes so that a repeated reset does not duplicate profiles.
    clearChildren()
    for ((name, profile) in WestSettings.getInstance(project).state.westProfiles) addProfileNode(name, profile)
    super<MasterDetailsComponent>.reset()
  }

  override fun apply() {
    super<MasterDetailsComponent>.apply()
    // The map is built from each page's current UI values, and a linked map keeps the tree order
    // in the stored settings.
    val profiles = profileConfigurables().associateTo(linkedMapOf()) { it.profileName to it.uiWestProfile }
    WestSettings.getInstance(project).updateState { copy(westProfiles = profiles) }
  }

  private fun addProfileNode(name: String, profile: WestProfile): MyNode =
    MyNode(WestProfileConfigurable(project, name, profile, TREE_UPDATER)).also { addNode(it, myRoot) }

  override fun createActions(fromPopup: Boolean): List<AnAction> = listOf(AddAction(), MyDeleteAction { true })

  private inner class AddAction : DumbAwareAction(CLionWestBundle.message("settings.west.add.profile"), null, AllIcons.General.Add) {
    init {
      shortcutSet = ADD_SHORTCUT
    }

    override fun actionPerformed(e: AnActionEvent) {
      // The name is based on "West" and chosen so that it differs from every current profile name.
      val name = CPPSettingsUtil.suggestNextName("West", profileConfigurables().map { it.profileName })
      selectNodeInTree(addProfileNode(name, WestProfile(buildDir = buildDirForProfile(name))))
    }
  }
}
