/*
 * Provides the CMake settings page, built as a master-details tree where each node wraps a
 * CMakeProfileConfigurable that edits one CMakeSettings.Profile, above which sit an auto-reload
 * checkbox and a profiles heading. createComponent records the starting auto-reload value, and
 * initialProfiles holds the profiles; reset rebuilds the tree from that list, isModified compares
 * the tree against it, and apply validates names, writes profiles and auto-reload into the
 * workspace settings under a write action and refreshes the list. While the page is open it pauses
 * the toolchains listener service and listens on the application message bus for toolchain renames
 * and applies; dispose undoes both. Unconfigured projects and non-plain CMake flavors get a
 * placeholder panel instead of the editor.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.CommonBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBSplitter
import com.intellij.ui.SideBorder
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.util.containers.toMutableSmartList
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.CPPSettingsUtil
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsConfigurable
import org.jetbrains.annotations.TestOnly
import java.awt.BorderLayout
import java.io.File
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.properties.Delegates

@Suppress("MemberVisibilityCanBePrivate")
open class CMakeConfigurable(private val project: Project) : MasterDetailsComponent(), SearchableConfigurable, Configurable.NoScroll, Disposable, CMakeWithProfilesConfigurable {
    /**
     * Resolved lazily, so the workspace and its settings are looked up only when first used rather
     * than at construction.
     */
    private val workspace = lazy { CMakeWorkspace.getInstance(project) }
    private val settings = lazy { workspace.value.settings }

    private var connection : MessageBusConnection? = null

    private var autoReloadCheckBox : JBCheckBox? = null
    /**
     * Set only in createComponent; the notNull delegate makes any read before that, such as from
     * reset, throw IllegalStateException.
     */
    private var initialAutoReload by Delegates.notNull<Boolean>()
    /**
     * Mutable copy of the stored profiles, read under a read action. It is the list that reset
     * rebuilds from and isModified compares against, and apply clears and refills it in place
     * after saving.
     */
    private val initialProfiles = lazy { runReadAction { settings.value.profiles.toMutableSmartList() } }

    /**
     * Becomes true after the first reset that applies preselectedProfile, so later resets do not
     * jump back to it.
     */
    private var isInitialized = false

    private val toolchainsListenerService by lazy { CMakeToolchainsListenerService.getInstance(project) }

    override var preselectedProfile : CMakeSettings.Profile? = null

    private val isCMakeProjectConfigured: Boolean
        get() = project.isDefault.not() && CMakeWorkspace.getInstance(project).isInitialized

    private val isPlainCMakeProjectConfigured: Boolean
        get() = isCMakeProjectConfigured &&
                CMakeProjectFlavorService.getInstance(project).flavor is CMakePlainProjectFlavor

    /**
     * The default project also gets the full editor, which lets its settings be edited as a
     * template even without a CMake workspace.
     */
    private val shouldShowActualConfigurable: Boolean
        get() = project.isDefault || isPlainCMakeProjectConfigured

    /**
     * The splitter proportion key stores the divider position between sessions; the empty text
     * below has a link that adds a profile, followed by the add shortcut in brackets.
     */
    init {
        (splitter as JBSplitter).splitterProportionKey = "CMakeConfigurable.configurations"

        initTree()
        myTree.showsRootHandles = false
        myTree.cellRenderer = ProfileNameRenderer()

        myTree.emptyText.text = CMakeBundle.message("cmake.settings.profile.empty")
        myTree.emptyText.appendSecondaryText(CMakeBundle.message("cmake.settings.profile.empty.secondary.text"), SimpleTextAttributes.LINK_ATTRIBUTES, { addNodeAndSelect() })
        myTree.emptyText.appendSecondaryText(" (${KeymapUtil.getFirstKeyboardShortcutText(ADD_SHORTCUT)})", StatusText.DEFAULT_ATTRIBUTES, null)
    }

    override fun getId() = "CMakeSettings"

    override fun getDisplayName() = CMakeBundle.message("cmake")

    override fun getHelpTopic() = "reference.build.cmake"

    /**
     * Picks one message when the tree has profiles but none is selected and another when it has no
     * profiles at all.
     */
    override fun getEmptySelectionString() =
            if (myRoot.children().hasMoreElements()) {
                CMakeBundle.message("cmake.settings.select.profile.empty.text")
            } else {
                CMakeBundle.message("cmake.settings.add.profile.empty.text")
            }

    override fun createComponent(): JComponent {
        // A real project whose CMake workspace is not initialized gets only an explanatory empty
        // panel.
        if (project.isDefault.not() && isCMakeProjectConfigured.not()) {
            return JBPanelWithEmptyText().withEmptyText(CMakeBundle.message("settings.configurable.empty.text"))
        }
        // A configured project with a non-plain flavor shows that flavor's text, and its link
        // opens the flavor's own configurable in the Settings dialog; it does nothing if the
        // dialog or that configurable cannot be found.
        if (isCMakeProjectConfigured && isPlainCMakeProjectConfigured.not()) return JBPanelWithEmptyText().also { panel ->
            with(panel.emptyText) {
                val flavor = CMakeProjectFlavorService.getInstance(project).flavor
                val (txt, secondary) = flavor.wrongConfigurableText
                appendText(txt, StatusText.DEFAULT_ATTRIBUTES)
                appendSecondaryText(secondary, SimpleTextAttributes.LINK_ATTRIBUTES) {
                    val dataContext = DataManager.getInstance().getDataContext(panel)
                    val settings = Settings.KEY.getData(dataContext) ?: return@appendSecondaryText
                    val configurable = settings.find(flavor.getConfigurableClass<Configurable>()) ?: return@appendSecondaryText
                    settings.select(configurable)
                }
            }
        }

        // Captured here, before the checkbox is built, because the checkbox starts from this value
        // and isModified and reset read it.
        initialAutoReload = runReadAction { settings.value.isAutoReloadEnabled }

        return super.createComponent()!!.also { component ->
            component.name = "CMakePanel"

            panel {
                row {
                    autoReloadCheckBox = checkBox(CMakeBundle.message("cmake.settings.auto.reload.checkbox"))
                            .comment(CMakeBundle.message("cmake.settings.auto.reload.checkbox.comment"), -1)
                            .selected(initialAutoReload)
                            .component
                }

                group(CMakeBundle.message("cmake.settings.profiles.row.title"), false) {
                    row {
                        text(CMakeBundle.message("cmake.settings.profiles.row.comment"))
                    }
                }.topGap(TopGap.NONE)
            }.also {
                it.border = JBEmptyBorder(UIUtil.PANEL_REGULAR_INSETS)
                myWholePanel.add(it, BorderLayout.NORTH)
                // The toolchains listener service stays paused while this page is open; dispose
                // sets it back to false and disconnects the bus connection.
                toolchainsListenerService.pauseToolchainsListener = true
                connection = ApplicationManager.getApplication().messageBus.connect().also { connection ->
                    connection.subscribe(CPPToolchainsConfigurable.TOPIC, object : CPPToolchainsConfigurable.Listener {
                        // A batch change delivers each rename as an (old, new) pair, and each pair
                        // is applied to every profile in turn.
                        override fun toolchainsChanged(newToolchains: List<CPPToolchains.Toolchain>, renames: List<com.intellij.openapi.util.Pair<String, String>>) {
                            renames.forEach { rename ->
                                propagateToolchainRename(rename.first, rename.second)
                            }
                        }

                        override fun toolchainRenamed(index: Int, originalName: String, newName: String) {
                            propagateToolchainRename(originalName, newName)
                        }

                        // This page is applied first, so profiles are saved against the new
                        // toolchains, and then every profile refreshes its hints, default
                        // generator and CMake version check.
                        override fun toolchainsApplied() {
                            this@CMakeConfigurable.apply()
                            traverse().forEach {
                                it.updateInlineHints()
                                it.updateCMakeDefaultGenerator()
                                it.checkCMakeVersion()
                            }
                        }
                    })
                }

                // Generation directory hints are derived from all profile names, so any add,
                // delete or move recomputes them.
                addItemsChangeListener { updateGenerationDirHints() }

                it.putClientProperty(DialogWrapper.DIALOG_CONTENT_PANEL_PROPERTY, true)
            }
        }
    }

    /**
     * Each profile decides whether its toolchain matches originalName, so profiles that use other
     * toolchains are left alone.
     */
    private fun propagateToolchainRename(originalName: String, newName: String) {
        traverse().forEach{
            it.renameToolchainIfMatches(originalName, newName)
        }
    }

    override fun reInitWholePanelIfNeeded() {
        super.reInitWholePanelIfNeeded()
        // The borders are set again each time the panel is rebuilt, since the superclass call
        // replaces these components.
        master.border = IdeBorderFactory.createBorder(SideBorder.LEFT or SideBorder.TOP)
        splitter.firstComponent.border = JBUI.Borders.emptyLeft(11)
    }

    /**
     * Reads false and ignores writes while the checkbox does not exist, which is the case on
     * placeholder panels.
     */
    private var currentAutoReload : Boolean
        get() = autoReloadCheckBox?.isSelected ?: false
        set(value) {
            autoReloadCheckBox?.isSelected = value
        }

    /**
     * Placeholder pages never report changes.
     */
    override fun isModified(): Boolean {
        if (shouldShowActualConfigurable.not()) return false

        // Reports a change if the auto-reload value or profile count differs, or if any
        // initialized node differs from the profile at the same position; for example, swapping A
        // and B makes the first node compare B against A.
        return initialAutoReload != currentAutoReload
                || initialProfiles.value.size != myRoot.childCount
                || traverseNodes().zip(initialProfiles.value).filter { (node, _) ->
            isInitialized(node.configurable)
        }.any { (node, initialProfile) ->
            (node.configurable as CMakeProfileConfigurable).isModified(initialProfile)
        }
    }

    /**
     * The superclass apply runs first, then empty or duplicate names are rejected; on
     * CMakeConfigurableExceptions the offending profile is selected so the user sees it, and the
     * exception is rethrown so nothing below runs.
     */
    override fun apply() {
        try {
            super<MasterDetailsComponent>.apply()
            checkForEmptyAndDuplicatedNames(CMakeBundle.message("cmake.settings.duplicating.names.prefix"),
                    CommonBundle.getErrorTitle(),
                    CMakeProfileConfigurable::class.java)

        } catch (ex : CMakeConfigurableExceptions) {
            selectConfigurable(ex.source)
            throw ex
        }

        // Profiles are collected in tree order, so the order shown in the tree, including moves,
        // is the order saved.
        val profiles = traverse().map { profileConfigurable ->
            profileConfigurable.editableObject
        }

        initialAutoReload = currentAutoReload

        // The list is refreshed in place, so isModified reports false right after a successful
        // apply.
        initialProfiles.value.clear()
        initialProfiles.value.addAll(profiles)

        // Settings are written only after validation has succeeded and the new baseline has been
        // recorded.
        runWriteAction {
            settings.value.isAutoReloadEnabled = initialAutoReload
            settings.value.profiles = profiles

        }
    }

    /**
     * Throws away every unapplied edit by rebuilding all nodes from the recorded baseline rather
     * than patching the existing ones.
     */
    override fun reset() {
        if (shouldShowActualConfigurable.not()) return

        clearChildren()

        currentAutoReload = initialAutoReload

        initialProfiles.value.forEach { initialProfile ->
            myRoot.add(createNewNode(initialProfile))
        }

        super<MasterDetailsComponent>.reset()

        // preselectedProfile is applied only on the first reset; selectProfile finds it by
        // equality with each node's edited profile.
        preselectedProfile?.takeUnless { isInitialized }?.also {
            isInitialized = true
            selectProfile(it)
        }
    }

    /**
     * Disposing this object runs dispose below, which reverses the listener setup done in
     * createComponent.
     */
    override fun disposeUIResources() {
        Disposer.dispose(this)
    }

    override fun dispose() {
        toolchainsListenerService.pauseToolchainsListener = false
        connection?.disconnect()
    }

    /**
     * Selecting the configurable that is already current is skipped, so its details panel is not
     * rebuilt.
     */
    override fun updateSelection(configurable: NamedConfigurable<*>?) {
        if (configurable === myCurrentConfigurable) return
        super.updateSelection(configurable)
    }

    /**
     * The comparator ignores both nodes, so the order comes from insertion and the move actions
     * rather than from profile names.
     */
    override fun getNodeComparator() = Comparator<MyNode> {  _, _ -> -1}

    override fun createActions(fromPopup: Boolean): List<AnAction> = listOf(
            AddAction(),
            MyDeleteAction {
                // Delete is allowed only if none of the selected profiles comes from a preset.
                it.asSequence().mapNotNull { (it as? MyNode)?.configurable as? CMakeProfileConfigurable }.all {
                    it.fromPreset.not()
                }
            },
            CopyAction(),
            MoveUpAction(),
            MoveDownAction()
    )

    /**
     * Both the name and the display name of every other profile are taken; excludeFromList lets a
     * profile that is being renamed keep its own current name.
     */
    fun selectNextProfileName(suggestedName: String, excludeFromList: CMakeProfileConfigurable? = null) : String =
            CPPSettingsUtil.suggestNextName(suggestedName,
                                            traverse().filterNot { it == excludeFromList}.flatMap {
                                                listOf(it.name, it.displayName)
                                            }
            )

    /**
     * Matches by identity and returns -1 when the configurable is not in the tree.
     */
    fun getProfileIndex(configurable: CMakeProfileConfigurable) =
            traverse().indexOfFirst { it === configurable }


    /**
     * The default project has no profile directories, so the base directory is used.
     */
    fun getEffectiveGenerationDir(configurable: CMakeProfileConfigurable): File? {
        if (project.isDefault) return File(ProjectUtil.getBaseDir())
        val index = getProfileIndex(configurable)
        if (index == -1) return null
        // The effective directories are computed for all profiles together from (name,
        // generationDir) pairs, and getOrNull returns null if the index is past the end of that
        // list.
        return CMakeSettings.getEffectiveProfileGenerationDirs(
                traverse().map {
                    com.intellij.openapi.util.Pair.create(it.name, it.generationDir)
                }, project).getOrNull(index)
    }

    /**
     * Each new node is reset and initialized at once, so isModified compares it against the
     * baseline right away.
     */
    private fun createNewNode(profile: CMakeSettings.Profile): MyNode =
            MyNode(CMakeProfileConfigurable(project, profile, this, TREE_UPDATER)).also {
                it.configurable.reset()
                initializeConfigurable(it.configurable)
            }

    /**
     * Without a template, the build type comes from selectNextBuildType given the build types
     * already in use. In both cases the name and display name are then set to a name no other
     * profile uses.
     */
    private fun createNewProfile(template : CMakeSettings.Profile?): CMakeSettings.Profile =
        (template ?: CMakeSettings.Profile(
            workspace.value.modelConfigurationData.selectNextBuildType(traverse().map { it.buildType })
        )).let {
            val name = selectNextProfileName(it.displayName)
            it.withName(name).withDisplayName(name)
        }

    private fun addNodeAndSelect(template: CMakeSettings.Profile? = null) =
        createNewNode(createNewProfile(template)).also {
            addNode(it, myRoot)
            selectNodeInTree(it)
        }

    private fun selectConfigurable(configurable: CMakeProfileConfigurable) {
        // The node is found by identity of its configurable, so two profiles with equal data
        // cannot be confused.
        MasterDetailsComponent.findNodeByCondition(myRoot) {
            it === configurable
        }?.let {
            selectNodeInTree(it)
        }
    }

    private fun selectProfile(profile: CMakeSettings.Profile) : CMakeProfileConfigurable? =
            traverseNodes().find {
                (it.configurable as CMakeProfileConfigurable).editableObject == profile
            }?.let {
                selectNodeInTree(it, false)
                it.configurable as CMakeProfileConfigurable
            }

    fun updateGenerationDirHints() {
        // Directory names are produced in the same order as the profiles, which is what makes the
        // zip pair each name with its own configurable.
        CMakeSettings.getProfileGenerationDirNames(traverse().map {
            it.name
        }).zip(traverse()).forEach { (effectiveDir, profileConfigurable) ->
            profileConfigurable.updateGenerationDirHint(effectiveDir)
        }
    }

    /**
     * Only MyNode entries that hold a profile configurable pass the filter, so the root is
     * skipped; nodes are visited in tree order.
     */
    private fun traverseNodes(): Iterable<MyNode> =
            TreeUtil.treeNodeTraverser(myRoot).filter { node ->
                node is MyNode && node.configurable is CMakeProfileConfigurable
            }.traverse().map { it as MyNode }

    protected fun traverse(): Iterable<CMakeProfileConfigurable> = traverseNodes().map { it.configurable as CMakeProfileConfigurable }

    @get:TestOnly
    val profileConfigurables: List<CMakeProfileConfigurable>
        get() = traverse().toList()

    /**
     * Opens the toolchains page in the same Settings dialog and, once that selection completes,
     * selects the named toolchain there.
     */
    override fun showToolchainsSettings(panel: DialogPanel, toolchainName: String?) {
        DataManager.getInstance().getDataContext(panel).also { dataContext ->
            Settings.KEY.getData(dataContext)?.also {
                val toolchainsConfigurable = it.find("CPPToolchains") as? CPPToolchainsConfigurable
                it.select(toolchainsConfigurable)?.doWhenDone {
                    toolchainsConfigurable?.setSelectedToolchain(toolchainName)
                }
            }
        }
    }

    override fun getToolchainsCombobox() = CPPToolchainsComboBox()

    /**
     * Always enabled; the add shortcut is bound to the tree.
     */
    private inner class AddAction : DumbAwareAction(CommonBundle.message("button.add"), null, AllIcons.General.Add) {
        init {
            registerCustomShortcutSet(ADD_SHORTCUT, myTree)
        }

        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
            addNodeAndSelect()
        }

        override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = true
        }
    }

    private inner class CopyAction : DumbAwareAction(CommonBundle.message("button.copy"), null, AllIcons.Actions.Copy) {

        init {
            registerCustomShortcutSet(CommonShortcuts.getDuplicate(), myTree)
        }
        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
            // The copy starts from the profile's current UI state, so unapplied edits are copied
            // as well. fromPreset is cleared so the copy can be deleted, and createNewProfile
            // gives it a unique name.
            val selectedConfigurable = this@CMakeConfigurable.selectedConfigurable
            CPPLog.LOG.assertTrue(selectedConfigurable is CMakeProfileConfigurable)
            val selectedTarget = (selectedConfigurable as CMakeProfileConfigurable).uiProfile
            addNodeAndSelect(selectedTarget.withFromPreset(false))
        }

        override fun update(e: AnActionEvent) {
            // Copy works only when exactly one node is selected.
            e.presentation.isEnabled = myTree.selectionPaths?.size == 1
        }
    }

    /**
     * myDirection is -1 for up and 1 for down, and the same value is passed to
     * TreeUtil.moveSelectedRow.
     */
    private open inner class MoveAction(
            private val myDirection: Int,
            @NlsActions.ActionText name: String,
            icon: Icon
    ): DumbAwareAction(name, null, icon) {
        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.moveSelectedRow(myTree, myDirection)
        }
        override fun update(e: AnActionEvent) {
            if (myTree.selectionPaths?.size == 1) {
                val selectionPath = myTree.selectionPath!!
                val selectedNode = selectionPath.lastPathComponent as DefaultMutableTreeNode

                // Enabled only with a single selection that has a sibling in the direction of the
                // move, so the first row cannot move up and the last cannot move down.
                e.presentation.isEnabled = if(myDirection < 0) selectedNode.previousSibling != null else selectedNode.nextSibling != null
                return
            }

            e.presentation.isEnabled = false
        }
    }

    private inner class MoveUpAction : MoveAction(-1, UIBundle.message("move.up.action.name"), AllIcons.Actions.MoveUp)

    private inner class MoveDownAction : MoveAction(1, UIBundle.message("move.down.action.name"), AllIcons.Actions.MoveDown)

    private class ProfileNameRenderer : MyColoredTreeCellRenderer() {
        /**
         * Profiles that are not enabled are drawn in gray.
         */
        override fun getAdditionalAttributes(node: MyNode): SimpleTextAttributes =
                if ((node.userObject as? CMakeProfileConfigurable)?.profileEnabled == true) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAY_ATTRIBUTES

        override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
            // Anything other than a MyNode is left unrendered.
            if (value !is MyNode) return

            renderIcon(value, expanded)
            renderName(value)
            renderProfileLocation(value)
        }

        /**
         * A small gray suffix is added for profiles stored in the shared location, and another for
         * profiles that come from a preset; a profile can have both.
         */
        private fun renderProfileLocation(value: MyNode) {
            (value.userObject as? CMakeProfileConfigurable)?.also { configurable ->
                if (configurable.storageLocation == CMakeSettings.State.Location.SHARED) {
                    append(" ")
                    append(CMakeBundle.message("cmake.settings.profile.shared.subscript"), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES)
                }

                if (configurable.fromPreset) {
                    append(" ")
                    append(CMakeBundle.message("cmake.settings.profile.preset.subscript"), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES)
                }
            }
        }
    }
}
