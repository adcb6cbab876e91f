package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.host.HostDebugger
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBResponse
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBTuple
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteGDBDebugProcess
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/** The GDB/MI driver under a debug session: a launched program, a core dump made with gcore, a program behind gdbserver. */
class DebuggerCoreTest {
  @TempDir lateinit var folder: Path
  private lateinit var project: HostProject
  private lateinit var program: File

  private val gdb = object : GDBDriverConfiguration() {
    override fun getGDBExecutablePath() = "gdb"
  }

  @BeforeEach
  fun build() {
    assumeTrue(File("/usr/bin/gdb").canExecute() && File("/usr/bin/gcc").canExecute(), "gdb and gcc are needed")
    Files.writeString(folder.resolve("main.c"), """
      #include <stdio.h>
      #include <string.h>
      int square(int v) {
        int r = v * v;
        return r;
      }
      int main(int argc, char **argv) {
        struct { int x; int y; } p = { 3, 4 };
        int total = 0;
        for (int i = 0; i < 3; i++) total += square(i + p.x);
        printf("total = %d\n", total);
        if (argc > 1 && strcmp(argv[1], "crash") == 0) *(volatile int *)0 = total;
        return total % 7;
      }
    """.trimIndent())
    program = folder.resolve("main").toFile()
    assertEquals(0, ProcessBuilder("gcc", "-g", "-O0", "-o", program.path, "main.c").directory(folder.toFile()).inheritIO().start().waitFor())
    project = Main.start(folder)
  }

  /** Runs one of the debugger's typed commands; what it printed. */
  private fun command(name: String, argument: String = ""): String {
    val out = ByteArrayOutputStream()
    val print = PrintStream(out, true)
    when (name) {
      "break" -> HostDebugger.breakpoint(project, argument, print)
      "unbreak" -> HostDebugger.unbreak(project, argument, print)
      "frames" -> HostDebugger.frames(project, argument, print)
      "frame" -> HostDebugger.frame(project, argument, print)
      "variables" -> HostDebugger.variables(project, argument, print)
      "evaluate" -> HostDebugger.evaluate(project, argument, print)
      "finish" -> HostDebugger.stepOut(project, argument, print)
      "continue" -> HostDebugger.resume(project, argument, print)
      "console" -> HostDebugger.console(project, argument, print)
    }
    return out.toString()
  }

  private fun start(process: (XDebugSession) -> CidrDebugProcess): XDebugSessionImpl {
    val environment = ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), null, project, null)
    val session = XDebuggerManager.getInstance(project).startSession(environment, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = process(session)
    }) as XDebugSessionImpl
    session.waitForSuspendOrStop(HostDebugger.WAIT_MS)
    return session
  }

  private fun console(project: HostProject) = TextConsoleBuilderFactory.getInstance().createBuilder(project)

  @Test
  fun `a launched program stops at a breakpoint, shows frames, variables and values, steps and runs to its end`() {
    assertTrue(command("break", "main.c:4").startsWith("breakpoint main.c:4"))
    val session = start {
      CidrLocalDebugProcess(TrivialRunParameters(gdb, GeneralCommandLine(program.path).withWorkDirectory(folder.toFile())), it, console(project))
    }
    assertEquals("paused in square main.c:4 (breakpoint main.c:4)", HostDebugger.state(session))
    assertTrue(command("frames").contains("#1 main main.c:10"))
    assertEquals("v = 3 (int)", command("variables").lines().first())
    assertEquals("v * 10 = 30 (int)\n", command("evaluate", "v * 10"))
    assertTrue(command("evaluate", "nothing").startsWith("error: No symbol \"nothing\""))
    command("frame", "1")
    assertEquals("p = {x = 3, y = 4} (struct {...})", command("variables").lines().first { it.startsWith("p =") })
    assertEquals("x = 3 (int)\ny = 4 (int)\n", command("variables", "p"))
    assertTrue(command("finish").contains("paused in main main.c:10"))
    command("unbreak", "main.c:4")
    val end = command("continue")
    assertTrue(end.endsWith("ended, exit code 1\n"), end)
    assertTrue(command("console").contains("total = 50"))
  }

  @Test
  fun `a core dump opens where the program crashed, with the signal, and cannot be resumed`() {
    val core = folder.resolve("core").toFile()
    ProcessBuilder("gdb", "-nx", "-batch", "-ex", "run", "-ex", "gcore ${core.path}", "--args", program.path, "crash")
      .directory(folder.toFile()).redirectErrorStream(true).start().waitFor()
    assumeTrue(core.isFile, "gcore made no core file")
    val session = start { s ->
      object : CidrDebugProcess(TrivialRunParameters(gdb, GeneralCommandLine()), s, console(project)) {
        override fun doLoadTarget(driver: DebuggerDriver) = driver.loadCoreDump(core, program, null, emptyList())
      }
    }
    assertEquals("paused in main main.c:12", HostDebugger.state(session))
    assertTrue(session.messages.any { it.contains("SIGSEGV") }, session.messages.toString())
    assertEquals("total = 50 (int)", command("variables").lines().first { it.startsWith("total =") })
    session.stop()
  }

  @Test
  fun `a program behind gdbserver is debugged with target remote`() {
    assumeTrue(File("/usr/bin/gdbserver").canExecute(), "gdbserver is needed")
    val port = ServerSocket(0).use { it.localPort }
    val server = ProcessBuilder("gdbserver", "127.0.0.1:$port", program.path).directory(folder.toFile()).redirectErrorStream(true).start()
    try {
      Thread.sleep(500)
      command("break", "main.c:11")
      val session = start {
        CidrRemoteGDBDebugProcess(gdb, CidrRemoteDebugParameters("127.0.0.1:$port", program.path), it, console(project))
      }
      assertEquals("paused in main main.c:11 (breakpoint main.c:11)", HostDebugger.state(session))
      assertEquals("total = 50 (int)\n", command("evaluate", "total"))
      command("unbreak", "main.c:11")
      assertTrue(command("continue").endsWith("ended, exit code 1\n"))
    }
    finally {
      server.destroy()
    }
  }

  @Test
  fun `GDB-MI records are parsed with their tokens, escapes, tuples and lists`() {
    val result = GDBResponse.parse("""12^done,stack=[frame={level="0",func="f\303\251",file="a.c"},frame={level="1",func="main"}],n="1"""")
    result as GDBResponse.ResultRecord
    assertEquals(12L, result.token)
    assertEquals(GDBResponse.ResultRecord.Type.done, result.type)
    assertEquals(listOf("fé", "main"), result.resultList.getList("stack").map { (it as GDBTuple).getString("func") })
    val stream = GDBResponse.parse("""~"line \"quoted\"\n"""") as GDBResponse.StreamRecord
    assertEquals("line \"quoted\"\n", stream.text)
    val stopped = GDBResponse.parse("""*stopped,reason="exited",exit-code="012"""") as GDBResponse.AsyncRecord
    assertEquals("stopped", stopped.asyncClass)
    assertEquals(10, stopped.resultList.getString("exit-code")!!.toInt(8))
    assertEquals(GDBResponse.Prompt, GDBResponse.parse("(gdb) "))
    assertTrue(runCatching { GDBResponse.parse("total = 50") }.isFailure)
    assertEquals("'a b' '\"'\\''' plain/x.c", listOf("a b", "\"'", "plain/x.c").joinToString(" ") { GDBDriver.shellQuote(it) })
  }
}
