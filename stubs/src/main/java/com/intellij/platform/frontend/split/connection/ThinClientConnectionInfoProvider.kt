// Stand-in for the host platform.
@file:JvmName("ThinClientConnectionInfo")
package com.intellij.platform.frontend.split.connection

import com.intellij.openapi.Disposable
import com.intellij.platform.frontend.split.connection.exception.UnableToConnectException
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import java.io.IOException
import java.net.Socket
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/** Where to connect: a join link. */
class ThinClientConnectionInfoProvider(val url: URI) {
  /**
   * Connects through the first connection handler that accepts the link; throws UnableToConnectException when none
   * does or the host cannot be reached. The connection ends at the latest when the calling coroutine does.
   */
  suspend fun connect(): ConnectionOperation {
    val handler = ConnectionHandler.EP.extensionList.firstOrNull { it.isApplicable(url) }
                  ?: throw UnableToConnectException("No connection handler for $url")
    val socket = try {
      handler.createConnector(url).openSocket()
    }
    catch (e: IOException) {
      throw UnableToConnectException("Cannot connect to $url: ${e.message}")
    }
    return ConnectionOperation(url, socket).also { operation -> currentCoroutineContext().job.invokeOnCompletion { operation.dispose() } }
  }
}

/** Join links are the same when they differ at most in their fragment. */
fun isJoinLinkTheSame(first: URI, second: URI): Boolean =
  URI(first.scheme, first.schemeSpecificPart, null) == URI(second.scheme, second.schemeSpecificPart, null)

/** A connection being kept: it ends when the host closes it or on dispose, and then completes [onDispose]. */
class ConnectionOperation internal constructor(url: URI, private val socket: Socket) : Disposable {
  private val lifetime = LifetimeDefinition()
  val onDispose: CompletableDeferred<Unit> = CompletableDeferred()
  val data: ProtocolConnectionData = ProtocolConnectionData(ConnectionData(url), SocketProtocol(url.toString(), socket, lifetime), lifetime)

  init {
    ConnectionFlowService.getInstance().isInitialConnection = false
    ClientConnectionStateService.getInstance().connected(data)
    thread(isDaemon = true, name = "Connection to $url") {
      runCatching {
        socket.getInputStream().bufferedReader().forEachLine {
          if (it == LoopbackHost.HOST_WILL_RESTART) ConnectionFlowService.getInstance().hostWillRestart.tryEmit(Unit)
        }
      }
      dispose()
    }
  }

  override fun dispose() {
    runCatching { socket.close() }
    lifetime.terminate()
    onDispose.complete(Unit)
  }
}

/** The protocol over one socket: calls are answered in this process by the handlers set for them; messages go out as lines. */
private class SocketProtocol(override val name: String, private val socket: Socket, override val lifetime: Lifetime) : IProtocol {
  private val handlers = ConcurrentHashMap<String, suspend (Lifetime, Any?) -> Any?>()

  @Suppress("UNCHECKED_CAST")
  override fun <P, R> set(call: String, handler: suspend (Lifetime, P) -> R) {
    handlers[call] = handler as suspend (Lifetime, Any?) -> Any?
  }

  @Suppress("UNCHECKED_CAST")
  override suspend fun <P, R> call(call: String, params: P): R {
    if (!lifetime.isAlive) throw IOException("Connection $name has ended")
    val handler = handlers[call] ?: throw IllegalStateException("Nothing answers $call on $name")
    return handler(lifetime, params) as R
  }

  /** Messages on an ended or broken connection are lost. */
  override fun send(message: String) {
    synchronized(socket) {
      try {
        socket.getOutputStream().apply { write("$message\n".toByteArray()); flush() }
      }
      catch (_: IOException) {
      }
    }
  }
}
