/*
 * Provides a settings page that shows the project's debug targets as a tree grouped by group name.
 * Each leaf holds an editor, and the selected leaf's editor fills the right side of a splitter.
 * reset() rebuilds the tree from the parameters held by DebugTargetService. The add, clone, import
 * and export paths all end in createAddTreeNode, while delete edits the tree model directly.
 * apply() validates every editor, records diagnostics in BrokenDebugTargetService and hands the
 * resulting parameters and the selected id back to DebugTargetService.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.ActivityTracker
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.JBSplitter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import java.awt.BorderLayout
import java.awt.Dimension
import java.util.Comparator
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeNode
import javax.swing.tree.TreeSelectionModel

/**
 * Implements NoScroll, so the page lays out its own scroll pane around the tree instead of being
 * wrapped in one.
 */
class NamedDebugTargetConfigurable(val project: Project) : Configurable, Configurable.NoScroll {
    private val initialTreeAndEditorWidthRatio = 0.3f

    /**
     * Created as a child of the DebugTargetService disposable and disposed in disposeUIResources,
     * so it is released by whichever of the two happens first.
     */
    val disposable: Disposable = Disposer.newDisposable(project.service<DebugTargetService>())
    /**
     * Set only when a deleted target had already been saved (newItem false). This keeps isModified
     * true even when no remaining editor changed. Both reset and apply clear it.
     */
    private var debugTargetsDeleted = false
    /**
     * Starts as the service's selected target. Reset uses it to choose which leaf to select, and
     * selectDebugTarget can replace it before the next reset.
     */
    private var activeId: String = project.service<DebugTargetService>().selectedDebugTarget.id

    private val nodeComparator = NamedDebugTargetConfigurableNodeComparatorClosure()

    // Orders group nodes by their group name, ignoring case
    private val groupComparator: Comparator<DefaultMutableTreeNode> = Comparator { node1, node2 ->
        val s1 = node1.userObject as? String ?: ""
        val s2 = node2.userObject as? String ?: ""
        String.CASE_INSENSITIVE_ORDER.compare(s1, s2)
    }

    private val treeRoot = DefaultMutableTreeNode("root")
    private val treeModel = DefaultTreeModel(treeRoot)
    /**
     * With single selection, selectionPath is the whole selection, which is all that selectedItem
     * reads.
     */
    private val tree = Tree(treeModel).apply {
        selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
    }

    private val emptyPanel = JBPanel<JBPanel<*>>()

    /**
     * The left side holds the toolbar and tree. The right side holds the selected editor's
     * component, emptyPanel or noDebugTargetsPanel.
     */
    internal val splitter = JBSplitter(false, initialTreeAndEditorWidthRatio)

    @NlsContexts.ConfigurableName
    override fun getDisplayName(): String = CLionExecutionBundle.message("debug.targets.configurable.name.debug.target")

    override fun getHelpTopic(): String {
        return "reference.debug.servers"
    }

    override fun disposeUIResources() {
        super.disposeUIResources()
        Disposer.dispose(disposable)
    }

    /**
     * Recomputed on every read by walking the whole tree. Group nodes hold String user objects and
     * are skipped. Each use in apply or isModified therefore walks the tree again.
     */
    private val editors: Iterable<DebugTargetEditorBase>
        get() = TreeUtil.treeTraverser(tree).mapNotNull { (it as? DefaultMutableTreeNode)?.userObject as? DebugTargetEditorBase }

    /**
     * reload() collapses the tree and drops the selection, so the expanded paths and selected path
     * are saved first and restored afterwards.
     */
    private fun refreshTree() {
        val selectedNodes = tree.selectionPath
        val expanded = TreeUtil.collectExpandedPaths(tree)

        treeModel.reload()
        TreeUtil.restoreExpandedPaths(tree, expanded)

        tree.selectionPath = selectedNodes
    }

    /**
     * Both values are null when nothing is selected. When a group node is selected, the node is
     * returned with a null editor.
     */
    private fun selectedItem(): Pair<DefaultMutableTreeNode?, DebugTargetEditorBase?> {
        val treePath = tree.selectionPath
        val lastNode = treePath?.lastPathComponent

        val component: DefaultMutableTreeNode? = lastNode as? DefaultMutableTreeNode
        return Pair(component, (component?.userObject as? DebugTargetEditorBase))
    }

