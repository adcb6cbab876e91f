// Stand-in for the host platform: local:// join links lead to a remote host played by a loopback listener in this program.
package com.intellij.platform.frontend.split.connection

import com.intellij.openapi.util.BuildNumber
import com.intellij.remoteDev.connection.JetBrainsClientDownloadInfo
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Accepts local://NAME[:PORT][?build=BUILD]: connects to the loopback host (or to the loopback PORT when given); the
 * build parameter is the host's build number.
 */
class LocalConnectionHandler : ConnectionHandler {
  override fun isApplicable(url: URI): Boolean = url.scheme == "local"

  override fun createConnector(url: URI): ConnectionHandler.Connector = object : ConnectionHandler.Connector {
    override val jetBrainsClientDownloadInfo: JetBrainsClientDownloadInfo? =
      url.query?.split('&')?.firstOrNull { it.startsWith("build=") }?.let { JetBrainsClientDownloadInfo(BuildNumber(it.removePrefix("build="))) }

    override fun openSocket(): Socket = Socket(InetAddress.getLoopbackAddress(), if (url.port > 0) url.port else LoopbackHost.port)
  }
}

/** The remote host of local:// links: a listener on a loopback port, started on first use, that keeps the clients' connections and the lines they send. */
object LoopbackHost {
  private val server: ServerSocket by lazy {
    ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { thread(isDaemon = true, name = "Loopback host") { accept(it) } }
  }
  val connections: MutableList<Socket> = CopyOnWriteArrayList()
  val received: MutableList<String> = CopyOnWriteArrayList()

  val port: Int
    get() = server.localPort

  private fun accept(server: ServerSocket) {
    while (true) {
      val client = server.accept()
      connections.add(client)
      thread(isDaemon = true, name = "Loopback host client") {
        runCatching { client.getInputStream().bufferedReader().forEachLine { received.add(it) } }
        connections.remove(client)
      }
    }
  }

  /** Closes the clients' connections, after telling them the host will restart if asked to; returns how many were closed. */
  fun drop(announceRestart: Boolean): Int {
    val dropped = connections.toList()
    for (client in dropped) {
      if (announceRestart) runCatching { client.getOutputStream().apply { write("$HOST_WILL_RESTART\n".toByteArray()); flush() } }
      client.close()
    }
    return dropped.size
  }

  const val HOST_WILL_RESTART = "host-will-restart"
}
