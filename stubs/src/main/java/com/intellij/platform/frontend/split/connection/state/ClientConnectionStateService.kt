// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.state

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.frontend.split.connection.ProtocolConnectionData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.function.Supplier

/** The client's connection state: idle, connecting, connected (with the connection) or terminal (with a code and message). */
data class ClientConnectionState(val kind: Kind, val code: Int? = null, val message: String? = null, val connection: ProtocolConnectionData? = null) {
  enum class Kind { IDLE, CONNECTING, CONNECTED, TERMINAL }

  override fun toString(): String = when (kind) {
    Kind.CONNECTED -> "$kind ${connection!!.connectionData.originalUrl}"
    Kind.TERMINAL -> "$kind $code: $message"
    else -> kind.toString()
  }

  companion object {
    fun terminal(code: Int, message: String): ClientConnectionState = ClientConnectionState(Kind.TERMINAL, code, message)
  }
}

/** Keeps the client's connection state; the headless host shows each change on standard output. */
@Service
class ClientConnectionStateService {
  private val state = MutableStateFlow(ClientConnectionState(ClientConnectionState.Kind.IDLE))

  val stateFlow: StateFlow<ClientConnectionState>
    get() = state

  fun getState(): Supplier<ClientConnectionState> = Supplier { state.value }

  /** A connection is being made. */
  fun start() = set(ClientConnectionState(ClientConnectionState.Kind.CONNECTING))

  fun connected(connection: ProtocolConnectionData) = set(ClientConnectionState(ClientConnectionState.Kind.CONNECTED, connection = connection))

  private fun set(newState: ClientConnectionState) {
    state.value = newState
    println("connection state: $newState")
  }

  companion object {
    @JvmStatic
    fun getInstance(): ClientConnectionStateService = service()

    @JvmStatic
    fun setTerminalState(code: Int, message: String) = getInstance().set(ClientConnectionState.terminal(code, message))

    @JvmStatic
    fun setState(state: ClientConnectionState) = getInstance().set(state)
  }
}
