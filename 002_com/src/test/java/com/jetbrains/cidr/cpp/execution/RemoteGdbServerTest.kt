package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.gdbserver.remote.RemoteGdbServerConfigurationType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.Socket
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * A Remote GDB Server configuration uploads the program by SFTP and starts gdbserver over SSH (Debian's sshd on
 * 127.0.0.1 with a key of the test), then gdb here debugs it.
 */
class RemoteGdbServerTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject
  private var sshd: Process? = null

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
    sshd?.destroy()
  }

  private fun sh(vararg command: String) {
    val process = ProcessBuilder(*command).directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.readAllBytes().decodeToString()
    assertEquals(0, process.waitFor(), output)
  }

  private fun startSshd(): Int {
    val port = ServerSocket(0).use { it.localPort }
    sh("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", "host_key")
    sh("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", "client_key")
    Files.writeString(folder.resolve("sshd_config"), """
      Port $port
      ListenAddress 127.0.0.1
      HostKey $folder/host_key
      AuthorizedKeysFile $folder/client_key.pub
      PasswordAuthentication no
      StrictModes no
      UsePAM no
      PidFile $folder/sshd.pid
      Subsystem sftp internal-sftp
      """.trimIndent())
    Files.createDirectories(Path.of("/run/sshd"))
    sshd = ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", "$folder/sshd_config").redirectErrorStream(true)
      .redirectOutput(folder.resolve("sshd.log").toFile()).start()
    val end = System.currentTimeMillis() + 10_000
    while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
      assertTrue(System.currentTimeMillis() < end && sshd!!.isAlive) { Files.readString(folder.resolve("sshd.log")) }
      Thread.sleep(50)
    }
    return port
  }

  @Test
  fun `the program is uploaded over SFTP, gdbserver started over SSH, and gdb here debugs it`() {
    val sshPort = startSshd()
    val gdbPort = ServerSocket(0).use { it.localPort }
    System.setProperty("idea.config.path", config.toString())
    Files.createDirectories(config.resolve("options"))
    Files.writeString(config.resolve("options/sshConfigs.xml"), """<application><component name="SshConfigs"><configs>
      <sshConfig name="here" host="127.0.0.1" port="$sshPort" username="${System.getProperty("user.name")}" keyPath="$folder/client_key"/>
      </configs></component></application>""")
    CustomBuildFixture.write(folder, """<configuration name="remote" type="${RemoteGdbServerConfigurationType.TYPE_ID}" TARGET_NAME="hello"
      CONFIG_NAME="hello" RUN_PATH="hello"><custom-gdb-server version="1" gdb-connect="127.0.0.1:$gdbPort" executable="" warmup-ms="0"
      download-type="ALWAYS" sshConfigName="here" uploadFile="$folder/remote/hello" defaultGdbServerArgs="127.0.0.1:$gdbPort $folder/remote/hello far"/>
      </configuration>""")
    sh("gcc", "-g", "-O0", "-o", "hello", "hello.c")
    project = Main.start(folder)
    run(project, "break hello.c:5")
    val stopped = run(project, "debug ${RemoteGdbServerConfigurationType.TYPE_ID} remote")
    assertTrue(stopped.endsWith("paused in main hello.c:5 (breakpoint hello.c:5)\n")) { stopped + run(project, "console") }
    assertTrue(Files.isExecutable(folder.resolve("remote/hello")))
    assertEquals("argc = 2 (int)\n", run(project, "evaluate argc"))
    run(project, "unbreak hello.c:5")
    assertTrue(run(project, "continue").startsWith("session remote ended"))
    // The console ends the session with the program's exit line once, then the server's end.
    val end = System.currentTimeMillis() + 10_000
    while (!run(project, "console").contains("GDB Server stopped") && System.currentTimeMillis() < end) Thread.sleep(50)
    val console = run(project, "console")
    assertEquals(1, console.split("Process finished with exit code 3").size - 1, console)
    assertTrue(sshd!!.isAlive)
    sshd!!.destroy()
    assertTrue(sshd!!.waitFor(5, TimeUnit.SECONDS))
  }
}
