// Stand-in for the host platform: work run while a component shows (launchOnShow), and the host's showing of a tab with no window.
@file:JvmName("LaunchOnShowComponentKt")
package com.intellij.util.ui

import com.intellij.host.HostScopes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Component
import java.awt.Container
import java.awt.event.HierarchyEvent
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

private val SHOWN_BY_HOST: MutableMap<Component, MutableList<() -> Unit>> = Collections.synchronizedMap(WeakHashMap())

/**
 * Runs the block in the context while the component is showing: started when it shows (or when the host shows it
 * without a window: [showWithoutWindow]), cancelled when it stops showing.
 */
fun Component.launchOnShow(debugName: String, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
  val owner = Job()
  var running: Job? = null
  var shownByHost = false
  fun update() {
    val showing = isShowing || shownByHost
    if (showing && running == null) running = HostScopes.newScope().launch(owner + CoroutineName(debugName)) { withContext(context, block) }
    else if (!showing) running?.cancel().also { running = null }
  }
  addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  SHOWN_BY_HOST.getOrPut(this) { mutableListOf() }.add { shownByHost = true; update() }
  update()
  return owner
}

/** The host prints the container (a tab) with no window to show it in: its components' blocks run as if it were shown. */
fun showWithoutWindow(container: Component) {
  SHOWN_BY_HOST[container]?.toList()?.forEach { it() }
  if (container is Container) container.components.forEach(::showWithoutWindow)
}
