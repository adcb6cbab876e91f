// Stand-in for the host platform: app starters, the program's command-line modes.
package com.intellij.host

import com.intellij.idea.Main
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.Disposer
import java.io.File
import java.io.PrintStream
import java.lang.management.ManagementFactory
import kotlin.system.exitProcess

object HostAppStarters {
  /** The appStarter extension of that id (order="first" ones before the others), or null. */
  @JvmStatic
  fun find(id: String): ModernApplicationStarter? {
    val registration = PluginRegistry.getInstance().extensions("com.intellij.appStarter")
      .filter { it.get("id") == id }
      .minByOrNull { if (it.get("order")?.contains("first") == true) 0 else 1 } ?: return null
    return HostApplication.getInstance().newInstance(HostComponentManager.loadClass(registration.get("implementation"))) as ModernApplicationStarter
  }

  /** The program started as `Main NAME ARGS...`: runs that starter with the whole argument list, then ends. */
  @JvmStatic
  fun runAndExit(args: Array<String>) {
    val starter = find(args[0])!!
    HostScopes.block { starter.start(args.toList()) }
    Disposer.dispose(HostApplication.getInstance())
    exitProcess(0)
  }

  /** The typed command `starter NAME ARGS...`: starts the program as `Main NAME ARGS...` with this one's paths, and prints what it prints. */
  @JvmStatic
  fun command(project: HostProject, argument: String, out: PrintStream) {
    val runtime = ManagementFactory.getRuntimeMXBean()
    val command = listOf(File(System.getProperty("java.home"), "bin/java").path) +
                  runtime.inputArguments +
                  listOf("-Didea.config.path=" + PathManager.getConfigPath(), "-Didea.system.path=" + PathManager.getSystemPath(),
                         "-Didea.home.path=" + PathManager.getHomePath(), "-cp", runtime.classPath, Main::class.java.name) +
                  argument.split(" ").filter { it.isNotEmpty() }
    val process = ProcessBuilder(command).redirectErrorStream(true).start()
    process.inputStream.bufferedReader().forEachLine { out.println(it) }
    out.println("starter exited with ${process.waitFor()}")
  }
}
