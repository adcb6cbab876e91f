// Stand-in for the host platform.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.JComponent

/** A promotion on the welcome screen's start page (extension point com.intellij.startPagePromoter). */
interface StartPagePromoter {
  fun canCreatePromo(isEmptyState: Boolean): Boolean = true

  fun getPromotion(isEmptyState: Boolean): JComponent

  companion object {
    @JvmField
    val START_PAGE_PROMOTER_EP: ExtensionPointName<StartPagePromoter> = ExtensionPointName.create("com.intellij.startPagePromoter")
  }
}
