/*
 * Exposes a coroutine scope, an owning Swing component, and a refill step that takes a conflict
 * resolution.
 */
package com.intellij.database.view.ui.cloud.jba

import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

interface CloudCommunicatorUI {
  val coroutineScope: CoroutineScope
  val componentOwner: JComponent
  fun refill(conflictResolution: TemplateConflictResolution)
}
