/*
 * Builds the Swing panel that shows an explain-plan result: bottom-placed tabs holding an
 * operations tree-table split against a details table, an optional raw grid tab, and chart tabs
 * keyed by numeric column. setResult drives all of it. It decides whether the new model reruns the
 * same statement, removes the grid, charts and tree when it does not, then rebuilds the tree
 * through columnsFor, createTreeTableView, updateDetailsTable, configureTable and updateCharts.
 * Tree selection feeds the details table, and uiDataSnapshot exposes the selected node and the
 * view to toolbar actions through data keys. Table mouse events are re-sent to the tree and from
 * there into the tree renderer's child components, so parts drawn by the renderer can react to
 * hover and clicks.
 */
package com.intellij.database.plan.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.DasObject
import com.intellij.database.plan.ExplainPlanModel
import com.intellij.database.plan.PlanModel
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.psi.documentation.DbTableDocumentationTarget
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.QNameUtil
import com.intellij.database.util.SearchPath
import com.intellij.database.util.sequences.SequenceFun
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.impl.SqlPsiElementFactory
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.JBSplitter
import com.intellij.ui.JBTabsPaneImpl
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dualView.TreeTableView
import com.intellij.ui.render.RenderingUtil
import com.intellij.ui.table.TableView
import com.intellij.ui.tabs.JBTabs
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.intellij.util.ArrayUtil
import com.intellij.util.Consumer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellRenderer
import kotlin.math.abs
import kotlin.math.min

/**
 * Built only through createView because the constructor is private; the view is passed as parent
 * disposable to the tabs and the grid UI, so they are disposed with it.
 */
class PlanView private constructor(private val project: Project) : Disposable.Default {
  private val panel: JComponent
  /**
   * Current operations tree-table, null while no plan tree is shown; getSelectedNode reads it for
   * the details table and the data snapshot.
   */
  private var table: TreeTableView? = null
  private val detailsTableModel: ListTableModel<DetailRow>
  private val detailsTable: TableView<DetailRow>
  private val detailsTableScrollPane: JBScrollPane
  private val splitter: JBSplitter
  private val scrollPane: JScrollPane
  private val tabs: JBTabsPaneImpl
  /**
   * Insertion-ordered map from the numeric column a chart was built for to its tab; updateCharts
   * keeps only entries whose column is still among the current columns.
   */
  private val charts: MutableMap<MyColumnInfo<out Number>, ChartData>
  private val toolbar: ActionToolbarImpl
  private val treeRenderer: PlanRenderers.ActionRenderer

  /**
   * Raw grid UI, created lazily by getOrCreateGridUi; null means no grid tab exists.
   */
  private var gridUi: RunnerLayoutUi? = null

  /**
   * The splitter, used as the identity for finding, inserting and removing the operations tree
   * tab.
   */
  private val operationsTreeComponent: JComponent

  private var currentResult: ExplainPlanModel? = null
  fun getCurrentResult(): ExplainPlanModel? = currentResult

  /**
   * Inserts at index 0 so the tree tab stays first, and only when it is missing, so reruns never
   * add a second copy.
   */
  private fun ensureOperationsTreeTab() {
    if (findTabIdx(operationsTreeComponent) != -1) return
    tabs.insertTab(DatabaseBundle.message("PlanView.tab.title.operations.tree"), null, operationsTreeComponent, null, 0)
    updateTabVisibility()
  }

  init {
    detailsTableModel = createDetailsTableModel()
    detailsTable = createDetailsTable()
    detailsTableScrollPane = JBScrollPane(detailsTable).apply {
      border = IdeBorderFactory.createBorder(JBColor.border(), SideBorder.BOTTOM)
    }
    // Horizontal split with the tree taking 70% of the width; the divider can be dragged only
    // between 15% and 85%.
    splitter = JBSplitter(false, 0.7f, 0.15f, 0.85f).apply {
      setShowDividerControls(false)
      setDividerWidth(1)
    }

    scrollPane = ScrollPaneFactory.createScrollPane().apply {
      border = IdeBorderFactory.createBorder(JBColor.border(), SideBorder.RIGHT or SideBorder.BOTTOM)
    }
    // Tabs sit at the bottom and take this view as their parent disposable.
    tabs = JBTabsPaneImpl(project, SwingConstants.BOTTOM, this).apply {
      component.border = JBUI.Borders.empty()
      tabs.presentation.setShowBorder(false)
    }
    charts = LinkedHashMap()

    // Toolbar actions come from the registered "PlanViewGroup"; the cast throws if that id is not
    // an action group, and the toolbar is laid out vertically on the left.
    val group = ActionManagerEx.getInstanceEx().getAction("PlanViewGroup") as ActionGroup
    toolbar = ActionToolbarImpl("toolbar", group, false).apply {
      setTargetComponent(tabs.component)
      border = JBUI.Borders.empty(3, 5, 0, 7)
    }

    val treePanel = BorderLayoutPanel().addToCenter(tabs.component).addToLeft(toolbar)

    splitter.firstComponent = scrollPane
    splitter.secondComponent = detailsTableScrollPane

    treeRenderer = PlanRenderers.ActionRenderer(project)
    // The splitter is not a tab yet; ensureOperationsTreeTab inserts it when the first plan tree
    // arrives.
    operationsTreeComponent = splitter

    // With no tabs yet, the tab strip starts hidden.
    updateTabVisibility()

    // Wraps the tree panel so data requests from components inside it, such as the toolbar's
    // target, are answered by uiDataSnapshot.
    panel = UiDataProvider.wrapComponent(treePanel, ::uiDataSnapshot)
  }

