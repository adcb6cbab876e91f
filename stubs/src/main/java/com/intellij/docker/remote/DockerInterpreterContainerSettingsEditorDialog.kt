// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.remoteServer.configuration.RemoteServer
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/** Edits container settings: the `docker run` options; OK puts them into the settings. */
class DockerInterpreterContainerSettingsEditorDialog(server: RemoteServer<DockerCloudConfiguration>?, private val settings: DockerContainerSettings) :
  DialogWrapper(null, true) {
  private val options = JTextField(settings.runCliOptions.orEmpty(), 40)

  init {
    title = "Edit Container Settings" + (server?.let { " (" + it.name + ")" } ?: "")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(JLabel("Run options:"), BorderLayout.WEST)
    add(options, BorderLayout.CENTER)
  }

  override fun doOKAction() {
    settings.runCliOptions = options.text.trim().ifEmpty { null }
    super.doOKAction()
  }
}
