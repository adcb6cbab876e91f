/*
 * Keeps a parallel threads graph in step with a debugger session. Session events move a wrapped
 * view between the paused, stopped, loading and ready states, and each pause or settings change
 * schedules a load on the EDT. A load takes a snapshot of the frames of every execution stack
 * through the stack frames calculator, builds a tree of stacks from it, and hands the result back
 * to the view on the EDT. A version counter and a single current request let a newer load cancel
 * an older one, so a late result is dropped and its promise resolves false. Subclasses supply the
 * thread id and frozen flag of each stack.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.debugView

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.platform.debugger.impl.shared.proxy.XDebugSessionProxy
import com.intellij.platform.debugger.impl.ui.XDebuggerEntityConverter
import com.intellij.util.ui.EDT
import com.intellij.util.ui.UIUtil.invokeLaterIfNeeded
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.frame.XDebugView
import com.intellij.xdebugger.impl.frame.XDebugViewSessionListener
import com.intellij.xdebugger.impl.parallelStacks.base.ParallelStacksLayer
import com.intellij.xdebugger.impl.parallelStacks.base.ViewState
import com.intellij.xdebugger.impl.parallelStacks.threads.FrameInfo
import com.intellij.xdebugger.impl.parallelStacks.threads.StackFramesCalculator
import com.intellij.xdebugger.impl.parallelStacks.threads.StackTreeNode
import com.intellij.xdebugger.impl.parallelStacks.threads.StackWithId
import com.intellij.xdebugger.impl.parallelStacks.threads.ThreadStackTrace
import com.intellij.xdebugger.impl.parallelStacks.threads.toStackTreeNode
import com.intellij.xdebugger.impl.parallelStacks.threads.view.ParallelThreadsView
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import javax.swing.JComponent
import javax.swing.JLayer

/**
 * Subclasses decide how a stack maps to a thread id and a frozen flag, and they may change the
 * frame info or whether a pause keeps the position.
 */
