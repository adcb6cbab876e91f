/*
 * Swing action behind the Test Connection button. It shows a spinner and launches
 * CloudConfigurableTestConnectionRun in the configurable's coroutine scope. When the job ends, it
 * shows an error icon if the job failed, clears the shared in-progress flag and notifies the
 * configuration panel. success is called from outside with the result text; it removes the spinner
 * and reveals the details link.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel

import java.awt.event.ActionEvent

import javax.swing.AbstractAction

import kotlinx.coroutines.launch

internal class CloudConfigurableTestConnectionAction(
  private val testLabel: JBLabel,
  private val detailsLink: ActionLink,
  private val configurable: CloudConfigurable,
  name: String,
) : AbstractAction(name) {

  private fun loading() {
    testLabel.text = ""
    testLabel.icon = AnimatedIcon.Default()
    detailsLink.isVisible = false
  }

  fun success(@NlsSafe result: String?) {
    testLabel.text = result
    testLabel.icon = null
    detailsLink.isVisible = true
  }

  private fun error() {
    testLabel.text = ""
    testLabel.icon = AllIcons.General.Error
    detailsLink.isVisible = true
  }

  override fun actionPerformed(e: ActionEvent?) {
    // A click while a test is already running does nothing.
    if (!configurable.myTestConnectionInProgress.compareAndSet(false, true)) {
      return
    }
    loading()
    configurable.coroutineScope.launch(
      block = CloudConfigurableTestConnectionRun(this, configurable)
    ).invokeOnCompletion {
      // The cause is non-null when the job threw or was cancelled, so both cases show the error
      // icon.
      if (it != null) {
        error()
      }
      configurable.myTestConnectionInProgress.set(false)
      configurable.myConfigurationPanel?.onTestConnectionFinished()
    }
  }

}
