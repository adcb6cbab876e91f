// Stand-in for the host platform: the typed commands that hand join links to the connection-flow manager.
package com.intellij.platform.frontend.split.link

import com.intellij.host.HostApplication
import com.intellij.host.HostProject
import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.LoopbackHost
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.jetbrains.rd.ide.model.GetGlobalAccessTokenParams
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.GetOrgAccessTokenParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.PrintStream
import java.net.URI

object ConnectionCommands {
  private var loop: LinkConnectionLoop? = null
  private var loopJob: Job? = null

  private val userName: String
    get() = System.getProperty("user.name")

  /** `connect URL`: hands the link to the connection loop, made on first use and run in the application's scope. */
  @JvmStatic
  @Synchronized
  fun connect(project: HostProject, argument: String, out: PrintStream) {
    val current = loop ?: ConnectionFlowManager.getInstance().createConnectionLoop(userName, Handling(out)).also {
      loop = it
      loopJob = HostApplication.getInstance().getCoroutineScope().launch { it.runConnectionTrackerLoop(this) }
    }
    runBlocking { current.newConnection(URI(argument)) }
    out.println("connecting to $argument")
  }

  /** `flow URL`: lets the connection-flow manager choose the flow for the link and start it. */
  @JvmStatic
  fun flow(project: HostProject, argument: String, out: PrintStream) {
    runBlocking { ConnectionFlowManager.getInstance().connect(ConnectionFlowArguments(userName, URI(argument))) }
    out.println("flow started for $argument")
  }

  /** `disconnect`: asks the connection loop to drop its connection. */
  @JvmStatic
  @Synchronized
  fun disconnect(project: HostProject, argument: String, out: PrintStream) {
    val current = loop ?: return out.println("no connection loop")
    current.requestDisconnect(false)
    out.println("disconnect requested")
  }

  /** `drop [restart]`: the loopback host closes its connections, first announcing a restart when asked to. */
  @JvmStatic
  fun drop(project: HostProject, argument: String, out: PrintStream) {
    out.println("dropped ${LoopbackHost.drop(argument == "restart")} connection(s)")
  }

  /**
   * `backend CALL ARGS`: the host's request over the live connection, answered by the client: idToken;
   * globalAccessToken AUDIENCE [force]; orgAccessToken AUDIENCE WORKSPACE [force]; licenses PRODUCT;
   * trialLicense PRODUCT [CONSENT...]; agreement PRODUCT DOCUMENT VERSION; login AUTO|MANUAL [PROVIDER]; disablePlugin ID.
   */
  @JvmStatic
  fun backend(project: HostProject, argument: String, out: PrintStream) {
    val connection = ClientConnectionStateService.getInstance().getState().get().connection ?: return out.println("not connected")
    val args = argument.split(' ').filter { it.isNotEmpty() }
    val params: Any = when (args.firstOrNull()) {
      "idToken" -> Unit
      "globalAccessToken" -> GetGlobalAccessTokenParams(args[1], args.getOrNull(2) == "force")
      "orgAccessToken" -> GetOrgAccessTokenParams(args[1], args[2], args.getOrNull(3) == "force")
      "licenses" -> GetLicensesParams(args[1])
      "trialLicense" -> IssueTrialLicenseParams(args[1], args.drop(2))
      "agreement" -> RecordAgreementAcceptanceParams(args[1], args[2], args[3])
      "login" -> LoginParams(LoginModeModel.valueOf(args[1].uppercase()), args.getOrNull(2))
      "disablePlugin" -> args[1]
      else -> return out.println("unknown call: $argument")
    }
    out.println("${args[0]}: ${runBlocking { connection.protocol.call<Any, Any?>(args[0], params) }}")
  }

  /** The host's side of link handling: a failure becomes the terminal state, and termination forgets the loop. */
  private class Handling(private val out: PrintStream) : LinkConnectionHandling {
    override fun terminate() {
      synchronized(ConnectionCommands) {
        loop?.requestDisconnect(true)
        loopJob?.cancel()
        loop = null
      }
      out.println("link handling terminated")
    }

    override fun handleConnectionFailure(throwable: Throwable, isInitialConnection: Boolean) {
      ClientConnectionStateService.setTerminalState(ConnectionCode.CONNECTION_PROBLEM.value, throwable.message ?: throwable.toString())
      out.println("connection failed${if (isInitialConnection) " before connecting" else ""}: ${throwable.message}")
    }
  }
}
