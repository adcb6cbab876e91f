// Stand-in for the host platform.
@file:JvmName("LaunchOnShowKt")
package com.intellij.util.ui

import com.intellij.host.HostScopes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.awt.event.HierarchyEvent
import javax.swing.JComponent

/** Runs the block while the component is showing: started when it shows, cancelled when it stops showing. */
fun JComponent.launchOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val owner = Job()
  var running: Job? = null
  fun update() {
    if (isShowing && running == null) running = HostScopes.newScope().launch(owner + CoroutineName(debugName), block = block)
    else if (!isShowing) running?.cancel().also { running = null }
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
  return owner
}

/** Runs the block once, when the component is first shown. */
fun JComponent.initOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val owner = Job()
  var started = false
  fun update() {
    if (isShowing && !started) {
      started = true
      HostScopes.newScope().launch(owner + CoroutineName(debugName), block = block)
    }
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
  return owner
}

/** Runs the block while the component is showing (as [launchOnShow]). */
fun JComponent.showingScope(debugName: String, block: suspend CoroutineScope.() -> Unit): Job = launchOnShow(debugName, block)
