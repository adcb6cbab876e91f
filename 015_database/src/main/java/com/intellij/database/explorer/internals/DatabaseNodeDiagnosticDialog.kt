/*
 * Shows a non-modal diagnostic window for the nodes selected in the database tree. The companion
 * turns the DataContext into an immutable DbContext, and the dialog shows it on four tabs: a
 * selection summary, the tree path and children in a chosen layer, element content, and source
 * text. Links in the HTML panes are looked up in nodeLinks. Clicking one pushes the current
 * context onto history and rebuilds through setup, and the back button pops it again. Each detail
 * tab is filled only when first shown and then marks itself ready; setup clears every page and
 * resets those flags whenever the context changes.
 */
package com.intellij.database.explorer.internals

import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.structure.DvTreeLayer
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.DvTreeStructure
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.getTreeNodeRank
import com.intellij.database.model.BaseModel
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIdentifiedElement
import com.intellij.database.model.basic.BasicIntrospectableArea
import com.intellij.database.model.basic.BasicMultiLevelObject
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.HostFamily
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.properties.Level
import com.intellij.database.model.properties.LevelFun
import com.intellij.database.util.common.TreeFun
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseView
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.datatransfer.StringSelection
import java.util.EnumSet
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.event.HyperlinkEvent
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.DefaultTableModel
import javax.swing.text.html.HTMLDocument
import kotlin.collections.ArrayDeque

/**
 * Owns all Swing components and the navigation state. ctx is never changed in place: setupTo and
 * goBack replace it with another DbContext and then call setup. The dialog builder registers this
 * object as a disposable, so dispose runs when the window closes.
 */
