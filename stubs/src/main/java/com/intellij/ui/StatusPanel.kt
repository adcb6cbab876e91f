// Stand-in for the host platform.
package com.intellij.ui

import javax.swing.JLabel

/** A line telling of work in progress and how it ended. */
class StatusPanel : JLabel() {
  /** Work shown as going on, until it is done or has failed. */
  inner class Action(private val text: String) {
    fun done() {
      this@StatusPanel.text = ""
    }

    fun failed(message: String?) {
      this@StatusPanel.text = "$text failed: ${message.orEmpty()}"
    }
  }

  fun progress(text: String): Action {
    this.text = text
    return Action(text)
  }
}
