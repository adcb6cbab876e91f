/*
 * Wraps the database tree's scroll pane and swaps it for a scroll pane holding the empty-state
 * buttons when updateView reports an empty tree and the feature is enabled. It keeps track of
 * whichever pane is shown, so focus requests go to that pane's viewport view instead of to the
 * wrapper.
 */
package com.intellij.database.view.emptyState

import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.panels.Wrapper

import java.awt.Component

import javax.swing.JScrollPane

class DatabaseViewTreeWithEmptyStateComponent(private val databaseTreeScrollPane: JScrollPane) : Wrapper() {

  /**
   * This field is updated on every swap through setContentComponent and is read only by the focus
   * methods.
   */
  private var currentScrollPane: JScrollPane? = null

  /**
   * The empty-state panel is built only the first time it is shown, and the same pane is reused
   * after that.
   */
  private val emptyStateScrollPane by lazy {
    ScrollPaneFactory.createScrollPane(DatabaseViewEmptyStateButtonComponent())
  }

  init {
    setContentComponent(databaseTreeScrollPane)
  }

  fun updateView(treeIsEmpty: Boolean) {
    if (treeIsEmpty && getNewEmptyTreeExperienceEnabled()) {
      setContentComponent(emptyStateScrollPane)
    } else {
      setContentComponent(databaseTreeScrollPane)
    }
  }

  override fun requestFocus() {
    getCurrentFocusableComponent()?.requestFocus()
  }

  override fun requestFocusInWindow(): Boolean {
    // This returns false when no pane or viewport view is present.
    return getCurrentFocusableComponent()?.requestFocusInWindow() ?: false
  }

  private fun setContentComponent(component: JScrollPane) {
    super.setContent(component)
    currentScrollPane = component
  }

  private fun getCurrentFocusableComponent(): Component? {
    return currentScrollPane?.viewport?.view
  }
}
