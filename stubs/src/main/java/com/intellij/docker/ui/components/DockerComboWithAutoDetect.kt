// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.ui.components

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.openapi.Disposable
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.awt.BorderLayout
import java.util.function.Predicate
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

/**
 * Chooses a daemon among the configured servers that pass the filter. With none configured, a daemon that answers on
 * this machine is offered as "Docker" and added to the servers when chosen (the auto-detection).
 */
class DockerComboWithAutoDetect(private val filter: Predicate<RemoteServer<DockerCloudConfiguration>>) : JPanel(BorderLayout()), Disposable {
  /** An entry of the combo: a server by its name. */
  class DockerServerItem(val serverName: String?) {
    override fun toString(): String = serverName ?: "<none>"
  }

  private val combo = JComboBox<DockerServerItem>()
  private val button = JButton()
  private val listeners = ArrayList<ChangeListener>()

  init {
    add(combo, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
    reload()
    combo.addActionListener { listeners.forEach { it.stateChanged(ChangeEvent(this)) } }
  }

  private fun reload() {
    combo.removeAllItems()
    val servers = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).filter { filter.test(it) }
    servers.forEach { combo.addItem(DockerServerItem(it.name)) }
    if (servers.isEmpty() && detectLocalDaemon()) combo.addItem(DockerServerItem(DETECTED))
  }

  fun getButton(): JButton = button

  fun getComboBox(): JComboBox<DockerServerItem> = combo

  fun addChangeListener(listener: ChangeListener) {
    listeners += listener
  }

  fun getSelectedItem(): DockerServerItem? = combo.selectedItem as? DockerServerItem

  /** The chosen server; the detected daemon becomes a configured server named "Docker" when asked for. */
  fun getSelectedServer(): RemoteServer<DockerCloudConfiguration>? {
    val name = getSelectedItem()?.serverName ?: return null
    val manager = RemoteServersManager.getInstance()
    manager.findByName(name, DockerCloudType.getInstance())?.let { return it }
    if (name != DETECTED) return null
    return manager.createServer(DockerCloudType.getInstance(), DETECTED).also { manager.addServer(it) }
  }

  /** Selects the server of that name; null selects the first one. */
  fun selectServerInCombo(name: String?) {
    val index = (0 until combo.itemCount).firstOrNull { name == null || combo.getItemAt(it).serverName == name } ?: return
    combo.selectedIndex = index
  }

  override fun dispose() {
    listeners.clear()
  }

  private companion object {
    const val DETECTED = "Docker"

    fun detectLocalDaemon(): Boolean = try {
      ProcessBuilder("docker", "version", "--format", "{{.Server.Version}}").redirectErrorStream(true).start().waitFor() == 0
    }
    catch (e: java.io.IOException) {
      false
    }
  }
}