    override fun createComponent(): JComponent {
        val rootPanel = JBPanelWithEmptyText(BorderLayout())
        rootPanel.emptyText.text = CLionExecutionBundle.message("settings.no.debug.servers.available")
        rootPanel.emptyText.appendLine(CLionExecutionBundle.message("settings.embedded.development.plugin.disabled"))
        rootPanel.emptyText.appendLine(
            CLionExecutionBundle.message("settings.show.plugins"),
            SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
        ) {
            ShowSettingsUtil.getInstance()
                .showSettingsDialog(project, PluginManagerConfigurable::class.java) {
                    // Opens the plugin settings with this search text already entered.
                    it.enableSearch("Embedded Development")
                }
        }

        tree.isRootVisible = false

        // Selecting a group node or clearing the selection shows emptyPanel. The activity tracker
        // increment lets toolbar actions such as delete and clone recompute their enabled state.
        tree.addTreeSelectionListener {
            val component = selectedItem().second?.component ?: emptyPanel
            splitter.secondComponent = component
            ActivityTracker.getInstance().inc()
        }

        treeModel.addTreeModelListener(NamedDebugTargetConfigurableNodesRemovedListener(this))
        tree.cellRenderer = DebugTargetCellRenderer()

        // Delete and clone are enabled only while a target leaf, not a group, is selected.
        val isEnabled: IsEnabledDataContext = { it.presentation.isEnabled = selectedItem().second != null }
        // The add action receives this holder before the toolbar exists; the toolbar is stored in
        // it further down.
        val actionToolbar = AtomicReference<ActionToolbar?>()
        val actionGroup = DefaultActionGroup(
            NamedDebugTargetConfigurableCreateComponentActionGroupClosure(
                this, actionToolbar,
                CLionExecutionBundle.messagePointer("add.new.debug.target"), AllIcons.General.Add
            ),
            NamedDebugTargetConfigurableDeleteAction(this, isEnabled, CLionExecutionBundle.messagePointer("delete.debug.target"), AllIcons.General.Remove),
            NamedDebugTargetConfigurableCloneAction(this, isEnabled, CLionExecutionBundle.messagePointer("copy.debug.target"), AllIcons.Actions.Copy)
        )
        actionGroup.isSearchable = false

        tree.emptyText.text = CLionExecutionBundle.message("no.debug.targets.configured")

        // The import action and its empty-text link are offered only when this configuration type
        // is registered and the run manager already has at least one configuration of it. A null
        // anywhere in the chain makes the comparison false.
        ConfigurationTypeUtil.findConfigurationType("com.jetbrains.cidr.embedded.customgdbserver.type")?.let {
            if (RunManager.getInstanceIfCreated(project)?.getConfigurationsList(it)?.any() == true) {
                actionGroup.add(ImportRunConfigurationAction())
                tree.emptyText.appendLine(CLionExecutionBundle.message("convert.run.configuration.to.debug.target"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
                    exportRunTargetConfiguration(project)?.let {
                        // The imported name goes through findNewName so it becomes unique among
                        // the current editors before the node is added.
                        it.name = findNewName(it.name)
                        createAddTreeNode(it)
                    }
                }
            }
        }

        tree.emptyText.appendLine(CLionExecutionBundle.message("add.new"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            // Opens the provider menu just under the empty text that was clicked.
            val point = tree.emptyText.pointBelow
            createNewDebugTargetMenu().component.show(tree, point.x, point.y)
        }

        tree.emptyText.appendText(KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.getNewForDialogs()), SimpleTextAttributes.SHORTCUT_ATTRIBUTES)

        actionToolbar.set(ActionManager.getInstance().createActionToolbar("toolbar", actionGroup, true))

        splitter.firstComponent = panel {
            row {
                cell(actionToolbar.get()!!.component)
            }
            row {
                cell(JBScrollPane(tree).apply {
                    preferredSize = Dimension(100, 100)
                }).align(Align.FILL).resizableColumn()
            }.resizableRow()
        }

        // Makes the left panel the data context for the toolbar's actions.
        actionToolbar.get()!!.setTargetComponent(splitter.firstComponent)

        splitter.secondComponent = emptyPanel

        // Runs after the selection listener is installed, so the selection set during reset also
        // puts the matching editor on the right.
        reset()

        rootPanel.add(splitter, BorderLayout.CENTER)
        // With no providers registered, the splitter is hidden and only the root panel remains,
        // with its plugin hint and link set above.
        if (DebugTargetsProvider.EP_NAME.extensionList.isEmpty()) {
            splitter.isVisible = false
        }
        return rootPanel
    }

    /**
     * Shown on the right when reset finds no targets at all.
     */
    internal val noDebugTargetsPanel = JBPanelWithEmptyText().apply {
        emptyText.text = CLionExecutionBundle.message("add.debug.target.to.configure")
    }

    override fun reset() {
        super.reset()

        // Groups come out in TreeMap's case-sensitive order, for example "Zeta" before "alpha".
        // Groups added later through createAddTreeNode are sorted with the case-insensitive
        // groupComparator, which puts "alpha" first.
        val itemsMap = TreeMap<String, MutableList<DebugTargetParameters>>()

        treeRoot.removeAllChildren()
        val service = project.service<DebugTargetService>()

        for (parameters in service.debugTargetsParameters) {
            val groupName = parameters.groupName
            itemsMap.computeIfAbsent(groupName) { mutableListOf() }.add(parameters)
        }

        for ((groupName, targets) in itemsMap) {
            val group = DefaultMutableTreeNode(groupName)
            treeRoot.add(group)
            for (target in targets) {
                // The clone keeps the same name and uniqueID, so the id still matches activeId and
                // the service's records.
                val clone = target.clone(target.name, target.uniqueID)
                // Loaded targets are created with newItem false, so deleting one of them counts as
                // a saved deletion.
                group.add(createTreeNode(clone, false))
            }
            TreeUtil.sortChildren(group, nodeComparator)
        }


        treeModel.reload()
        if (treeRoot.childCount > 0) {
            TreeUtil.expandAll(tree)
            // Looks for the leaf whose editor id equals activeId. If none matches, row 0 is used,
            // which is the first group node because the root is hidden, so emptyPanel is shown.
            val selectedPath = TreeUtil.treePathTraverser(tree).firstOrNull {
                (it.lastPathComponent as? DefaultMutableTreeNode)?.userObject?.let { nodeObject ->
                    (nodeObject as? DebugTargetEditorBase)?.id == activeId
                } ?: false
            }
            if (selectedPath != null) {
                tree.selectionPath = selectedPath
            } else {
                tree.setSelectionRow(0)
            }
        } else {
            splitter.secondComponent = noDebugTargetsPanel
        }
        // Deletions not yet applied are discarded along with the rest of the rebuilt tree.
        debugTargetsDeleted = false
    }

    /**
     * Builds one menu entry per registered provider, and each entry adds a target of that
     * provider's kind.
     */
    internal fun createNewDebugTargetMenu(): ActionPopupMenu {
        val actionGroup = DefaultActionGroup()
        DebugTargetsProvider.EP_NAME.extensionList.forEach { debugTargetsProvider ->
            actionGroup.add(object : DumbAwareAction(Supplier { debugTargetsProvider.title }) {
                override fun actionPerformed(e: AnActionEvent) {
                    addNewDebugTarget(debugTargetsProvider)
                }
            })
        }

        return ActionManager.getInstance().createActionPopupMenu("toolbar", actionGroup)
    }

    @RequiresEdt
    internal fun exportAndAdd(exportableDebugTarget: ExportableToGenericDebugTarget) {
        // All editors are applied before the export, which commits the current edits to the
        // service.
        apply()
        try {
            val parameters = exportableDebugTarget.exportToGenericDebugTargetParameters(project)
            // The export's name gets a "Generic " prefix and is then made unique, for example
            // "Generic Board" or a variant that findUniqueName produces.
            parameters.name = findNewName("Generic ${parameters.name}")
            createAddTreeNode(parameters)
        } catch (ex: ProcessCanceledException) {
            throw ex
        } catch (ex: Exception) {
            Messages.showErrorDialog(project, ex.message, CLionExecutionBundle.message("error.convert.generic.title"))
            Logger.getInstance(NamedDebugTargetConfigurable::class.java).error(ex)
        }
    }

    /**
     * The group is matched by equality between a group node's user object and the target's
     * groupName. A missing group is created and the root is re-sorted, then the new leaf is sorted
     * within its group and selected.
     */
    private fun createAddTreeNode(debugTargetParameters: DebugTargetParameters) {
        val addedNode = createTreeNode(debugTargetParameters, true)

        var treeNode = treeRoot.children().asSequence()
            .find { (it as? DefaultMutableTreeNode)?.userObject == debugTargetParameters.groupName }
            as DefaultMutableTreeNode?
        if (treeNode == null) {
            treeNode = DefaultMutableTreeNode(debugTargetParameters.groupName)
            treeRoot.add(treeNode)
            TreeUtil.sortChildren(treeRoot, groupComparator)
        }
        treeNode.add(addedNode)
        TreeUtil.sortChildren(treeNode, nodeComparator)

        refreshTree()

        // The tracker is bumped only once the selection has been made, so toolbar state follows
        // the new node.
        TreeUtil.selectInTree(addedNode, false, tree).doWhenDone {
            ActivityTracker.getInstance().inc()
        }
    }

    private fun createTreeNode(debugTargetParameters: DebugTargetParameters, newItem: Boolean): DefaultMutableTreeNode {
        val targetEditor = debugTargetParameters.createEditor(this, newItem)
        val treeNode = DefaultMutableTreeNode(targetEditor)
        // When the editor renames its target, the node is repainted. It is not re-sorted within
        // its group.
        targetEditor.nameChanged = { treeModel.nodeChanged(treeNode) }
        return treeNode
    }

    private fun newId() = UUID.randomUUID().toString()

    internal fun cloneDebugTarget() {
        val (_, editor) = selectedItem()
        editor?.let {
            // Applying this editor first means the clone starts from its current, possibly
            // unsaved, values.
            it.apply()
            // The clone gets a unique name based on the current name and a fresh random id, so the
            // service treats it as a separate target.
            val newDebugTargetParameters = it.debugTargetParameters.clone(findNewName(it.currentName()), newId())
            createAddTreeNode(newDebugTargetParameters)
        }
    }

    private fun addNewDebugTarget(debugTargetsProvider: DebugTargetsProvider) {
        val parameters = debugTargetsProvider.newDebugTargetParameters(project, findNewName(debugTargetsProvider.title), newId())

        createAddTreeNode(parameters)
    }

    internal fun deleteDebugTarget() {
        val (selectedNode, editor) = selectedItem()
        editor?.let {
            // The previous sibling is chosen first, then the next one. If the leaf was alone in
            // its group, nodeToSelect is null.
            val nodeToSelect = selectedNode?.let { it.previousSibling ?: it.nextSibling }
            // The parent is read before removal, because removing the node detaches it from its
            // parent.
            val parent = selectedNode?.parent as MutableTreeNode
            treeModel.removeNodeFromParent(selectedNode)
            // A group left empty is also removed. For example, deleting the only target in
            // "Boards" removes the "Boards" node too.
            if (parent != treeRoot && parent.childCount == 0) {
                treeModel.removeNodeFromParent(parent)
            }
            refreshTree()
            TreeUtil.selectInTree(nodeToSelect, false, tree).doWhenDone {
                ActivityTracker.getInstance().inc()
            }
            // Deleting a target that was never applied leaves the flag as it was, because the
            // service never saw that target.
            debugTargetsDeleted = debugTargetsDeleted || !it.newItem
            // The broken-target record is removed right away rather than at apply.
            BrokenDebugTargetService.getInstance(project).remove(it.debugTargetParameters.uniqueID)
        }
    }

    private fun findNewName(
        @NlsSafe defaultName: String = CLionExecutionBundle.message("debug.targets.configurable.new.debug.target")
    ): String {
        return findUniqueName(defaultName, NamedDebugTargetConfigurableFindNewNameClosure(this))
    }

    override fun isModified(): Boolean {
        // The non-short-circuit `or` walks the editors even when a deletion is already pending.
        return debugTargetsDeleted or editors.any { it.isModified() }
    }

    override fun apply() {
        // Every editor is validated before any broken marks are written or any editor is applied.
        editors.forEach { it.validate() }

        val brokenServersService = BrokenDebugTargetService.getInstance(project)
        editors.forEach {
            // A target is marked with the message of its first non-warning diagnostic. The message
            // is null when there are only warnings or no diagnostics.
            brokenServersService.mark(it.debugTargetParameters.uniqueID, it.fullDiagnostics.firstOrNull { diagnostic -> !diagnostic.warning }?.message)
        }

        // Clearing newItem after applying makes a later delete of this target count as a saved
        // deletion.
        val updatedParameters = editors.map { editor ->
            editor.apply()
            editor.newItem = false
            editor.debugTargetParameters
        }

        // This is null when a group node or nothing is selected.
        val newSelectedId = selectedItem().second?.debugTargetParameters?.uniqueID
        project.service<DebugTargetService>().debugTargetsUpdated(updatedParameters, newSelectedId)
        debugTargetsDeleted = false
    }

    /**
     * Toolbar counterpart of the empty-text import link, built on the same export-and-rename path.
     */
    inner class ImportRunConfigurationAction() : DumbAwareAction(CLionExecutionBundle.message("action.import.run.configuration.description"), null, AllIcons.ToolbarDecorator.Import) {
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
            exportRunTargetConfiguration(project)?.let {
                it.name = findNewName(it.name)
                createAddTreeNode(it)
            }
        }
    }

    /**
     * Repaints the selected node, group or leaf, without reloading or re-sorting the model.
     */
    fun updateSelectedNode() {
        val selectedTreeNode = tree.selectionPath?.lastPathComponent as? TreeNode ?: return
        treeModel.nodeChanged(selectedTreeNode)
    }

    /**
     * This is true only when no editor currently uses the name, which suits checking a candidate
     * name.
     */
    fun isNameUnique(nameToCheck: String): Boolean {
        return editors.none { it.currentName() == nameToCheck }
    }

    /**
     * This is true only for exactly one match. For example, with editors named "A" and "A",
     * isNameOnlyOne("A") is false while isNameUnique("A") is also false.
     */
    fun isNameOnlyOne(nameToCheck: String): Boolean {
        return editors.count { it.currentName() == nameToCheck } == 1
    }

    /**
     * The id is only stored here and affects the selection at the next reset.
     */
    fun selectDebugTarget(selectedId: String) {
        activeId = selectedId
    }
}
