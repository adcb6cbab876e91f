/*
 * A border-layout container that ParallelStacksView fills during initialize, with the toolbar at
 * the top and the graph view in the center. toolbar throws if it is read before addToolbar runs.
 */
package com.intellij.xdebugger.impl.parallelStacks.base.view

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.util.ui.components.BorderLayoutPanel

import z.F.FK

class ParallelStacksViewPanel : BorderLayoutPanel() {
  private lateinit var graph2DView: FK
  lateinit var toolbar: ActionToolbar
    private set

  fun addToolbar(toolbar: ActionToolbar) {
    this.toolbar = toolbar
    addToTop(toolbar.component)
  }

  fun addGraph(graph2DView: FK) {
    this.graph2DView = graph2DView
    addToCenter(graph2DView)
  }
}
