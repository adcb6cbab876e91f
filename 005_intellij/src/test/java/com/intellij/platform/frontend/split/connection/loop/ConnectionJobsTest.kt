package com.intellij.platform.frontend.split.connection.loop

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.LoopbackHost
import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.state.ClientConnectionState
import com.intellij.platform.frontend.split.connection.state.ClientConnectionState.Kind
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.frontend.split.link.ConnectionFlowManager
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.util.LocalUserSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

class ConnectionJobsTest {
  companion object {
    private lateinit var project: HostProject
    private val buffer = ByteArrayOutputStream()
    private val out = PrintStream(buffer, true)

    @JvmStatic
    @BeforeAll
    fun start() {
      project = Main.start(Files.createTempDirectory("project"))
    }
  }

  private val manager get() = ConnectionFlowManager.getInstance() as ConnectionFlowManagerImpl

  private fun args(url: String) = ConnectionFlowArguments("alice", URI(url))

  /** Runs a typed command; returns where its output starts. */
  private fun command(line: String): Int = buffer.size().also { Main.execute(project, line, out) }

  private fun output(from: Int) = buffer.toString().substring(from)

  private fun awaitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out; connections: ${LoopbackHost.connections}; output: $buffer" }
      Thread.sleep(20)
    }
  }

  private fun awaitOutput(from: Int, text: String) = awaitUntil { output(from).contains(text) }

  private fun awaitState(condition: (ClientConnectionState) -> Boolean): ClientConnectionState =
    runBlocking { withTimeout(10_000) { ClientConnectionStateService.getInstance().stateFlow.first(condition) } }

  private fun connectedTo(url: String) = { state: ClientConnectionState ->
    state.kind == Kind.CONNECTED && state.connection!!.connectionData.originalUrl == URI(url)
  }

  @AfterEach
  fun stopConnections() {
    command("disconnect")
    runBlocking { ConnectionFlowService.getInstance().coroutineScope.coroutineContext.job.children.toList().forEach { it.cancelAndJoin() } }
    awaitUntil { LoopbackHost.connections.isEmpty() }
  }

  @Test
  fun `flow choice follows the handlers and the host's build`(): Unit = runBlocking {
    assertEquals("Test link flow", manager.createConnectionFlow(args("link://a")).connectionName)
    assertInstanceOf(DefaultConnectionFlow::class.java, manager.createConnectionFlow(args("local://a")))
    val sameBuild = "local://a?build=" + ApplicationInfo.getInstance().build.asString()
    assertInstanceOf(DefaultConnectionFlow::class.java, manager.createConnectionFlow(args(sameBuild)))
    val otherBuild = manager.createConnectionFlow(args("local://a?build=XX-999.1")) as FrontendDownloadHost
    assertEquals("XX-999.1", otherBuild.requiredBuildNumber.asString())
    val failed = manager.createConnectionFlow(args("unreachable://a")) as FailedConnectionState
    assertEquals(ConnectionCode.CONNECTION_PROBLEM, failed.connectionCode)
    assertEquals("The host's server is unavailable", failed.message)
    assertInstanceOf(UnsupportedUrl::class.java, manager.createConnectionFlow(args("ftp://a")))
  }

  @Test
  fun `connection loop retargets, disconnects and ends link handling on an unsupported url`() {
    command("connect local://loop-a")
    awaitState(connectedTo("local://loop-a"))
    command("connect local://loop-b")
    awaitState(connectedTo("local://loop-b"))
    awaitUntil { LoopbackHost.connections.size == 1 }
    command("disconnect")
    awaitUntil { LoopbackHost.connections.isEmpty() }
    awaitOutput(command("connect ftp://loop"), "link handling terminated")
  }

  @Test
  fun `default flow stores the user name, keeps the connection and reconnects to a changed url`(): Unit = runBlocking {
    val flow = manager.createConnectionFlow(args("local://default-a")) as DefaultConnectionFlow
    val info = MutableStateFlow(ThinClientConnectionInfoProvider(URI("local://default-a")))
    val job = launch(Dispatchers.Default) { flow.connectWithUserName(info, "bob") }
    awaitState(connectedTo("local://default-a"))
    assertEquals("bob", LocalUserSettings.getUserName())
    LoopbackHost.drop(false)
    awaitState { it.kind == Kind.CONNECTING }
    info.value = ThinClientConnectionInfoProvider(URI("local://default-b"))
    awaitState(connectedTo("local://default-b"))
    job.cancelAndJoin()
  }

  @Test
  fun `a connected session writes the fingerprint, opens the project view and follows the host`(@TempDir system: Path) {
    System.setProperty("idea.system.path", system.toString())
    val viewed = LoopbackHost.received.count { it == "viewSolutions" }
    command("connect local://session")
    awaitUntil { LoopbackHost.received.count { it == "viewSolutions" } > viewed }
    val fingerprint = Files.readString(system.resolve("session-fingerprint.json"))
    assertTrue(fingerprint.contains("\"link\":\"local://session\"") && fingerprint.contains("\"hostName\":\"session\""), fingerprint)
    assertTrue(output(command("backend disablePlugin org.sample")).contains("disablePlugin: false"))
    awaitUntil { "pluginDisabled org.sample" in LoopbackHost.received }
    command("drop restart")
    awaitUntil { ConnectionFlowService.getInstance().isLinkExpired() }
  }

  @Test
  fun `failures and cancellation become terminal states`() {
    val closedPort = ServerSocket(0).use { it.localPort }
    command("flow local://closed:$closedPort")
    val unreachable = awaitState { it.kind == Kind.TERMINAL }
    assertEquals(ConnectionCode.CONNECTION_PROBLEM.value, unreachable.code)
    awaitOutput(command("connect local://closed:$closedPort"), "connection failed")

    command("flow local://cancelled")
    awaitState(connectedTo("local://cancelled"))
    runBlocking { ConnectionFlowService.getInstance().coroutineScope.coroutineContext.job.children.toList().forEach { it.cancelAndJoin() } }
    assertEquals(ConnectionCode.USER_CANCELED.value, awaitState { it.kind == Kind.TERMINAL }.code)
  }

  @Test
  fun `a host of another build gets a downloaded client started in its own process`(@TempDir clients: Path) {
    val arguments = clients.resolve("arguments.txt")
    val script = Files.createDirectories(clients.resolve("XX-7.7/bin")).resolve("client")
    Files.writeString(script, "#!/bin/sh\necho \"$@\" > '$arguments'\n")
    script.toFile().setExecutable(true)
    System.setProperty(CodeWithMeClientDownloader.DOWNLOAD_FOLDER_SETTING, clients.toString())

    command("flow local://other-build?build=XX-7.7")
    awaitUntil { Files.exists(arguments) && Files.readString(arguments).isNotBlank() }
    assertEquals("thinClient local://other-build?build=XX-7.7", Files.readString(arguments).trim())

    command("flow local://other-build?build=XX-8.8")
    assertEquals(ConnectionCode.UNEXPECTED_ERROR.value, awaitState { it.kind == Kind.TERMINAL }.code)
  }

  @Test
  fun `the host's account requests are answered through the account service`() {
    val viewed = LoopbackHost.received.count { it == "viewSolutions" }
    command("connect local://account")
    awaitUntil { LoopbackHost.received.count { it == "viewSolutions" } > viewed }
    assertTrue(output(command("backend idToken")).contains("idToken: null"))
    assertTrue(output(command("backend trialLicense IU")).contains("Trial refused"))
    assertTrue(output(command("backend agreement IU privacy x.y")).contains("NumberFormatException"))
  }
}
