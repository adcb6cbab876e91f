// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote

import java.awt.BorderLayout
import java.awt.event.ActionListener
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

/** A field showing `docker run` options, with a button that opens their editor. */
abstract class DockerCliTextField : JPanel(BorderLayout()) {
  private val field = JTextField()
  private val button = JButton()
  private var parts: List<String> = emptyList()
  private val listeners = ArrayList<ActionListener>()

  init {
    add(field, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
    button.addActionListener { e -> listeners.forEach { it.actionPerformed(e) } }
  }

  protected abstract fun getDefaultIcon(): Icon
  protected abstract fun getHoveredIcon(): Icon

  override fun addNotify() {
    super.addNotify()
    button.icon = getDefaultIcon()
    button.rolloverIcon = getHoveredIcon()
  }

  fun setEditable(editable: Boolean) {
    field.isEditable = editable
  }

  fun setText(text: String) {
    field.text = text
  }

  /** The options one by one, as the editor takes them. */
  fun setSplittedText(options: List<String>) {
    parts = options
  }

  fun addActionListener(listener: ActionListener) {
    listeners += listener
  }
}
