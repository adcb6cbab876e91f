/*
 * Shows live watch items (expression variables and SVD registers) for a debug session as a tree
 * table, samples their values on a fixed-delay background schedule, and keeps a bounded,
 * timestamped history of sampled text. Construction restores saved expressions from
 * LiveWatchesService, installs renderers and columns, starts sampling, and builds the toolbar and
 * sampling-period action groups. Each tick runs updateValues, which appends a new HistoryElement
 * and then asks every top-level item to sample; historyUpdate writes into that newest element.
 * Adding or editing items re-sorts the root, persists expressions to the service, and restarts
 * history. Overlapping samples are counted, and a banner offering to double the period appears
 * after more than 100.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.debugger.peripheralview.Format
import com.intellij.clion.embedded.debugger.peripheralview.SvdRegister
import com.intellij.clion.embedded.debugger.peripheralview.SvdRegisterBigEndian
import com.intellij.concurrency.JobScheduler
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.content.Content
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.xdebugger.impl.ui.tree.nodes.XValuePresentationUtil
import com.jetbrains.cidr.execution.debugger.getCidrCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.awt.FlowLayout
import java.util.Deque
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.swing.ToolTipManager

class LiveWatchesTreeTable internal constructor(internal val liveWatchesSession: LiveWatchesDebugSession) : TreeTable(ListTreeTableModelOnColumns(null, LIVE_WATCHES_COLUMNS)), Disposable {
  var expressionId = AtomicInteger(1)
  internal val project = liveWatchesSession.project
  /**
   * Current periodic sampling task; null means refreshing is stopped, which the banner link and
   * samplingOverlap check before acting.
   */
  internal val schedule = AtomicReference<ScheduledFuture<*>?>(null)
  /**
   * The setter writes every change back to LiveWatchesService, so the chosen period is what the
   * next table for this project starts with.
   */
  internal var refreshIntervalMSec = project.service<LiveWatchesService>().samplingTimeMs
    set(value) {
      field = value
      project.service<LiveWatchesService>().samplingTimeMs = value
    }
  /**
   * Concurrent deque because updateValues runs on the scheduler thread while clearHistory and
   * resets may run on other threads.
   */
  internal val history: Deque<HistoryElement> = ConcurrentLinkedDeque()
  /**
   * Read on each update, so a changed registry depth applies from the next sample.
   */
  private val historyDepth = Registry.get("cidr.livewatches.history.depth")
  private val samplingOverlapCounter = AtomicInteger(0)
  private val samplingWarningShown = AtomicBoolean(false)
  private val samplingOverlapLabel = JBLabel()
  internal val samplingOverlapPanel = JBPanel<JBPanel<*>>(FlowLayout(FlowLayout.LEFT))
  private val editVariablePopup = EditVariablePopup(this)
  internal val root get() = tableModel.root as LiveWatchesItem

  internal val frequencyGroup: DefaultActionGroup
  val toolbarActions: ActionGroup
  private val columnsGroup: ActionGroup
  private val scheduledUpdate: Runnable

  init {
    tableModel.setRoot(LiveWatchesRootItem(this))
    samplingOverlapLabel.icon = AllIcons.General.Error
    samplingOverlapLabel.foreground = JBUI.CurrentTheme.Banner.FOREGROUND
    samplingOverlapPanel.add(samplingOverlapLabel)
    // Doubles the period, for example 500 to 1000 ms, and reschedules only if sampling was
    // running; a paused table stays paused but the banner is still hidden.
    samplingOverlapPanel.add(ActionLink(EmbeddedBundle.message("set.sampling.period.x2")) {
      refreshIntervalMSec *= 2
      stopStartRefreshing(schedule.get() != null)
    })
    samplingOverlapPanel.background = JBUI.CurrentTheme.Banner.ERROR_BACKGROUND
    samplingOverlapPanel.border = JBUI.Borders.customLine(JBUI.CurrentTheme.Banner.ERROR_BORDER_COLOR, 1)
    samplingOverlapPanel.isVisible = false

    isRootVisible = false


    setDefaultRenderer(Any::class.java, ValueTableCellRenderer(this))
    setTreeCellRenderer(LiveWatchesTreeRenderer())

    // Saved expressions become top-level nodes; one structure change is fired after all are added.
    project.service<LiveWatchesService>().expressions.forEach {
      root.add(it.newLiveItem(this) as javax.swing.tree.MutableTreeNode)
    }
    tableModel.nodeStructureChanged(root)

    addMouseListener(VariableMouseClick(this))

    columnsGroup = LiveWatchesTableColumnsSupport.createColumnsActionGroup(this)
    LiveWatchesTableColumnsSupport.install(this)
    // Assigning through the setter also writes the current value back to the service.
    refreshIntervalMSec = project.service<LiveWatchesService>().samplingTimeMs

    // Throwing from a task run by scheduleWithFixedDelay suppresses all later runs, so sampling
    // ends by itself once the session stops.
    scheduledUpdate = Runnable {
      if (liveWatchesSession.isStopped) throw CancellationException()
      updateValues(false)
    }
    stopStartRefreshing(true)
    liveWatchesSession.parentProcess.session.addSessionListener(LiveWatchesValueCounter.DebugSessionListener(this))
    frequencyGroup = DefaultActionGroup(EmbeddedBundle.messagePointer("livewatches.actiongroup.sampling.period.text"), true).apply {
      templatePresentation.icon = AllIcons.General.GearPlain
      addAll(
        Separator(EmbeddedBundle.message("separator.refresh.period")),
        RefreshFrequencyAction(this@LiveWatchesTreeTable, 2000, "livewatches.period.2sec"),
        RefreshFrequencyAction(this@LiveWatchesTreeTable, 1000, "livewatches.period.1sec"),
        RefreshFrequencyAction(this@LiveWatchesTreeTable, 500, "livewatches.period.500msec"),
        CustomRefreshFrequencyAction(this@LiveWatchesTreeTable)
      )
    }
    toolbarActions = DefaultActionGroup(
      AddAction(this),
      RemoveAction(this),
      EditAction(this),
      PauseAction(this),
      RefreshAction(this),
      LiveWatchesExportHistoryAction(this),
      ClearHistoryAction(this),
      columnsGroup,
      frequencyGroup
    )
  }

  override fun getTableModel(): ListTreeTableModelOnColumns {
    return super.getTableModel() as ListTreeTableModelOnColumns
  }

  override fun dispose() {
    // Interrupts a sample that is in progress, unlike stopStartRefreshing, which lets it finish.
    schedule.getAndSet(null)?.cancel(true)
    ToolTipManager.sharedInstance().unregisterComponent(this)
  }

  fun updateValues(resetHistory: Boolean) {
    if (resetHistory) {
      history.clear()
    }
    else {
      // Trims to one below the depth before appending, so with depth 3 and 3 entries one is
      // dropped and the size returns to 3 after the add. Trimming happens even if the evaluator is
      // not ready and nothing is appended.
      while (history.size >= historyDepth.asInteger()) {
        history.removeFirst()
      }
    }
    val debugProcess = liveWatchesSession.debugProcess
    val evaluator = debugProcess.fakeStackFrameEvaluatorIfReady() ?: return
    // The element is appended before items sample, so historyUpdate calls made while sampling land
    // in it.
    history.addLast(HistoryElement(debugProcess.elapsedTime()))
    for (item in root.children()) {
      (item as? LiveWatchesItem)?.sample(debugProcess, evaluator)
    }
  }


  internal fun createEditVariablePopup(oldVariable: LiveWatchesVariable?): JBPopup? {
    return editVariablePopup.createPopup(oldVariable)
  }

  fun addLiveRegister(description: String, register: SvdRegister) {
    // Only hex and binary SVD formats carry over; any other format falls back to the default
    // display.
    val format = when (register.format) {
      Format.HEX -> LiveWatchesFormat.HEX
      Format.BIN -> LiveWatchesFormat.BINARY
      else -> LiveWatchesFormat.DEFAULT
    }
    // Big-endian SVD registers get the matching live item type; all others use the plain register
    // item.
    val liveWatchesRegister = if (register is SvdRegisterBigEndian) {
      LiveWatchesRegisterBigEndian(register.name, register.address, register.byteSize, description, format, this)
    }
    else {
      LiveWatchesRegister(register.name, register.address, register.byteSize, description, format, this)
    }
    root.add(liveWatchesRegister)
    updateTreeAndStateAfterItemChange()
  }

  internal fun changeLiveExpression(expressionText: String?, oldVariable: LiveWatchesVariable?) {
    // Null or blank input is ignored, leaving the tree and saved state untouched.
    if (expressionText.isNullOrBlank()) return
    // Normalizes the text through the debugger's name rendering with no length limit, so
    // comparisons and stored names use the same form.
    val expr = buildString {
      XValuePresentationUtil.renderName(expressionText, Int.MAX_VALUE) { append(it) }
    }
    // Rejects an expression already watched by any top-level variable, including the one being
    // edited, so saving an unchanged edit does nothing.
    if (root.children().asSequence().filterIsInstance<LiveWatchesVariable>().any { it.expression == expr }) return
    if (oldVariable == null) {
      val lw = LiveWatchesVariable(expr, expr, LiveWatchesFormat.DEFAULT, this)
      root.add(lw)
    }
    else {
      oldVariable.expression = expr
      oldVariable.name = expr
      // Children built for the previous expression no longer apply and are dropped.
      oldVariable.removeAllChildren()
    }
    updateTreeAndStateAfterItemChange()
  }

  /**
   * Order matters: sort, notify the model, persist, then resample with cleared history, because
   * the old samples belong to the previous set of items.
   */
  private fun updateTreeAndStateAfterItemChange() {
    TreeUtil.sortChildren(root, NODE_SORTER)
    tableModel.nodeStructureChanged(root)
    storeState()
    updateValues(resetHistory = true)
  }

  fun storeState() {
    val service = project.service<LiveWatchesService>()
    // Children that are not LiveWatchesItem, or whose liveExpression is null, are left out of the
    // saved list.
    service.expressions = root.children().toList().mapNotNull { (it as? LiveWatchesItem)?.liveExpression() }.toList()
  }

  fun stopStartRefreshing(start: Boolean) {
    // The new task is created before the swap; the old one is cancelled without interrupting, so a
    // sample in flight finishes. Changing the period therefore means calling this again with true.
    val newSchedule = if (!start) null else
    JobScheduler.getScheduler().scheduleWithFixedDelay(scheduledUpdate, 0, refreshIntervalMSec.toLong(), TimeUnit.MILLISECONDS)
    schedule.getAndSet(newSchedule)?.cancel(false)
    hideSamplingOverlapBanner()
  }

  fun historyUpdate(exprId: Int, text: String) {
    // Does nothing when history is empty.
    history.peekLast()?.put(exprId, text)
  }

  fun clearHistory() {
    history.clear()
    // Walks the whole tree, not only top-level items, so nested children are reset too.
    TreeUtil.treeTraverser(tree).forEach {
      (it as? LiveWatchesItem)?.reset()
    }
    repaint()
  }

  companion object {
    const val LIVE_WATCHES_CONTENT_ID = "liveWatches"
    internal val LIVE_WATCHES_TREE_TABLE_KEY: Key<LiveWatchesTreeTable> = Key.create("liveWatchesTreeTable")

    /**
     * Finds the content by LIVE_WATCHES_CONTENT_ID, then reads the table from its user data under
     * LIVE_WATCHES_TREE_TABLE_KEY; any missing step yields null.
     */
    fun findLiveWatchesTreeTable(runnerLayoutUi: RunnerLayoutUi?): LiveWatchesTreeTable? {
      return findLiveWatchesTreeTable(findLiveWatchesContent(runnerLayoutUi))
    }

    fun findLiveWatchesTreeTable(content: Content?): LiveWatchesTreeTable? {
      return content?.getUserData(LIVE_WATCHES_TREE_TABLE_KEY)
    }

    fun findLiveWatchesContent(runnerLayoutUi: RunnerLayoutUi?): Content? {
      return runnerLayoutUi?.findContent(LIVE_WATCHES_CONTENT_ID)
    }
  }

  /**
   * One sample round: values keyed by expression id, sorted and safe for concurrent writes, plus
   * the elapsed time taken when the round began.
   */
  data class HistoryElement(val timestamp: Long) : ConcurrentSkipListMap<Int, String>()

  fun samplingOverlap() {
    /**
     * Trips on the 101st overlap since the last reset, then starts counting again; the banner is
     * shown at most once until hidden, and only while sampling is scheduled.
     */
    if (samplingOverlapCounter.incrementAndGet() > 100) {
      samplingOverlapCounter.set(0)
      if (samplingWarningShown.compareAndSet(false, true) && schedule.get() != null) {
        // Swing components are updated on the EDT, since overlaps are reported from the sampling
        // thread.
        liveWatchesSession.getCidrCoroutineScope().launch(Dispatchers.EDT) {
          samplingOverlapLabel.text = EmbeddedBundle.message("label.sampling.period.ms.too.short.please.increase.period.or.remove.several.watches",
                                                             refreshIntervalMSec)
          samplingOverlapPanel.isVisible = true
          samplingWarningShown.set(true)
        }
      }
    }
  }

  fun hideSamplingOverlapBanner() {
    samplingOverlapCounter.set(0)
    // The counter is always reset, but the banner is only hidden when it was marked as shown.
    if (samplingWarningShown.compareAndSet(true, false)) {
      liveWatchesSession.getCidrCoroutineScope().launch(Dispatchers.EDT) {
        samplingOverlapPanel.isVisible = false
      }
      samplingWarningShown.set(false)
    }
  }
}