  private fun createDetailsTable(): TableView<DetailRow> {
    return TableView(detailsTableModel).apply {
      setShowGrid(false)
      setShowHorizontalLines(false)
      setShowVerticalLines(false)
      border = JBUI.Borders.empty()
      setExpandableItemsEnabled(false)
      // One renderer for both details columns: it formats numeric strings in the value column and
      // sets a tooltip when the text is too wide.
      setDefaultRenderer(Any::class.java, object : DefaultTableCellRenderer() {
        private val numericRenderer = NumericCellRenderer()

        override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
          // numbers in the value column are shown in the same format as in the tree
          val formattedValue = if (column == 1 && value is String) {
            value.toBigDecimalOrNull()?.let { numericRenderer.formatValue(it) }
            ?: value.toDoubleOrNull()?.let { numericRenderer.formatValue(it) }
            ?: value
          }
          else {
            value
          }
          val c = super.getTableCellRendererComponent(table, formattedValue, isSelected, hasFocus, row, column)
          if (c is JComponent) {
            // The name column gets a wider left inset so labels are indented from the table edge.
            c.border = if (column == 0) JBUI.Borders.empty(3, 12, 4, 6) else JBUI.Borders.empty(3, 6, 4, 6)
            val detailRow = (table as? TableView<*>)?.getRow(row) as? DetailRow
            val isTableRow = isTableRow(detailRow)
            // Rows named "table" never get a tooltip; other cells get one only when the raw,
            // unformatted text is wider than the column minus 12 px, wrapped in 300 px HTML with
            // XML escaping.
            if (!isTableRow) {
              val valueStr = value?.toString() ?: ""
              val metrics = c.getFontMetrics(c.font)
              val cellWidth = table.columnModel.getColumn(column).width
              val textWidth = metrics.stringWidth(valueStr)
              c.toolTipText = if (textWidth > cellWidth - 12) {
                "<html><body style='width: 300px'>" + StringUtil.escapeXmlEntities(valueStr) + "</body></html>"
              }
              else {
                null
              }
            }
            else {
              c.toolTipText = null
            }
          }
          return c
        }
      })
      // Mirrors the hovered cell's renderer tooltip onto the table itself; see
      // DetailsTableMouseMotionListener.
      addMouseMotionListener(DetailsTableMouseMotionListener(this, this@PlanView))
    }
  }

  fun getComponent(): JComponent {
    return panel
  }

  /**
   * Focus goes to the whole panel, the same component getComponent returns.
   */
  fun getPreferredFocusedComponent(): JComponent {
    return panel
  }

  private fun updateTabVisibility() {
    // The tab strip is hidden while there is at most one tab, so a lone operations tree shows
    // without a header.
    tabs.tabs.presentation.isHideTabs = tabs.tabCount <= 1
  }

  /**
   * Entry point for every new plan model; the order of steps below matters, as noted per step.
   */
  fun setResult(model: ExplainPlanModel) {
    val prev = currentResult
    // A rerun means the same statement text and the same actual flag. Re-running the same analyzed
    // plan keeps the grid and charts, while switching from a plain plan to an analyzed one counts
    // as a new run.
    val isSameRun = (prev != null && prev.statement == model.statement && prev.isActual == model.isActual)
    currentResult = model
    if (!isSameRun) {
      // A new run drops every old tab before anything is rebuilt.
      disposeGrid()
      removeAllCharts()
      clearOperationsTree()
    }
    val tree = model.tree
    if (tree != null) {
      ensureOperationsTreeTab()
      // Columns depend on the model's unsupported features and actual flag, and the same array
      // drives table creation, width setup and chart pruning.
      val columns = columnsFor(tree)
      val newTable = createTreeTableView(columns, tree)
      // The field is assigned before the explicit updateDetailsTable call, because that call reads
      // the selected node from it.
      table = newTable
      updateDetailsTable(tree)
      configureTable(newTable, columns)
      updateCharts(tree, columns)
      // The tree tab is selected only on the first tree or a new run, so a rerun leaves the user
      // on whatever tab they had chosen, such as a chart.
      if (prev == null || prev.tree == null || !isSameRun) {
        activateOperationsTreeTab()
      }
    }
    else {
      // A model without a tree removes the tree tab even on a rerun.
      clearOperationsTree()
    }
    // The grid survives only while the model still reports raw grid data.
    if (!model.hasRawGrid()) {
      disposeGrid()
    }
  }

  /**
   * Clearing table to null also makes the data snapshot report no selected node;
   * ensureOperationsTreeTab puts the tab back later.
   */
  private fun clearOperationsTree() {
    removeTab(operationsTreeComponent)
    table = null
    scrollPane.setViewportView(null)
    detailsTable.listTableModel.items = emptyList()
    updateTabVisibility()
  }

  /**
   * The field is cleared before disposal, so a later getOrCreateGridUi builds a fresh grid instead
   * of returning this one.
   */
  private fun disposeGrid() {
    val ui = gridUi ?: return
    gridUi = null
    removeTab(ui.component)
    Disposer.dispose(ui as Disposable)
    updateTabVisibility()
  }

  /**
   * Also runs on every new run, so the early return skips a pointless tab-visibility update when
   * no charts exist.
   */
  private fun removeAllCharts() {
    if (charts.isEmpty()) return

    for (it in charts.values) {
      removeTab(it.component)
    }
    charts.clear()
    updateTabVisibility()
  }

  /**
   * Builds the tree-table for one model, with the hidden root and row 0 preselected.
   */
  private fun createTreeTableView(columns: Array<ColumnInfo<*, *>>, model: PlanModel): TreeTableView {
    val result = PlanTreeTableView(PlanTreeNode.create(model.root), columns)
    // Stores this view on the table so code holding only the table can find its view.
    result.putClientProperty(PlanView::class.java, this)
    result.tree.treeTable.putClientProperty(RenderingUtil.ALWAYS_PAINT_SELECTION_AS_FOCUSED, true)
    // Press and release on the table go to the tree; moves and clicks are forwarded by
    // PlanTreeTableView's own listeners.
    result.addMouseListener(TreeTableMouseListener(result))
    // Refreshes the details table with this model once a selection settles; events fired while a
    // drag selection is still adjusting are ignored.
    result.selectionModel.addListSelectionListener { e ->
      if (!e.valueIsAdjusting) {
        val selectedPaths = result.selectionModel.selectedIndices
        if (selectedPaths.firstOrNull() != null) {
          updateDetailsTable(model)
        }
      }
    }
    result.setRowSelectionAllowed(true)
    result.setColumnSelectionAllowed(false)
    // Always renders with hasFocus false, so cells never paint the focus border.
    val noFocusRenderer = object : DefaultTableCellRenderer() {
      override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
        return super.getTableCellRendererComponent(table, value, isSelected, false, row, column)
      }
    }
    @Suppress("UndesirableClassUsage")
    result.setDefaultRenderer(Any::class.java, noFocusRenderer)
    // The root is hidden, so row 0 is the first top-level operation, and it is selected so the
    // details table has something to show before any click.
    result.selectionModel.setSelectionInterval(0, 0)
    result.setTreeCellRenderer(treeRenderer)
    result.setRootVisible(false)
    return result
  }

  /**
   * Builds name/value rows for the selected node: the operation title, then extraInfo entries,
   * then metrics gated by the same features as columnsFor, then one row per raw description line.
   * With no selected node the table is emptied.
   */
  private fun updateDetailsTable(model: PlanModel) {
    val node = getSelectedNode(table)
    if (node == null) {
      detailsTable.listTableModel.items = emptyList()
      return
    }

    val rows = mutableListOf<DetailRow>()
    val numericRenderer = NumericCellRenderer()
    addRow(numericRenderer, rows, "PlanView.column.name.operation", node.title)

    val params = node.extraInfo
    if (params.isNotEmpty()) {
      // "index: idx_a; filter: x > 1" gives the rows "Index" = "idx_a" and "Filter" = "x > 1"; a
      // part without a colon becomes a Params row, and an empty part from a trailing ";" is
      // dropped by addRow.
      if (params.contains(";")) {
        params.split(";").forEach { param ->
          if (param.contains(":")) {
            // A limit of 2 keeps later colons in the value, so "time: 10:30" gives key "time" and
            // value "10:30".
            val (key, value) = param.split(":", limit = 2)
            addRow(numericRenderer, rows,
                   key.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() },
                   value.trim())
          }
          else {
            addRow(numericRenderer, rows, "PlanView.column.name.params", param)
          }
        }
      }
      else {
        addRow(numericRenderer, rows, "PlanView.column.name.params", node.extraInfo)
      }
    }
    // Null metric values are skipped by addRow, so an unmeasured node shows no row for them.
    if (!model.unsupported.contains(PlanModel.Feature.NUM_ROWS)) {
      addRow(numericRenderer, rows, "PlanView.column.name.rows", node.planNumRows)
      if (model.isActual) {
        addRow(numericRenderer, rows, "PlanView.column.name.actual.rows", node.actualNumRows)
      }
    }
    if (!model.unsupported.contains(PlanModel.Feature.TOTAL_COST)) {
      addRow(numericRenderer, rows, "PlanView.column.name.total.cost", node.totalCost)
      if (model.isActual) {
        addRow(numericRenderer, rows, "PlanView.column.name.actual.total.time", node.actualTotalTime)
      }
    }
    if (!model.unsupported.contains(PlanModel.Feature.STARTUP_COST)) {
      addRow(numericRenderer, rows, "PlanView.column.name.startup.cost", node.startupCost)
      if (model.isActual) {
        addRow(numericRenderer, rows, "PlanView.column.name.actual.startup.time", node.actualStartupTime)
      }
    }

    // Each description line is split at its first '=' by parseDetailLine, and lines whose key is
    // blank are dropped. These rows bypass addRow, so they are not formatted or translated, and a
    // line without '=' is kept with an empty value.
    val description = node.rawDescription
    if (description.isNotEmpty()) {
      val rawDetails = description.trim().lineSequence()
        .map(::parseDetailLine)
        .filter { it.size == 2 && it[0].isNotBlank() }

      if (SequenceFun.isNotEmpty(rawDetails)) {
        rows.addAll(rawDetails.map { DetailRow(it[0], it[1]) })
      }
    }

    detailsTable.listTableModel.items = rows
    if (rows.isNotEmpty()) {
      // Scrolls back to the top after the rows are replaced, so a previously scrolled position
      // does not carry over to another node.
      detailsTable.scrollRectToVisible(detailsTable.getCellRect(0, 0, true))
    }
  }

  /**
   * Installs the table in the scroll pane, expands every node, then sizes each column.
   */
  private fun configureTable(table: TreeTableView, columns: Array<ColumnInfo<*, *>>) {
    scrollPane.setViewportView(table)
    toolbar.setTargetComponent(tabs.component)

    TreeUtil.expandAll(table.tree)

    val headerFontMetrics = table.getFontMetrics(table.font)
    // Every column gets a minimum of four 'X' widths, and one 'X' width is the padding added to
    // header widths.
    val minWidth = headerFontMetrics.stringWidth("XXXX")
    val padding = headerFontMetrics.stringWidth("X")

    columns.forEachIndexed { i, column ->
      table.columnModel.getColumn(i).apply {
        // The raw description column gets a fixed width of twelve 'X's. Any other column takes its
        // widest rendered cell, but never less than its header width plus padding; with no rows
        // the fallback is the column's existing minimum width.
        preferredWidth = if (column == RAW_DESC_COLUMN) {
          headerFontMetrics.stringWidth("XXXXXXXXXXXX")
        }
        else {
          ((0 until table.rowCount).maxOfOrNull { row -> getRendererWidth(table, false, row, i) } ?: this.minWidth.toDouble())
            .coerceAtLeast(getRendererWidth(table, true, -1, i) + padding).toInt()
        }

        this.minWidth = minWidth
        // Metric columns are matched against the shared singleton column objects and get
        // NumericCellRenderer for number formatting.
        if (column in listOf(NUM_ROWS_COLUMN, ACTUAL_NUM_ROWS_COLUMN,
                             TOTAL_COST_COLUMN, ACTUAL_TOTAL_TIME_COLUMN,
                             STARTUP_COST_COLUMN, ACTUAL_STARTUP_TIME_COLUMN)) {
          cellRenderer = NumericCellRenderer()
        }
      }
    }
    table.revalidate()
  }

  /**
   * A chart is kept and refreshed through its updater with the new model while its column is still
   * shown; otherwise its tab is closed and the entry removed.
   */
  private fun updateCharts(model: PlanModel, columns: Array<ColumnInfo<*, *>>) {
    charts.entries.removeIf { (key, chartData) ->
      if (ArrayUtil.contains(key, *columns)) {
        chartData.updater?.consume(model)
        false
      }
      else {
        removeTab(chartData.component)
        true
      }
    }
  }

  /**
   * Supplies the project, the selected plan node (the first row's node when nothing is selected),
   * this view, and an explicitly null virtual file.
   */
  private fun uiDataSnapshot(sink: DataSink) {
    sink.set(CommonDataKeys.PROJECT, project)
    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, getSelectedNode(table))
    sink.set(PLAN_VIEW_KEY, this)
    sink.set(CommonDataKeys.VIRTUAL_FILE, null)
  }

  /**
   * Returns the live grid if there is one. Otherwise it creates a RunnerLayoutUi owned by this
   * view, with moving to the grid and minimizing disabled, and appends its tab at the end; the
   * caller fills in the content.
   */
  fun getOrCreateGridUi(): RunnerLayoutUi {
    val existing = gridUi
    if (existing != null && !existing.isDisposed) return existing

    val title = DatabaseBundle.message("PlanView.tab.title.raw")
    val ui = RunnerLayoutUi.Factory.getInstance(project).create("not_persistent_id", title, title, this)
    ui.defaults.initTabDefaults(0, "not_persistent_id", null)
    ui.options
      .setMoveToGridActionEnabled(false)
      .setMinimizeActionEnabled(false)

    val comp = ui.component
    gridUi = ui
    tabs.insertTab(title, null, comp, null, -1)
    updateTabVisibility()
    return ui
  }

  /**
   * Does nothing when no grid exists or its tab is gone.
   */
  fun activateGridTab() {
    val ui = gridUi ?: return
    val idx = findTabIdx(ui.component)
    if (idx != -1) tabs.setSelectedIndex(idx)
  }

  /**
   * Does nothing while the tree tab is absent.
   */
  fun activateOperationsTreeTab() {
    val idx = findTabIdx(operationsTreeComponent)
    if (idx != -1) tabs.setSelectedIndex(idx)
  }

  /**
   * Appends a tab titled after the column and records it so updateCharts refreshes it on reruns
   * and removeAllCharts drops it on new runs. The tab gets a close button that calls removeChart
   * and is then selected.
   */
  fun registerChart(column: MyColumnInfo<out Number>, comp: Component, updater: Consumer<PlanModel>?) {
    tabs.insertTab(DatabaseBundle.message("PlanView.tab.title.flame.chart", column.name), null, comp, null, -1)
    charts[column] = ChartData(comp, updater)
    val idx = findTabIdx(comp)
    if (idx != -1) {
      val tab = tabs.tabs.getTabAt(idx)
      val closeAction = object : AnAction(AllIcons.Actions.Close) {
        override fun actionPerformed(e: AnActionEvent) {
          removeChart(column)
        }
      }
      tab.setTabLabelActions(DefaultActionGroup(closeAction), "unknown")
      tabs.setSelectedIndex(idx)
    }
    updateTabVisibility()
  }

  /**
   * A null or unregistered column removes nothing, though tab visibility is still recomputed.
   */
  fun removeChart(column: MyColumnInfo<out Number>?) {
    charts.remove(column)?.also { removeTab(it.component) }
    updateTabVisibility()
  }

  fun hasChart(column: MyColumnInfo<out Number>?) = charts.containsKey(column)

  /**
   * Linear scan by identity; returns -1 for null or for a component not held as a tab.
   */
  private fun findTabIdx(component: Component?): Int {
    if (component == null) return -1

    return (0 until tabs.tabCount).find { idx -> tabs.getComponentAt(idx) === component } ?: -1
  }

  /**
   * Reuses the shortcut set of the action registered under id for action, scoped to component c.
   */
  private fun registerWithShortcutSet(action: AnAction, id: String, c: JComponent) {
    action.registerCustomShortcutSet(ActionManager.getInstance().getAction(id).shortcutSet, c)
  }

  /**
   * A component with no tab is silently ignored.
   */
  private fun removeTab(component: Component?) {
    val idx = findTabIdx(component)
    if (idx != -1) {
      tabs.removeTabAt(idx)
    }
  }

  /**
   * Tree-table whose tree column draws interactive parts: table mouse moves and clicks are re-sent
   * to the tree through dispatchByTree, and the tree's own listeners pass them on to the renderer.
   */
  class PlanTreeTableView(root: PlanTreeNode, columns: Array<ColumnInfo<*, *>>) : TreeTableView(ListTreeTableModelOnColumns(root, columns)) {
    init {
      addMouseMotionListener(object : MouseMotionAdapter() {
        override fun mouseMoved(e: MouseEvent) = dispatchByTree(e)
      })
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) = dispatchByTree(e)
      })
    }

    /**
     * Each time a model is set, listeners are attached to the tree, which now belongs to that
     * model.
     */
    override fun setTableModel(treeTableModel: TreeTableModel?) {
      super.setTableModel(treeTableModel)
      val tree = getTree()
      tree.addMouseMotionListener(object : MouseMotionAdapter() {
        override fun mouseMoved(e: MouseEvent) {
          // rowAtPoint and columnAtPoint are table methods applied to the tree-space point; the
          // hovered cell is repainted so hover effects in the renderer follow the mouse.
          val row = rowAtPoint(e.point)
          val col = columnAtPoint(e.point)
          if (row != -1 && col != -1) {
            tree.repaint(getCellRect(row, col, false))
          }
        }
      })
      tree.addMouseListener(TreeMouseListener(tree))
    }

    // re-targets a table mouse event to the tree, translating it into the tree's coordinates
    fun dispatchByTree(e: MouseEvent) {
      val row = rowAtPoint(e.point)
      val column = columnAtPoint(e.point)

      // When table and tree row heights differ, y is rebuilt from the offset inside the table
      // cell, clamped to one tree row. With table rows of 24 and tree rows of 20, y=60 is row 2
      // with offset 12, giving 12+40=52; offset 22 clamps to 19, giving 59, still inside tree row
      // 2.
      val adjustedY = if (rowHeight != getTree().rowHeight) {
        val tableRect = getCellRect(row, column, true)
        min(e.y - tableRect.y, getTree().rowHeight - 1) + row * getTree().rowHeight
      }
      else {
        e.y
      }

      // x is made relative to the column's left edge: with the column starting at 100, a click at
      // 130 becomes 30.
      val xOffset = e.x - getCellRect(0, column, true).x

      // Screen coordinates, click count, button and popup flag are copied unchanged; only the
      // source and the local point change.
      getTree().dispatchEvent(
        MouseEvent(
          getTree(),
          e.id,
          e.`when`,
          e.modifiersEx.toInt(),
          xOffset,
          adjustedY,
          e.xOnScreen,
          e.yOnScreen,
          e.clickCount,
          e.isPopupTrigger,
          e.button
        )
      )
    }
  }

  @Suppress("UnstableApiUsage")
  private class TreeTableMouseListener(private val view: PlanTreeTableView) : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) = view.dispatchByTree(e)
    override fun mouseReleased(e: MouseEvent) = view.dispatchByTree(e)
  }

  @Suppress("UnstableApiUsage")
  private class TreeMouseListener(private val tree: TreeTableTree) : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) = dispatchMouseEventByTreeCell(e, tree)
    override fun mouseReleased(e: MouseEvent) = dispatchMouseEventByTreeCell(e, tree)
    override fun mouseClicked(e: MouseEvent) = dispatchMouseEventByTreeCell(e, tree)
  }

  /**
   * Column whose value comes from a lambda applied to the plan node; the same lambda serves table
   * cells through valueOf and raw nodes through doubleValueOf.
   */
  class MyColumnInfo<T> internal constructor(title: Supplier<String>,
                                             private val valueExtractor: (PlanModel.GenericNode?) -> T)
    : NlsColumnInfo<PlanTreeNode, T>(title) {

    fun doubleValueOf(node: PlanModel.GenericNode?): Double? {
      // Returns null when the extracted value is null or not a Number.
      return (valueExtractor.invoke(node) as? Number)?.toDouble()
    }

    override fun valueOf(node: PlanTreeNode?): T? {
      return valueExtractor.invoke(node?.node)
    }
  }

  /**
   * A null updater means the chart is kept but not refreshed on reruns.
   */
  private data class ChartData(val component: Component, val updater: Consumer<PlanModel>?)

  /**
   * The table tooltip is recomputed by rendering the hovered cell, because the details renderer
   * decides the tooltip per cell; "table" rows and points outside any cell clear it.
   */
  private class DetailsTableMouseMotionListener(private val v: TableView<DetailRow>, private val planView: PlanView) : MouseMotionAdapter() {
    override fun mouseMoved(e: MouseEvent) {
      val row = v.rowAtPoint(e.point)
      val column = v.columnAtPoint(e.point)
      if (row >= 0 && column >= 0 && !planView.isTableRow(v.getRow(row))) {
        val c = v.getCellRenderer(row, column).getTableCellRendererComponent(v, v.getValueAt(row, column), false,
                                                                             false, row, column)
        v.toolTipText = (c as? JComponent)?.toolTipText
      }
      else {
        v.toolTipText = null
      }
    }
  }

  /**
   * Lowercasing uses Locale.ROOT so the match does not depend on the user's locale.
   */
  private fun isTableRow(detailRow: DetailRow?) = detailRow?.name?.lowercase(Locale.ROOT) == "table"

  /**
   * Resolves a table name from the plan to a documentation target. It needs the plan's data source
   * and the current namespace of its search path, parses the name as a table reference in that
   * data source's SQL dialect with the namespace as context, and accepts only a resolved
   * DbTableImpl; any missing piece returns null.
   */
  fun getDocumentationTarget(tableName: String): DbTableDocumentationTarget? {
    val currentResult = currentResult ?: return null
    val tree = currentResult.tree ?: return null
    val dataSourceId = tree.dataSourceId ?: return null
    val dataSource: DbDataSource = DbPsiFacade.getInstance(project).dataSources.firstOrNull { it.uniqueId == dataSourceId } ?: return null
    val searchPath: SearchPath = tree.searchPath ?: return null
    val currentNamespace: DasObject = QNameUtil.findByPath(dataSource.model, searchPath.getCurrent()).first() ?: return null

    val expression = SqlPsiElementFactory.createReferenceFromText(tableName, DbSqlUtil.getSqlDialect(dataSource),
                                                                  SqlCompositeElementTypes.SQL_TABLE_REFERENCE,
                                                                  project,
                                                                  DbImplUtilCore.findElement(dataSource, currentNamespace)) ?: return null
    val element = expression.reference.resolve() ?: return null
    val dbTable = element as? DbTableImpl ?: return null
    return DbTableDocumentationTarget(dbTable)
  }

  /**
   * The name is read from the supplier on every getName call, so the header follows the bundle
   * rather than the text captured at construction.
   */
  abstract class NlsColumnInfo<Item, Aspect>(private val nameSupplier: Supplier<String>) : ColumnInfo<Item, Aspect>(nameSupplier.get()) {
    override fun getName(): String? {
      return nameSupplier.get()
    }
  }

  /**
   * Formats numbers in plain, non-exponent form, with grouping separators when the registry flag
   * is on.
   */
  class NumericCellRenderer : DefaultTableCellRenderer() {
    private val numberFormat: DecimalFormat = (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
      isGroupingUsed = true
      maximumFractionDigits = 340 // keeps every fraction digit a double may have
      minimumFractionDigits = 0
    }

    init {
      // The alignment flag is read once per renderer instance, while the separator flag is read on
      // every format call.
      if (Registry.`is`("database.explain.plan.right.align", false)) {
        horizontalAlignment = SwingConstants.RIGHT
      }
    }

    /**
     * Focus is ignored here too, so numeric cells never paint a focus border.
     */
    override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
      return super.getTableCellRendererComponent(table, value, isSelected, false, row, column)
    }

    override fun setValue(value: Any?) {
      text = formatValue(value)
    }

    /**
     * Double and Float go through BigDecimal so 1.0E7 prints as "10000000" (or "10,000,000" with
     * separators). Infinities and NaN fail the abs check and use toString, so NaN prints "NaN".
     * Float is converted from its string so 0.1f gives 0.1 rather than its full binary expansion.
     */
    fun formatValue(value: Any?): String {
      return when (value) {
        null -> ""
        is BigDecimal -> formatDecimal(value)
        is Double -> if (abs(value) <= Double.MAX_VALUE) formatDecimal(BigDecimal.valueOf(value)) else value.toString()
        is Float -> if (abs(value) <= Float.MAX_VALUE) formatDecimal(BigDecimal(value.toString())) else value.toString()
        is Number -> formatNumber(value)
        else -> value.toString()
      }
    }

    private fun formatDecimal(value: BigDecimal): String {
      // Trailing zeros are stripped, and toPlainString avoids the exponent this can create: 100.00
      // strips to 1E+2 but prints "100".
      val stripped = value.stripTrailingZeros()
      return if (showThousandSeparators()) {
        numberFormat.format(stripped)
      }
      else {
        stripped.toPlainString()
      }
    }

    /**
     * Integral and other Number types are printed with toString unless separators are enabled.
     */
    private fun formatNumber(value: Number): String {
      return if (showThousandSeparators()) {
        numberFormat.format(value)
      }
      else {
        value.toString()
      }
    }

    private fun showThousandSeparators(): Boolean {
      return Registry.`is`("database.explain.plan.show.thousand.separators", false)
    }
  }

  /**
   * Column objects are shared singletons, which lets configureTable and updateCharts recognize
   * columns by equality across models and views.
   */
  companion object {
    val OPERATION_COLUMN: ColumnInfo<*, *> = NlsTreeColumnInfo(DatabaseBundle.messagePointer("PlanView.column.name.operation"))
    val PARAMS_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.params")) { it?.extraInfo }
    val NUM_ROWS_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.rows")) { it?.planNumRows }
    val ACTUAL_NUM_ROWS_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.actual.rows")) { it?.actualNumRows }
    @JvmField
    val TOTAL_COST_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.total.cost")) { it?.totalCost }
    @JvmField
    val ACTUAL_TOTAL_TIME_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.actual.total.time")) { it?.actualTotalTime }
    @JvmField
    val STARTUP_COST_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.startup.cost")) { it?.startupCost }
    @JvmField
    val ACTUAL_STARTUP_TIME_COLUMN = col(DatabaseBundle.messagePointer("PlanView.column.name.actual.startup.time")) { it?.actualStartupTime }
    val RAW_DESC_COLUMN: ColumnInfo<*, *> = object : NlsColumnInfo<PlanTreeNode, String>(DatabaseBundle.messagePointer("PlanView.column.name.raw.desc")) {
      override fun valueOf(item: PlanTreeNode?): String? = item?.node?.rawDescription
    }

    @JvmField
    val PLAN_VIEW_KEY: DataKey<PlanView> = DataKey.create("PLAN_VIEW")
    private fun <T> col(title: Supplier<String>, value: (PlanModel.GenericNode?) -> T): MyColumnInfo<T> {
      return MyColumnInfo(title, value)
    }

    @JvmStatic
    fun columnsFor(model: PlanModel): Array<ColumnInfo<*, *>> {
      val list = mutableListOf<ColumnInfo<*, *>>()
      list += OPERATION_COLUMN
      list += PARAMS_COLUMN
      if (!model.unsupported.contains(PlanModel.Feature.NUM_ROWS)) {
        list += NUM_ROWS_COLUMN
        if (model.isActual) {
          list += ACTUAL_NUM_ROWS_COLUMN
        }
      }
      if (!model.unsupported.contains(PlanModel.Feature.TOTAL_COST)) {
        list += TOTAL_COST_COLUMN
        if (model.isActual) {
          list += ACTUAL_TOTAL_TIME_COLUMN
        }
      }
      if (!model.unsupported.contains(PlanModel.Feature.STARTUP_COST)) {
        list += STARTUP_COST_COLUMN
        if (model.isActual) {
          list += ACTUAL_STARTUP_TIME_COLUMN
        }
      }
      list += RAW_DESC_COLUMN

      return list.toTypedArray()
    }

    /**
     * Measures the preferred width of the header or cell as rendered, returning 0 when no renderer
     * exists.
     */
    private fun getRendererWidth(table: JTable, header: Boolean, row: Int, column: Int): Double {
      val renderer: TableCellRenderer?
      val value: Any?
      if (header) {
        renderer = table.columnModel.getColumn(column).headerRenderer ?: table.tableHeader.defaultRenderer
        value = table.columnModel.getColumn(column).headerValue
      }
      else {
        renderer = table.getCellRenderer(row, column)
        value = table.model.getValueAt(row, column)
      }
      if (renderer == null) {
        return 0.0
      }
      return renderer.getTableCellRendererComponent(table, value, false, false, row, column).preferredSize.width.toDouble()
    }

    // forwards the event to the component painted by the tree cell renderer under the mouse
    internal fun dispatchMouseEventByTreeCell(e: MouseEvent, tree: TreeTableTree) {
      val x = e.x
      val y = e.y
      // Gives up when the point is not over any row or the tree has no renderer.
      val row = tree.getRowForLocation(x, y)
      if (row < 0) return
      val renderer = tree.cellRenderer ?: return
      val path = tree.getPathForRow(row)
      // Renderer components are not in a live hierarchy, so the one for this row is given the
      // row's bounds and laid out before it can be searched.
      val component = renderer.getTreeCellRendererComponent(
        tree,
        path.lastPathComponent,
        tree.isRowSelected(row),
        tree.isExpanded(row),
        tree.model.isLeaf(path.lastPathComponent),
        row,
        true
      )
      val bounds = tree.getPathBounds(path) ?: return
      component.setBounds(bounds)
      component.doLayout()
      // The point is made relative to the row, and then converted from the renderer's outermost
      // parent into the coordinates of the deepest child under it.
      val deepestComponent = SwingUtilities.getDeepestComponentAt(component, x - bounds.x, y - bounds.y) ?: return
      val parent = UIUtil.uiParents(deepestComponent, false).last() as Component
      val p = SwingUtilities.convertPoint(parent, x - bounds.x, y - bounds.y, deepestComponent)
      deepestComponent.dispatchEvent(MouseEvent(
        deepestComponent, e.id, e.`when`, e.modifiersEx.toInt(), p.x, p.y, e.xOnScreen,
        e.yOnScreen, e.clickCount, e.isPopupTrigger, e.button))
    }

    @JvmStatic
    fun createView(project: Project): PlanView {
      return PlanView(project)
    }

    @JvmStatic
    fun getPlanView(context: DataContext): PlanView? {
      return PLAN_VIEW_KEY.getData(context)
    }

    @JvmStatic
    fun contextPlanNode(context: DataContext): PlanModel.GenericNode? {
      return PlatformCoreDataKeys.SELECTED_ITEM.getData(context) as? PlanModel.GenericNode
    }


    /**
     * Uses the first selected item, or the first row's node when nothing is selected; returns null
     * with no table, no rows, or a row that is not a PlanTreeNode.
     */
    private fun getSelectedNode(c: TreeTableView?): PlanModel.GenericNode? {
      if (c == null) {
        return null
      }
      val selectedPaths : Any? = c.selection.firstOrNull() ?: if (c.tree.rowCount > 0) c.tree.getPathForRow(0).lastPathComponent else null
      val selection = (selectedPaths as? PlanTreeNode) ?: return null
      return selection.node
    }

    /**
     * Accepts the context component itself when it is a tree-table, or searches the first tab of a
     * JBTabs for one.
     */
    private fun getTreeTable(context: DataContext): TreeTableView? {
      val component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(context)
      return when (component) {
        is TreeTableView -> component
        is JBTabs -> {
          if (component.tabCount == 0) return null
          UIUtil.findComponentOfType(component.getTabAt(0).component, TreeTableView::class.java)
        }

        else -> null
      }
    }

    /**
     * Numbers are formatted like tree cells, null or empty values add no row, and the label is the
     * bundle text or the key itself when no such message exists.
     */
    private fun addRow(numericRenderer: NumericCellRenderer, rows: MutableList<DetailRow>, labelKey: String, value: Any?) {
      val valueRepresentation = when (value) {
        null -> null
        is Number -> numericRenderer.formatValue(value)
        else -> value.toString()
      }
      if (!valueRepresentation.isNullOrEmpty()) {
        val key = DatabaseBundle.messageOr(labelKey, labelKey)
        rows.add(DetailRow(key, valueRepresentation))
      }
    }

    private fun parseDetailLine(line: String): List<String> {
      // Every ';' is removed, not only trailing ones, and the split is at the first '=': "Sort
      // Key: a;" has no '=' and gives ["Sort Key: a", ""].
      val cleanLine = line.replace(";", "").trim()
      return if (cleanLine.contains('=')) {
        val (key, value) = cleanLine.split('=', limit = 2)
        listOf(key.trim(), value.trim())
      } else {
        listOf(cleanLine, "")
      }
    }
  }
  /**
   * Tree column variant with the same live name lookup, used for the operation column that draws
   * the tree.
   */
  class NlsTreeColumnInfo(private val nameSupplier: Supplier<String>) : TreeColumnInfo(nameSupplier.get()) {
    override fun getName(): String? {
      return nameSupplier.get()
    }
  }
}
