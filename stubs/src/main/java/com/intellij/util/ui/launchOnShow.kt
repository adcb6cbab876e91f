// Stand-in for the host platform.
@file:JvmName("LaunchOnShowKt")
package com.intellij.util.ui

import com.intellij.host.HostScopes
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.event.HierarchyEvent
import javax.swing.JComponent

/**
 * Runs the block while the component is showing: started when it shows (after the event that showed it, so the
 * [initOnShow] blocks of that showing ran first), cancelled when it stops showing.
 */
fun JComponent.launchOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val owner = Job()
  var running: Job? = null
  fun update() {
    if (isShowing && running == null) running = HostScopes.newScope().launch(owner + CoroutineName(debugName)) {
      withContext(Dispatchers.EDT) {}
      block()
    }
    else if (!isShowing) running?.cancel().also { running = null }
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
  return owner
}

/** As [launchOnShow], the block running in the given context (such as a dispatcher). */
fun JComponent.launchOnShow(debugName: String, context: kotlin.coroutines.CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
  launchOnShow(debugName) { kotlinx.coroutines.withContext(context, block) }

/**
 * Runs the block once, when the component is first shown (or its dialog is answered without a window: [runInitOnShow]):
 * up to its first suspension at once, on the thread that shows it.
 */
fun JComponent.initOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val owner = Job()
  var started: Job? = null
  fun start(): Job = started
                     ?: HostScopes.newScope().launch(owner + CoroutineName(debugName), CoroutineStart.UNDISPATCHED, block).also { started = it }
  fun update() {
    if (isShowing) start()
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  @Suppress("UNCHECKED_CAST")
  putClientProperty(INIT_ON_SHOW, (getClientProperty(INIT_ON_SHOW) as List<() -> Job>?).orEmpty() + ::start)
  update()
  return owner
}

private const val INIT_ON_SHOW = "host.initOnShow"

/**
 * Runs the [initOnShow] blocks of the components in the container that have not run, as if it were shown, and waits
 * for them (on the event dispatch thread its events go on meanwhile, as in a modal dialog).
 */
fun runInitOnShow(container: java.awt.Container) {
  @Suppress("UNCHECKED_CAST")
  fun jobs(c: java.awt.Component): List<Job> =
    ((c as? JComponent)?.getClientProperty(INIT_ON_SHOW) as List<() -> Job>?).orEmpty().map { it() } +
    ((c as? java.awt.Container)?.components.orEmpty().flatMap { jobs(it) })
  for (job in jobs(container)) {
    if (job.isCompleted) continue
    if (java.awt.EventQueue.isDispatchThread()) {
      val loop = java.awt.Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
      job.invokeOnCompletion { java.awt.EventQueue.invokeLater { loop.exit() } }
      loop.enter()
    }
    else kotlinx.coroutines.runBlocking { job.join() }
  }
}

/** Runs the block while the component is showing (as [launchOnShow]). */
fun JComponent.showingScope(debugName: String, block: suspend CoroutineScope.() -> Unit): Job = launchOnShow(debugName, block)
