// Stand-in for the host platform's remote-servers API.
package com.intellij.remoteServer.configuration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.Element
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The configured remote servers, kept in `remote-servers.xml` of the application's options:
 * `<remote-server name="..." type="...">` holding the server's settings as XmlSerializer writes them. A server whose
 * kind is not known (no [ServerType] of that id was asked for yet) is read when its kind is first asked for.
 */
@Service
@State(name = "RemoteServers", storages = [Storage("remote-servers.xml")])
class RemoteServersManager : PersistentStateComponent<Element> {
  private val servers = CopyOnWriteArrayList<RemoteServer<*>>()
  private val unread = CopyOnWriteArrayList<Element>()

  fun <C : ServerConfiguration> getServers(type: ServerType<C>): List<RemoteServer<C>> {
    readServersOf(type)
    @Suppress("UNCHECKED_CAST")
    return servers.filter { it.type.id == type.id } as List<RemoteServer<C>>
  }

  fun <C : ServerConfiguration> findByName(name: String?, type: ServerType<C>): RemoteServer<C>? =
    getServers(type).firstOrNull { it.name == name }

  fun <C : ServerConfiguration> createServer(type: ServerType<C>, name: String): RemoteServer<C> =
    RemoteServer(name, type, type.createDefaultConfiguration())

  fun addServer(server: RemoteServer<*>) {
    servers.add(server)
  }

  private fun <C : ServerConfiguration> readServersOf(type: ServerType<C>) {
    for (element in unread.filter { it.getAttributeValue("type") == type.id }) {
      val configuration = type.createDefaultConfiguration()
      element.getChild("configuration")?.let { XmlSerializer.deserializeInto(configuration, it) }
      servers.add(RemoteServer(element.getAttributeValue("name"), type, configuration))
      unread.remove(element)
    }
  }

  override fun getState(): Element {
    val state = Element("state")
    for (server in servers) {
      state.addContent(Element("remote-server").setAttribute("name", server.name).setAttribute("type", server.type.id)
                         .addContent(Element("configuration").also { XmlSerializer.serializeInto(server.configuration, it) }))
    }
    unread.forEach { state.addContent(it.clone()) }
    return state
  }

  override fun loadState(state: Element) {
    servers.clear()
    unread.clear()
    unread.addAll(state.getChildren("remote-server").map { it.clone() })
  }

  companion object {
    @JvmStatic
    fun getInstance(): RemoteServersManager = ApplicationManager.getApplication().getService(RemoteServersManager::class.java)
  }
}
