/*
 * Popup listener that, just before the popup held in the reference is shown, casts it to
 * AbstractPopup and turns its hints on.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Ref
import com.intellij.ui.popup.AbstractPopup

internal class ComboBoxTreePopupShowHintsListener(private val popupRef : Ref<JBPopup>) : JBPopupListener {

  override fun beforeShown(event: LightweightWindowEvent) {
    (popupRef.get() as AbstractPopup).setShowHints(true)
  }

}