internal class DatabaseNodeDiagnosticDialog private constructor(
    private val project: Project,
    private var ctx: DbContext,
) : Disposable {

    companion object {
        /**
         * Builds the context first, then the dialog, then shows it. The constructor must finish
         * before prepareAndShowDialog, because setup reaches getPresentationName, which reads
         * pageTreeNodeLayerSelector, a lateinit assigned only inside init.
         */
        fun showDiagnostics(project: Project, dc: DataContext) {
            val ctx = refineDataContext(project, dc)
            val theDialog = DatabaseNodeDiagnosticDialog(project, ctx)
            theDialog.prepareAndShowDialog()
        }

        /**
         * A missing DATABASE_NODES or DATABASE_NODE_RANKS value becomes an empty array or set, so
         * the dialog still opens and titles itself "Selected: Nothing". The top nodes are the
         * selection minus whatever TreeFun.findSuperfluousSubNodes reports when it walks upward
         * with structureService.parentOf. For example, if 3 nodes are selected and 1 is reported,
         * topNodes holds the other 2.
         */
        private fun refineDataContext(project: Project, dc: DataContext): DbContext {
            val structureService: DvTreeStructure = project.service<DvTreeStructureService>()

            val allNodes = dc.getData(DatabaseView.DATABASE_NODES) ?: arrayOf()
            val allRanks = dc.getData(DatabaseView.DATABASE_NODE_RANKS) ?: EnumSet.noneOf(DvTreeNodeRank::class.java)

            val nonTopNodes = TreeFun.findSuperfluousSubNodes(allNodes.toSet()) { structureService.parentOf(it) }
            // Subtracting a Set from the list keeps the selection order of allNodes and drops
            // every occurrence of each reported node.
            val topNodes = (allNodes.asList() - nonTopNodes.toSet()).toTypedArray()
            val topRanks = topNodes.asSequence().map(DatabaseNodeDiagnosticDialogCompanionRefineDataContextTopRanksClosure).toSet()

            // Examples: no nodes gives "Selected: Nothing", one folder gives "Selected: Folder
            // <name>", and three nodes give "Selected: 3 nodes".
            val title = "Selected: " + when (allNodes.size) {
                0 -> "Nothing"
                1 -> titleOf(allNodes.first())
                else -> titleOf(allNodes.asList())
            }

            return DbContext(title, allNodes.asList(), allRanks, topNodes.asList(), topRanks)
        }

        /**
         * The first matching branch wins, so a node that fits several of these types gets the
         * label of the earliest one. Anything unmatched falls back to its display name plus its
         * class simple name.
         */
        private fun titleOf(node: BasicNode): String {
            return when (node) {
                is DvFolder -> "Folder " + node.name
                is DataSourceNode -> "Data Source " + node.dataSource.name
                is BasicElement -> "Element " + node.name + ": " + node.javaClass.simpleName
                is HostFamily<*> -> "Family of " + node.childrenKind + " in " + node.host.displayName
                else -> "Node " + node.displayName + ": " + node.javaClass.simpleName
            }
        }

        private fun titleOf(nodes: Collection<BasicNode>): String {
            return nodes.size.toString() + " nodes"
        }

        @JvmStatic
        private fun makeTextField(): JBTextField {
            val textField = JBTextField()
            textField.isEditable = false
            return textField
        }

        @JvmStatic
        private fun makeTextArea(): JBTextArea {
            val textArea = JBTextArea()
            textArea.isEditable = false
            return textArea
        }

        @JvmStatic
        private fun makeScrollPane(component: Component): JBScrollPane {
            val scrollPane = JBScrollPane(component)
            scrollPane.border = JBUI.Borders.customLine(JBColor.border())
            return scrollPane
        }

        /**
         * Places the label above the component. alignX and alignY together fill both ways in a
         * resizable column; alignX alone fills horizontally in a resizable column; alignY alone
         * fills vertically without making the column resizable. Vertical growth only shows when
         * the enclosing row is also marked resizableRow.
         */
        private fun Row.cell(component: JComponent, label: String?, alignX: Boolean = false, alignY: Boolean = false): Cell<JComponent> {
            val c = cell(component)
            if (alignX && alignY) {
                c.align(Align.FILL).resizableColumn()
            } else if (alignX) {
                c.align(AlignX.FILL).resizableColumn()
            } else if (alignY) {
                c.align(AlignY.FILL)
            }
            if (label != null) {
                c.label(label, LabelPosition.TOP)
            }
            return c
        }

        /**
         * Property names left out of the Content table, matching the Pos, Name and Id fields shown
         * at the top of the Element page.
         */
        private val elementIdentificationProperties = setOf("Position", "Name", "ObjectId")
    }

    private val structureService: DvTreeStructure = project.service<DvTreeStructureService>()

    /**
     * Layers offered in the Tree Node combo box, built once in init from the layers that are
     * currently active.
     */
    private val layers: List<LayerItem>

    /**
     * Stack of earlier contexts. setupTo appends to it and goBack removes the last one; the back
     * button is enabled only while it is non-empty.
     */
    private val history = ArrayDeque<DbContext>()

    /**
     * Maps each link href to its node, with keys of the form "prefix:index". The prefix is "sel"
     * for the selection pane and "tp" or "tc" for the tree path and children panes, so each pane
     * can drop only its own stale keys without breaking the links of the others.
     */
    private val nodeLinks = HashMap<String, BasicNode>()

    private val primaryPanel = PrimaryPanel()
    private val headLine = JPanel(BorderLayout())
    private val backButton = JButton(AllIcons.Actions.Back)
    private val titleText = JLabel("", SwingConstants.CENTER)
    private val book = AdvancedTabbedPane()

    private val pageSelectionPanel: DialogPanel

    private val pageSelectionTextPane = createHtmlPane()
    private val pageSelectionScrollPane = JBScrollPane(pageSelectionTextPane)

    private val pageTreeNodePanel: DialogPanel

    /**
     * lateinit because it is assigned inside the pageTreeNodePanel builder in init. It is read by
     * getPresentationName and actualLayer.
     */
    private lateinit var pageTreeNodeLayerSelector: ComboBox<LayerItem>
    private val pageTreePathPane = createHtmlPane()
    private val pageTreePathScrollPane = JBScrollPane(pageTreePathPane)
    private val pageTreeChildrenPane = createHtmlPane()
    private val pageTreeChildrenScrollPane = JBScrollPane(pageTreeChildrenPane)

    /**
     * Set once the tree page shows the current ctx and layer. clearPageTreeNode and a layer change
     * reset it so the next setupPageTreeNode renders again.
     */
    private var pageTreeNodeIsReady = false

    private val pageElementPanel: DialogPanel
    private val pageElementPositionField: JBTextField
    private val pageElementNameField: JBTextField
    private val pageElementIdField: JBTextField
    private val pageElementIdentityLine: JBTextField
    private val pageElementModField: JBTextField
    private val pageElementHashField: JBTextField
    private val pageElementDelegateHashField: JBTextField
    private val pageElementStoredHashField: JBTextField
    private val pageElementPropertiesModel: DefaultTableModel
    private val pageElementPropertiesTable: JBTable
    private val pageElementPropertiesScrollPane: JBScrollPane
    private val pageElementCopyButton = JButton("Copy")
    /**
     * Parallel to the table model by model row index and holds the stale flag for each row. It
     * must be cleared and filled together with pageElementPropertiesModel, or the renderer and the
     * Copy text would read flags from the wrong row.
     */
    private val pageElementPropertyRows = ArrayList<ElementContentRow>()

    private var pageElementIsReady = false

    private val pageSourceAwarePanel: DialogPanel
    private val pageSourceAwareBriefLine: JBTextField
    private val pageSourceAwareSourceTextArea: JBTextArea
    private val pageSourceAwareSourceScrollPane: JBScrollPane
    private val pageSourceAwareErrorsArea: JBTextArea
    private val pageSourceAwareErrorsScrollPane: JBScrollPane
    private lateinit var pageSourceAwareErrorsRow: Row

    private var pageSourceAwareIsReady = false

    init {
        // Keeps the allStoreyLayers entries whose layer is active, labels each with its key's
        // displayName, and reverses the order. The combo box therefore lists the last matching
        // entry first, and that is the item selected at the start.
        layers = structureService.activeLayers.let { ll -> structureService.allStoreyLayers.entries.filter { ll.contains(it.value) } }.map { LayerItem(it.value, it.key.displayName) }.reversed().toList()

        pageSelectionPanel = panel {
            buttonsGroup {
                row {
                    label("Filter: ")
                    // Each filter button swaps the producer that renders the selection pane. Only
                    // the pane text changes; ctx stays the same.
                    radioButton("All").selected(true).applyToComponent {
                        addActionListener { updateSelectionText(DatabaseNodeDiagnosticDialogAllSelectionText(this@DatabaseNodeDiagnosticDialog)) }
                    }
                    radioButton("Top").applyToComponent {
                        addActionListener { updateSelectionText(DatabaseNodeDiagnosticDialogTopSelectionText(this@DatabaseNodeDiagnosticDialog)) }
                    }
                    radioButton("Elements").applyToComponent {
                        addActionListener { updateSelectionText(DatabaseNodeDiagnosticDialogElementsSelectionText(this@DatabaseNodeDiagnosticDialog)) }
                    }
                }
            }
            row {
                cell(pageSelectionScrollPane, null, true, true)
            }.resizableRow()
        }

        pageTreeNodePanel = panel {
            row {
                label("Layer:")
                // Changing the layer clears the ready flag first. Without that, setupPageTreeNode
                // would return at once and keep showing the path and children from the old layer.
                pageTreeNodeLayerSelector = comboBox(layers).component.apply {
                    addActionListener {
                        pageTreeNodeIsReady = false
                        setupPageTreeNode()
                    }
                }
            }
            row {
                cell(pageTreePathScrollPane, null, true, true)
                cell(pageTreeChildrenScrollPane, null, true, true)
            }.resizableRow()
        }

        pageElementPositionField = makeTextField()
        pageElementNameField = makeTextField()
        pageElementIdField = makeTextField()
        pageElementIdentityLine = makeTextField()
        pageElementModField = makeTextField()
        pageElementStoredHashField = makeTextField().apply { columns = 8 }
        pageElementHashField = makeTextField()
        pageElementDelegateHashField = makeTextField()
        // Cells are read-only. Columns 0 to 3 are Type, Level, Name and Value, and
        // buildPageElementText and the renderer rely on those indexes.
        pageElementPropertiesModel = DatabaseNodeDiagnosticDialogReadOnlyTableModel(arrayOf<Any?>("Type", "Level", "Name", "Value"))
        pageElementPropertiesTable = JBTable(pageElementPropertiesModel).apply {
            // With the row sorter, the view order can differ from the model order. That is why
            // StalingRenderer converts the view row to a model row before it looks up the stale
            // flag.
            autoCreateRowSorter = true
            val staleRenderer = StalingRenderer()
            tableHeader.defaultRenderer = PropertiesHeaderRenderer()
            columnModel.getColumn(0).preferredWidth = 48
            columnModel.getColumn(1).preferredWidth = 48
            columnModel.getColumn(2).preferredWidth = 160
            columnModel.getColumn(3).preferredWidth = 400
            // One shared renderer colours stale values in the Name and Value columns only; Type
            // and Level keep the default look.
            columnModel.getColumn(2).cellRenderer = staleRenderer
            columnModel.getColumn(3).cellRenderer = staleRenderer
        }
        pageElementPropertiesScrollPane = makeScrollPane(pageElementPropertiesTable)

        pageElementPanel = panel {
            row {
                cell(pageElementPositionField, "Pos")
                cell(pageElementNameField, "Name")
                cell(pageElementIdField, "Id")
                cell(pageElementIdentityLine, "Identity", true)
            }.bottomGap(BottomGap.SMALL)

            row {
                cell(pageElementModField, "Mod")
                cell(pageElementStoredHashField, "Stored Hash")
                cell(pageElementHashField, "Element")
                cell(pageElementDelegateHashField, "Delegate")
            }.bottomGap(BottomGap.SMALL)

            row {
                cell(pageElementPropertiesScrollPane, "Content", false, true)
            }.resizableRow()

            row {
                cell(pageElementCopyButton)
            }
        }

        // The clipboard text is built from what the Element page currently shows, not from the
        // element itself.
        pageElementCopyButton.addActionListener {
            CopyPasteManager.getInstance().setContents(StringSelection(buildPageElementText()))
        }

        pageSourceAwareBriefLine = makeTextField()
        pageSourceAwareSourceTextArea = makeTextArea()
        pageSourceAwareSourceScrollPane = makeScrollPane(pageSourceAwareSourceTextArea)
        pageSourceAwareErrorsArea = makeTextArea()
        pageSourceAwareErrorsScrollPane = makeScrollPane(pageSourceAwareErrorsArea)

        pageSourceAwarePanel = panel {
            row {
                cell(pageSourceAwareBriefLine, "Brief info:")
            }
            row {
                cell(pageSourceAwareSourceScrollPane, "Source text:", true, true)
            }.resizableRow()
            // This row is kept so setupPageSourceAware can hide it when there are no errors.
            pageSourceAwareErrorsRow = row {
                cell(pageSourceAwareErrorsScrollPane, "Errors:", true, true)
            }
        }

        book.font = book.font.deriveFont(Font.BOLD)
        // Only the Selection tab is visible at first. The other three are added hidden, and setup
        // shows them depending on what ctx holds.
        book.addManagedTab("Selection", pageSelectionPanel)
        book.addManagedTab("Tree Node", pageTreeNodePanel, false)
        book.addManagedTab("Element", pageElementPanel, false)
        book.addManagedTab("SourceAware", pageSourceAwarePanel, false)

        // Fills a detail page when the user switches to it. The ready flags make switching back
        // and forth cheap, because a page that is already filled returns at once.
        book.addChangeListener {
            when (book.selectedComponent) {
                pageTreeNodePanel -> setupPageTreeNode()
                pageElementPanel -> setupPageElement()
                pageSourceAwarePanel -> setupPageSourceAware()
                else -> {}
            }
        }

        backButton.isFocusable = false
        backButton.toolTipText = "Back"
        // Sets the width to the preferred height, which makes the button square.
        backButton.preferredSize = backButton.preferredSize.let { s -> Dimension(s.height, s.height) }
        backButton.addActionListener { goBack() }
        titleText.horizontalAlignment = SwingConstants.CENTER
        headLine.add(backButton, BorderLayout.WEST)
        headLine.add(titleText, BorderLayout.CENTER)
        headLine.border = JBUI.Borders.customLineBottom(JBColor.border())

        // The header with the back button and title sits on top, and the tabs fill the rest; the
        // minimum size is 600 by 400.
        primaryPanel.apply {
            add(headLine, BorderLayout.NORTH)
            add(book, BorderLayout.CENTER)
            minimumSize = Dimension(600, 400)
        }
    }

    /**
     * Removing all actions leaves no OK or Cancel buttons, so closing the window is the only way
     * out, and that disposes this object. The dimension service key stores the size and position
     * under the class simple name. setup runs before showNotModal so the window opens with content
     * already filled.
     */
    private fun prepareAndShowDialog() {
        val builder = DialogBuilder(project)
        builder.setTitle("Database Node Diagnostic")
        builder.setCenterPanel(primaryPanel)
        builder.setPreferredFocusComponent(primaryPanel)
        builder.addDisposable(this)
        builder.setDimensionServiceKey(DatabaseNodeDiagnosticDialog::class.java.simpleName)
        builder.removeAllActions()

        setup()

        builder.showNotModal()
    }

    /**
     * A link to the node that is already the single selected node does nothing and adds no history
     * entry. Otherwise the current context is pushed and the clicked node becomes both the whole
     * selection and the only top node, with its own rank. For example, clicking a child in the
     * Children pane grows history by one and enables Back.
     */
    private fun setupTo(node: BasicNode) {
        if (ctx.singleNode == node) {
            return
        }
        history.addLast(ctx)
        val title = titleOf(node)
        val ranks = EnumSet.of(getTreeNodeRank(node))
        val nodes = listOf(node)
        ctx = DbContext(title, nodes, ranks, nodes, ranks)
        setup()
    }

    /**
     * With empty history the Elvis operator returns before ctx is touched, so the current view
     * stays as it is.
     */
    private fun goBack() {
        ctx = history.removeLastOrNull() ?: return
        setup()
    }

    /**
     * Pages are cleared before tabs are shown or hidden and before the selected tab is refilled.
     * If they were not, the ready flags left over from the old context would make the setup
     * methods return early and keep the old data. The selected page has to be refilled here
     * because the change listener only fires when the tab itself changes.
     */
    private fun setup() {
        titleText.text = ctx.title
        backButton.isEnabled = !history.isEmpty()

        updateSelectionText(DatabaseNodeDiagnosticDialogSetupClosure(this@DatabaseNodeDiagnosticDialog))

        clearPageSourceAware()
        clearPageElement()
        clearPageTreeNode()

        // Tree Node needs exactly one selected node. Element needs a single top node that is an
        // element or a data source with a model root, and SourceAware further requires that
        // element to be BasicSourceAware.
        book.setTabVisible(pageTreeNodePanel, ctx.singleNode != null)
        if (book.selectedComponent == pageTreeNodePanel) {
            setupPageTreeNode()
        }
        book.setTabVisible(pageElementPanel, ctx.singleElement != null)
        if (book.selectedComponent == pageElementPanel) {
            setupPageElement()
        }
        book.setTabVisible(pageSourceAwarePanel, ctx.singleElement is BasicSourceAware)
        if (book.selectedComponent == pageSourceAwarePanel) {
            setupPageSourceAware()
        }
    }

    /**
     * Returns without setting the ready flag when there is no single node or no layer is selected,
     * for example when no layer is active and the combo box is empty. The page then tries again on
     * its next setup call.
     */
    private fun setupPageTreeNode() {
        if (pageTreeNodeIsReady) {
            return
        }
        val node = ctx.singleNode ?: return

        if (pageTreeNodeLayerSelector.selectedItem == null) {
            return
        }

        // Uses separate "tp" and "tc" prefixes so the two panes share nodeLinks without clashing.
        // Setting the caret to 0 scrolls each pane back to the top.
        pageTreePathPane.text = renderNodeList(getTreePathListOf(node), "tp", "Path", "(root)")
        pageTreePathPane.caretPosition = 0

        pageTreeChildrenPane.text = renderNodeList(getTreeChildrenOf(node), "tc", "Children", "No children")
        pageTreeChildrenPane.caretPosition = 0

        pageTreeNodeIsReady = true
    }

    private fun clearPageTreeNode() {
        pageTreeNodeIsReady = false
        pageTreePathPane.text = ""
        pageTreeChildrenPane.text = ""
        // Drops only the tree-page links, so links in the selection pane stay valid.
        nodeLinks.keys.removeIf { it.startsWith("tp:") || it.startsWith("tc:") }
    }

    /**
     * Each field uses a safe cast, so an element that lacks a given interface shows an empty field
     * instead of failing. Hash values are shown in hexadecimal, for example 255 becomes "ff".
     */
    private fun setupPageElement() {
        if (pageElementIsReady) {
            return
        }
        val element = ctx.singleElement ?: return

        pageElementPositionField.text = (element as? BasicArrangedElement)?.let { "${it.position}" } ?: ""
        pageElementNameField.text = (element as? BasicNamedElement)?.name ?: ""
        pageElementIdField.text = (element as? BasicIdentifiedElement)?.let { "${it.objectId}" } ?: ""
        pageElementIdentityLine.text = element.identity(true)

        pageElementModField.text = (element as? BasicIntrospectableArea)?.let { "${it.getModificationVersion()}" } ?: ""
        pageElementHashField.text = identityHex(element)

        val be = element as? BaseModel.BaseElement
        pageElementDelegateHashField.text = be?.let { java.lang.Integer.toHexString(it.getDelegateJavaHashCode()) } ?: ""
        pageElementStoredHashField.text = be?.let { java.lang.Integer.toHexString(it.storedHashCode) } ?: ""

        val content = prepareContent(element)
        // The row list and the model are emptied and refilled in the same loop, so model row i and
        // pageElementPropertyRows[i] always describe the same entry.
        pageElementPropertyRows.clear()
        pageElementPropertiesModel.rowCount = 0
        content.forEach { row ->
            pageElementPropertyRows.add(row)
            pageElementPropertiesModel.addRow(
                arrayOf(
                    row.rowType.toString(),
                    row.level.toString().takeIf { row.level > 0 } ?: "",
                    row.name,
                    row.value ?: "",
                )
            )
        }

        pageElementIsReady = true
    }

    /**
     * The detail level defaults to L3 when the element is not multi-level or has no detailsLevel.
     * Rows come in this order: families ('F'), then references ('R'), then properties ('P'), each
     * in meta order. A value is marked stale only if it is present, the element is multi-level,
     * and LevelFun.isLessThan reports the loaded level as below the member's intro level.
     */
    private fun prepareContent(element: BasicElement): List<ElementContentRow> {
        val meta = element.metaObject
        val levelOfDetails = if (element is BasicMultiLevelObject) element.detailsLevel ?: Level.L3 else Level.L3

        val rows = ArrayList<ElementContentRow>()
        meta.children.forEach { fm ->
            val kind = fm.kind
            val f = element.familyOf(kind)
            val value = familyValue(f)
            val introLevel: Byte = fm.introLevel?.level ?: 0
            // The row name is the kind name in lower case, pluralised and then capitalised. For
            // example, a kind named COLUMN becomes "Columns".
            val s = kind.name.lowercase()
            val s2 = StringUtil.capitalizeWords(StringUtil.pluralize(s), true)
            rows.add(ElementContentRow('F', introLevel, s2, value, value != null && element is BasicMultiLevelObject && LevelFun.isLessThan(levelOfDetails, fm.introLevel)))
        }

        val map = LinkedHashMap<String, String>()
        // Exported values are collected by name, and references and properties look them up by
        // their meta id name. A name that was not exported gives a null value, which leaves the
        // cell empty and never counts as stale.
        element.exportProperties { name, value -> map[name] = value }

        val rms = meta.references
        val pms = meta.properties

        extractElementReferencesOrProperties('R', rms, map, element, levelOfDetails, rows)
        extractElementReferencesOrProperties('P', pms, map, element, levelOfDetails, rows)
        return rows
    }

    /**
     * Shared by references and properties, and only rowType differs. Identification names are
     * skipped, and the rest are appended to rows in meta order.
     */
    private fun extractElementReferencesOrProperties(
        rowType: Char,
        metaData: Iterable<BasicMetaProperty<out BasicElement, *>>,
        exportedValues: LinkedHashMap<String, String>,
        element: BasicElement,
        levelOfDetails: Level,
        rows: ArrayList<ElementContentRow>,
    ) {
        metaData.forEach { m ->
            val name = m.id.name
            if (name in elementIdentificationProperties) {
                return@forEach
            }
            val value = exportedValues[name]
            val introLevel: Byte = m.introLevel?.level ?: 0
            val row = ElementContentRow(rowType, introLevel, name, value, value != null && element is BasicMultiLevelObject && LevelFun.isLessThan(levelOfDetails, m.introLevel))
            rows.add(row)
        }
    }

    /**
     * Returns null for a missing or empty family. Otherwise it joins the children's display names
     * with the default ", " separator, cuts the result to 60 characters plus "..." when it is
     * longer, and appends the count. For example, three children give "a, b, c (3)".
     */
    private fun familyValue(f: Family<*>?): String? {
        return if (f != null && f.hasChildren()) {
            f.joinToString { (it as BasicElement).displayName }.let {
                if (it.length > 60) it.substring(0, 60) + "..." else it
            } + " (${f.size})"
        } else null
    }

    /**
     * Resets the ready flag and empties the table and its parallel row list together, keeping
     * their indexes aligned.
     */
    private fun clearPageElement() {
        pageElementIsReady = false
        pageElementIdentityLine.text = ""
        pageElementModField.text = ""
        pageElementHashField.text = ""
        pageElementDelegateHashField.text = ""
        pageElementStoredHashField.text = ""
        pageElementPropertyRows.clear()
        pageElementPropertiesModel.rowCount = 0
    }

    /**
     * Header lines appear only for fields that are not empty. Content rows follow model order, not
     * the sorted view order, and stale rows get " (stale)" at the end. For example, a stale
     * property row reads "  P 2 Comment: text (stale)". The bounds check keeps a length mismatch
     * between the model and the row list from throwing.
     */
    private fun buildPageElementText(): String {
        val builder = StringBuilder()

        builder.appendLineIfNotEmpty("Pos", pageElementPositionField.text)
        builder.appendLineIfNotEmpty("Name", pageElementNameField.text)
        builder.appendLineIfNotEmpty("Id", pageElementIdField.text)
        builder.appendLineIfNotEmpty("Identity", pageElementIdentityLine.text)
        builder.appendLineIfNotEmpty("Mod", pageElementModField.text)
        builder.appendLineIfNotEmpty("Stored Hash", pageElementStoredHashField.text)
        builder.appendLineIfNotEmpty("Element Hash", pageElementHashField.text)
        builder.appendLineIfNotEmpty("Delegate Hash", pageElementDelegateHashField.text)

        val rowsCount = pageElementPropertiesModel.rowCount
        if (rowsCount > 0) {
            builder.append("\nContent:\n")
            for (i in 0 until rowsCount) {
                val type = pageElementPropertiesModel.getValueAt(i, 0)?.toString() ?: ""
                val level = pageElementPropertiesModel.getValueAt(i, 1)?.toString() ?: ""
                val name = pageElementPropertiesModel.getValueAt(i, 2)?.toString() ?: ""
                val value = pageElementPropertiesModel.getValueAt(i, 3)?.toString() ?: ""
                val stale = 0 <= i && i < pageElementPropertyRows.size && pageElementPropertyRows[i].valueIsStale
                val staleMark = if (stale) " (stale)" else ""
                builder.append("  ").append(type).append(' ').append(level).append(' ').append(name).append(": ").append(value).append(staleMark).append('\n')
            }
        }

        return builder.toString()
    }

    /**
     * Gives the identity hash in hexadecimal, ignoring any equals or hashCode override, or an
     * empty string for null.
     */
    private fun identityHex(obj: Any?): String {
        return if (obj == null) "" else java.lang.Integer.toHexString(System.identityHashCode(obj))
    }

    /**
     * Returns before filling anything when the single element is not BasicSourceAware. The brief
     * line lists the length followed by any flags that are set, ending for example in ", has 2
     * errors". A missing source text shows a placeholder, and the errors row is hidden when the
     * list is empty.
     */
    private fun setupPageSourceAware() {
        if (pageSourceAwareIsReady) {
            return
        }

        val sa = ctx.singleElement as? BasicSourceAware ?: return
        val errors = sa.errors

        pageSourceAwareBriefLine.text = buildString {
            append("Length ").append(sa.sourceTextLength)
            if (sa.isObfuscated) append(", obfuscated")
            if (sa.isInvalid) append(", invalid")
            if (sa.isWithDebugInfo) append(", with debug info")
            val errorsCnt = errors.size
            if (errorsCnt > 0) append(", has ").append(errorsCnt).append(" errors")
        }

        pageSourceAwareSourceTextArea.text = sa.sourceText?.text?.toString() ?: "<no source text>"

        pageSourceAwareErrorsRow.visible(errors.isNotEmpty())
        pageSourceAwareErrorsArea.text = if (errors.isNotEmpty()) errors.joinToString("\n") { it.toString() } else ""

        pageSourceAwareIsReady = true
    }

    private fun clearPageSourceAware() {
        pageSourceAwareIsReady = false
        pageSourceAwareBriefLine.text = ""
        pageSourceAwareSourceTextArea.text = ""
        pageSourceAwareErrorsArea.text = ""
    }

    /**
     * Resets the caret to 0 so the new text is shown from the top.
     */
    private fun updateSelectionText(producer: () -> String) {
        pageSelectionTextPane.text = producer()
        pageSelectionTextPane.caretPosition = 0
    }

    /**
     * Each getter renders the current ctx through one filter: All uses every selected node, Top
     * uses the top nodes, and Elements keeps only the selected nodes that are BasicElement.
     */
    internal val selectionTextFilterAll get() = getSelectionText(ctx.allNodes, "Selected nodes", "No nodes selected")

    internal val selectionTextFilterTop get() = getSelectionText(ctx.topNodes, "Top nodes", "No nodes selected")

    internal val selectionTextFilterElements get() = getSelectionText(ctx.allNodes.filterIsInstance<BasicElement>(), "Elements", "No elements selected")

    /**
     * An empty list returns the plain noElementsText, not HTML. Otherwise the method lists each
     * node as a "sel" link with its identity hash, then the type counts. For example, three nodes
     * of two types give "Selected nodes (3)" and "Types (2)".
     */
    private fun getSelectionText(nodes: List<BasicNode>, sectionName: String, noElementsText: String): String {
        val n = nodes.size
        if (n == 0) {
            return noElementsText
        }
        val types = countTypes(nodes)
        val m = types.size
        val listOfNodes = renderNodeItems(nodes, "sel", true)
        val listOfTypes = types.entries.joinToString("\n") { "<li>" + it.key + ": " + it.value + " </li>" }
        return """
              |<html><body>
              |$sectionName ($n):
              |<ul>
              |$listOfNodes
              |</ul>
              |Types ($m):
              |<ul>
              |$listOfTypes
              |</ul>
              |</body></html>
           """.trimMargin()
    }

    /**
     * An empty list gives a single line, for example "Path (0): (root)" for a node with no parent
     * in the chosen layer.
     */
    private fun renderNodeList(nodes: List<BasicNode>, keyPrefix: String, header: String, emptyText: String): String {
        if (nodes.isEmpty()) {
            return "<html><body>$header (0): $emptyText</body></html>"
        }
        val items = renderNodeItems(nodes, keyPrefix)
        return """
              |<html><body>
              |$header (${nodes.size}):
              |<ul>
              |$items
              |</ul>
              |</body></html>
           """.trimMargin()
    }

    /**
     * Clears this prefix's old keys first, so a shorter list leaves no dangling links, then
     * registers "prefix:index" for each node. For example, the second child gets href "tc:1".
     * Names are escaped for HTML.
     */
    private fun renderNodeItems(nodes: List<BasicNode>, keyPrefix: String, withIdentityHash: Boolean = false): String {
        nodeLinks.keys.removeIf { it.startsWith("$keyPrefix:") }
        return nodes.withIndex().joinToString("\n") { (i, node) ->
            val key = "$keyPrefix:$i"
            nodeLinks[key] = node
            val suffix = if (withIdentityHash) " (" + java.lang.Integer.toHexString(System.identityHashCode(node)) + ")" else ""
            "<li><a href=\"" + key + "\">" + StringUtil.escapeXmlEntities(getPresentationName(node)) + "</a>: " + nodeType(node) + suffix + " </li>"
        }
    }

    /**
     * Uses the selected layer's presentable name and falls back to displayName when no layer is
     * selected or the layer returns null. This is why names in the selection pane also depend on
     * the chosen layer.
     */
    private fun getPresentationName(node: BasicNode): String {
        return (pageTreeNodeLayerSelector.selectedItem as? LayerItem)?.layer?.presentableNameOf(node) ?: node.displayName
    }

    private fun countTypes(nodes: Collection<BasicNode>): Map<String, Int> {
        return DatabaseNodeDiagnosticDialogCountTypesInlinedGroupingByClosure(nodes, this@DatabaseNodeDiagnosticDialog).eachCount()
    }

    /**
     * Walks parentOf up to the first null and reverses the result, so the list starts at the top
     * ancestor and ends at the immediate parent. The node itself is not included. For example, in
     * a chain root > schema > table, the path for the table is [root, schema].
     */
    private fun getTreePathListOf(node: BasicNode): List<BasicNode> {
        val layer = actualLayer()
        val parents = ArrayList<BasicNode>(10)
        var p: BasicNode? = layer.parentOf(node)
        while (p != null) {
            parents.add(p)
            p = layer.parentOf(p)
        }
        return parents.reversed()
    }

    private fun getTreeChildrenOf(node: BasicNode): List<BasicNode> {
        val layer = actualLayer()
        return layer.childrenOf(node).toList()
    }

    /**
     * The cast assumes a selected item; setupPageTreeNode checks for that before it calls the path
     * and children helpers.
     */
    private fun actualLayer(): DvTreeLayer {
        return (pageTreeNodeLayerSelector.selectedItem as LayerItem).layer
    }

    /**
     * The stylesheet rule makes the HTML body use the editor font from the global colour scheme,
     * with monospace as the fallback. Activating a link looks up its href in nodeLinks, and
     * unknown keys are ignored.
     */
    private fun createHtmlPane(): JEditorPane {
        val pane = JEditorPane("text/html", "")
        pane.isEditable = false
        pane.border = JBUI.Borders.customLine(JBColor.border())

        val scheme = EditorColorsManager.getInstance().globalScheme
        val fontName = scheme.editorFontName
        val fontSize = scheme.editorFontSize
        pane.font = Font(fontName, Font.PLAIN, fontSize)

        (pane.document as? HTMLDocument)?.styleSheet?.addRule("body { font-family: \"$fontName\", monospace; font-size: ${fontSize}pt; }")

        pane.addHyperlinkListener { e ->
            if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                nodeLinks[e.description]?.let { setupTo(it) }
            }
        }
        return pane
    }

    internal fun nodeType(node: BasicNode): String = node.javaClass.simpleName

    /**
     * Hides the panel and removes every child component once the dialog closes.
     */
    override fun dispose() {
        primaryPanel.isVisible = false
        primaryPanel.removeAll()
    }

    private fun StringBuilder.appendLineIfNotEmpty(key: String, value: String) {
        if (value.isNotEmpty()) {
            append(key).append(": ").append(value).append('\n')
        }
    }

    /**
     * toString supplies the label shown in the layer combo box.
     */
    private class LayerItem(val layer: DvTreeLayer, val name: String) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * One line of the Content table. rowType is 'F', 'R' or 'P', and level 0 means no intro level.
     */
    private class ElementContentRow(
        val rowType: Char,
        val level: Byte,
        val name: String,
        val value: String?,
        val valueIsStale: Boolean,
    )

    /**
     * Selected rows keep the table's selection colour; stale values are drawn in the error colour.
     * The view row is converted to a model row because sorting can reorder the rows.
     */
    private inner class StalingRenderer : DefaultTableCellRenderer() {
        override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
            val modelRow = table.convertRowIndexToModel(row)
            val stale = 0 <= modelRow && modelRow < pageElementPropertyRows.size && pageElementPropertyRows[modelRow].valueIsStale
            foreground = if (isSelected) table.selectionForeground else if (stale) NamedColorUtil.getErrorForeground() else table.foreground
            return this
        }
    }

    private class PrimaryPanel : JBPanel<PrimaryPanel>(BorderLayout())

    /**
     * A bold, left-aligned header with fixed colours; each JBColor holds a light and a dark
     * variant.
     */
    private inner class PropertiesHeaderRenderer : DefaultTableCellRenderer() {
        override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
            background = bg
            foreground = fg
            font = font.deriveFont(Font.BOLD)
            horizontalAlignment = SwingConstants.LEFT
            return this
        }

        private val bg = JBColor(Color(0xDDDDDD), Color(0x3C3F41))
        private val fg = JBColor(Color(0x333333), Color(0xCCCCCC))
    }

    /**
     * singleNode is set only when exactly one node is selected. singleElement comes from the
     * single top node: the element itself, or a data source's model root; anything else gives
     * null. So when two nodes are selected and one lies under the other, singleNode is null but
     * singleElement can still be set.
     */
    private data class DbContext(
        val title: String,
        val allNodes: List<BasicNode>,
        val allRanks: EnumSet<DvTreeNodeRank>,
        val topNodes: List<BasicNode>,
        val topRanks: Set<DvTreeNodeRank>,
    ) {
        val singleNode: BasicNode? = allNodes.singleOrNull()
        val singleTopNode: BasicNode? = topNodes.singleOrNull()
        val singleElement: BasicElement? = when (val t = singleTopNode) {
            null -> null
            is BasicElement -> t
            is DataSourceNode -> t.modelRoot as BasicElement?
            else -> null
        }
    }
}
