/*
 * Combo-box button whose popup shows the action's panel in place of a list, and whose repaint also
 * refreshes the action's displayed text.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Ref
import java.awt.event.KeyEvent
import javax.swing.JComponent

class ComboBoxTreeMyActionCreateComboBoxButtonResultClosure internal constructor(private val myAction: ComboBoxTree.MyAction,
                                private val presentation: Presentation) :
  ComboBoxAction.ComboBoxButton(myAction, presentation) {
  override fun createPopup(onDispose: Runnable?): JBPopup {
    // The key handler is built before the popup exists, so it reads the popup through this holder,
    // which is filled once creation returns.
    val popupRef = Ref.create<JBPopup>(null)
    val popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(myAction.myPanel as JComponent, myAction.myTree.component)
      .setKeyEventHandler { event: KeyEvent ->
        // Enter closes the popup
        if (event.keyCode == KeyEvent.VK_ENTER) {
          popupRef.get()?.cancel()
          // Returning true consumes Enter; every other key returns false and keeps its normal
          // handling.
          return@setKeyEventHandler true
        }
        false
      }.setDimensionServiceKey(myAction.project, "ComboBoxTree", false)
      .setRequestFocus(true)
      .setResizable(true)
      .setMinSize(myAction.myPanel.minimumSize)
      .addListener(ComboBoxTreePopupShowHintsListener(popupRef))
      .createPopup()
    popupRef.set(popup)
    // Runs the caller's dispose callback, if one was given, when the popup is finally disposed.
    popup.setFinalRunnable { onDispose?.run() }
    return popup
  }

  override fun repaint() {
    super.repaint()
    myAction.updateText(presentation)
  }
}