abstract class ParallelThreadsDebugView(private val session: XDebugSession,
                                        view: ParallelThreadsView,
                                        private val stackFramesCalculator: StackFramesCalculator,
                                        disposable: Disposable) : XDebugView() {
  private val view = ViewWithOverlay(view)

  /**
   * Listening starts at construction, and disposing the passed disposable also disposes this view.
   */
  init {
    XDebugViewSessionListener.attach(this, session)
    Disposer.register(disposable, this)
  }

  override fun getMainComponent(): JLayer<JComponent> = view.component

  override fun processSessionEvent(event: SessionEvent, sessionProxy: XDebugSessionProxy) {
    // Events from a proxy that has no backing session are ignored.
    val session = XDebuggerEntityConverter.getSession(sessionProxy) ?: return

    when (event) {
      SessionEvent.BEFORE_RESUME -> return // don't react on this event
      SessionEvent.RESUMED -> requestClear()
      SessionEvent.STOPPED -> showStoppedView()
      SessionEvent.PAUSED -> onPaused(session)
      SessionEvent.FRAME_CHANGED -> return
      SessionEvent.SETTINGS_CHANGED -> onSettingsChanged(session)
    }
  }

  /**
   * Clearing does not empty the graph: it switches the overlay to the paused state and cancels any
   * load in progress.
   */
  override fun clear() = showPausedView()

  override fun dispose() {}

  private fun onPaused(session: XDebugSession) {
    cancelClear()
    clear()
    invokeLaterIfNeeded {
      // Bumping the version makes isUpToDate fail, so the graph is rebuilt even if the suspend
      // context is unchanged; for example, if the view last drew version 3, this makes it 4, and 3
      // != 4 forces a reload.
      version++
      currentRequest?.cancel()
      withSuspendContext(session) { node ->
        loadView(version, session, node, shouldKeepPosition(node))
      }
    }
  }

  /**
   * Reloads like a pause but always keeps the position, and leaves the overlay alone until loading
   * starts.
   */
  private fun onSettingsChanged(session: XDebugSession) {
    invokeLaterIfNeeded {
      version++
      currentRequest?.cancel()
      withSuspendContext(session) { node ->
        loadView(version, session, node, true)
      }
    }
  }

  private fun showPausedView() = invokeLaterIfNeeded {
    currentRequest?.cancel()
    view.pause()
  }

  private fun showStoppedView() = invokeLaterIfNeeded {
    currentRequest?.cancel()
    view.stop()
  }

  /**
   * Does not bump the version, so if the graph for the current version is already drawn, the
   * promise resolves true at once. It resolves false when the session is stopped, the component is
   * hidden, there is no suspend context, or the load was cancelled.
   */
  fun updateView(keepPosition: Boolean): Promise<Boolean> {
    val promise = AsyncPromise<Boolean>()
    invokeLaterIfNeeded {
      val handled = withSuspendContext(session) { node ->
        loadView(version, session, node, keepPosition).then {
          promise.setResult(it)
        }
      }
      if (!handled) {
        promise.setResult(false)
      }
    }
    return promise
  }

  fun showActiveFrame() {
    // Zooming waits for the load so that it acts on the current graph.
    val promise = updateView(keepPosition = false)
    promise.then {
      if (it) {
        view.zoomToActiveFrame()
      }
    }
  }

  fun isReady() = view.isReady()

  fun selectThread(threadId: Long) {
    val promise = updateView(keepPosition = false)
    // Selection happens only after a successful load, so a cancelled load selects nothing.
    promise.then {
      if (it) {
        view.selectThread(threadId)
      }
    }
  }

  fun hasThread(threadId: Long) = view.hasThread(threadId)

  /**
   * At most one load is tracked; a new load, a pause or a stop cancels it.
   */
  private var currentRequest: ResumeRequest? = null
  /**
   * Starts at 1 while the wrapped view starts at 0, so the first load never counts as up to date.
   */
  private var version = 1

  private data class ParallelThreadsResumeData(
    val stacks: List<XExecutionStack>,
    val activeThreadId: Long,
    val root: StackTreeNode,
    val forceKeepPosition: Boolean
  )

  /**
   * Resolves true at once if the view already shows this version. Otherwise it shows the loading
   * overlay, makes a new request the current one, and computes the data with that request's
   * indicator. The result is applied on the EDT only if the request was not cancelled in the
   * meantime, which discards results overtaken by a newer load.
   */
  private fun loadView(version: Int, session: XDebugSession, suspendContext: XSuspendContext, keepPosition: Boolean): Promise<Boolean> {
    currentRequest?.cancel()

    val promise = AsyncPromise<Boolean>()
    if (view.isUpToDate(version)) {
      promise.setResult(true)
    }
    else {
      view.showLoadingScreen()
      val request = ResumeRequest(session, suspendContext, keepPosition)

      currentRequest = request
      computeResumeData(suspendContext, keepPosition, request.indicator).then {
        invokeLaterIfNeeded {
          // A newer loadView, pause or stop cancels this request, so a stale result never
          // overwrites the view.
          if (!request.isCancelled()) {
            view.resume(it, version)
            promise.setResult(true)
          }
          else {
            promise.setResult(false)
          }
        }
      }
    }
    return promise
  }

  /**
   * Keeps the overlay layer's state in step with the view and records the version last shown.
   */
  private class ViewWithOverlay(val view: ParallelThreadsView) {
    private val myLayer = ParallelStacksLayer(view.mainComponent, ParallelThreadsOverlayUI())

    private var version = 0

    val component: JLayer<JComponent>
      get() = myLayer.mainComponent

    fun isUpToDate(version: Int) = this.version == version

    fun zoomToActiveFrame() = view.zoomToActiveFrame()

    fun selectThread(threadId: Long) = view.selectThread(threadId)

    fun hasThread(threadId: Long) = view.hasThread(threadId)

    fun isReady() = myLayer.state == ViewState.Ready

    fun resume(resumeData: ParallelThreadsResumeData, version: Int) {
      view.resume(resumeData.stacks, resumeData.activeThreadId, resumeData.root, resumeData.forceKeepPosition)
      myLayer.state = ViewState.Ready
      // The version is recorded only here, on a successful resume, so only a completed load can
      // make a later call up to date.
      this.version = version
    }

    fun pause() {
      view.pause()
      myLayer.state = ViewState.Paused
    }

    fun stop() {
      view.stop()
      myLayer.state = ViewState.Stopped
    }

    fun showLoadingScreen() {
      // Only the overlay changes; the view keeps its old content underneath.
      myLayer.state = ViewState.Loading
    }
  }

  /**
   * By default a pause does not keep the position.
   */
  protected open fun shouldKeepPosition(suspendContext: XSuspendContext): Boolean = false

  /**
   * Must run on the EDT. Runs the action only while the session is not stopped, has a suspend
   * context and the component is on screen, and reports whether it ran, so a hidden view does no
   * loading.
   */
  private fun withSuspendContext(session: XDebugSession, action: (XSuspendContext) -> Unit): Boolean {
    EDT.assertIsEdt()
    if (session.isStopped) return false
    val suspendContext = session.suspendContext
    if (mainComponent.isShowing && suspendContext != null) {
      action(suspendContext)
      return true
    }
    return false
  }

  private fun computeResumeData(
    suspendContext: XSuspendContext,
    keepPosition: Boolean,
    indicator: ProgressIndicator
  ): Promise<ParallelThreadsResumeData> {
    // A context with no active stack yields thread id 0.
    val activeThreadId = suspendContext.activeExecutionStack?.let { getThreadId(it) } ?: 0L
    val frames: Promise<List<Pair<XExecutionStack, List<XStackFrame>>>> =
      stackFramesCalculator.getStackFramesSnapshotAsync(suspendContext, indicator)

    return frames.thenAsync { list ->
      buildResumeData(activeThreadId, keepPosition, list)
    }
  }

  @Suppress("MemberVisibilityCanBePrivate")
  protected abstract fun getThreadId(stack: XExecutionStack): Long

  protected abstract fun getIsFrozen(stack: XExecutionStack): Boolean

  protected open fun getFrameInfo(frame: XStackFrame, stack: XExecutionStack, isTopFrame: Boolean): FrameInfo =
    FrameInfo(frame, stack, getThreadId(stack), isTopFrame)

  private fun createFrameInfo(stack: XExecutionStack, index: Int, frame: XStackFrame): FrameInfo {
    // Only the frame at index 0 of each stack counts as the top frame.
    return getFrameInfo(frame, stack, index == 0)
  }

  private fun buildStackTree(suspendContextStacks: List<Pair<XExecutionStack, List<XStackFrame>>>): StackTreeNode {
    val stacks: List<ThreadStackTrace> = suspendContextStacks.map { (stack, frames) ->
      val iterable: Iterable<FrameInfo> = frames.asSequence().mapIndexed { i, frame ->
        createFrameInfo(stack, i, frame)
      }.asIterable()
      ThreadStackTrace(StackWithId(stack, getThreadId(stack), getIsFrozen(stack)), iterable)
    }

    return stacks.toStackTreeNode()
  }

  private fun buildResumeData(
    activeThreadId: Long,
    forceKeepPosition: Boolean,
    list: List<Pair<XExecutionStack, List<XStackFrame>>>,
  ): Promise<ParallelThreadsResumeData> {
    val node = buildStackTree(list)
    // The stacks keep the snapshot's order, which is the same order the tree was built from.
    val stacks = list.map { it.first }.toList()
    // The data is ready synchronously, so it is returned in an already completed promise.
    val promise = AsyncPromise<ParallelThreadsResumeData>()
    promise.setResult(ParallelThreadsResumeData(stacks, activeThreadId, node, forceKeepPosition))
    return promise
  }
}
