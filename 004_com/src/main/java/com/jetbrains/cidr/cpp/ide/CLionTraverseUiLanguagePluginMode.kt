/*
 * Relaunches the current JVM as a child process for one language plugin kind and waits for it to
 * finish. The child gets its own config and system directories and the enable flag. The command
 * line comes from the process handle, or is rebuilt from the runtime MXBean. Output goes to temp
 * files that are deleted afterwards.
 */
package com.jetbrains.cidr.cpp.ide

import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.openapi.application.PathManager
import com.intellij.util.io.awaitExit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.management.ManagementFactory
import java.nio.file.Files

object CLionTraverseUiLanguagePluginMode {
  private val DEFAULT_LANGUAGE_PLUGIN_KIND = CLionLanguagePluginKind.Radler
  private val ENABLE_PROPERTY = "${CLionTraverseUiLanguagePluginMode::class.java.`package`.name}.enable"
  /**
   * Read once when the object is initialized; a missing property gives false, so only a child
   * started by run sees true.
   */
  val isEnabled: Boolean = System.getProperty(ENABLE_PROPERTY).toBoolean()

  suspend fun run(languagePluginKind: CLionLanguagePluginKind, args: List<String>) {
    // args must not be empty, since first() throws otherwise; its value also names the temp files.
    println("Running ${args.first()} with $languagePluginKind language plugin")

    val (stdout, stderr) = withContext(Dispatchers.IO) {
      Files.createTempFile("stdout-${args.first()}-${languagePluginKind.suppressedSetId}", ".txt").toFile() to
        Files.createTempFile("stderr-${args.first()}-${languagePluginKind.suppressedSetId}", ".txt").toFile()
    }

    try {
      val commandline =
        listOf(ProcessHandle.current().info().command().orElseThrow()) +
        ProcessHandle.current().info().arguments().orElseGet {
          // Rebuild the JVM command line when the process arguments are unavailable
          ManagementFactory
            .getRuntimeMXBean()
            .inputArguments
            .toTypedArray() +
          arrayOf("-classpath", ManagementFactory.getRuntimeMXBean().classPath) +
          System.getProperty("sun.java.command").split(" ").first() +
          args
        }

      val patchedCommand = commandline
        .toMutableList()
        .apply {
          val variables = mapOf(
            ENABLE_PROPERTY to true,
            "idea.config.path" to "${PathManager.getConfigPath()}_${languagePluginKind.suppressedSetId}",
            "idea.system.path" to "${PathManager.getSystemPath()}_${languagePluginKind.suppressedSetId}",
          )

          variables.forEach { (name, value) ->
            val key = "-D$name="

            // Removing any existing definition of the same key stops the child from inheriting the
            // parent's value.
            removeIf { it.startsWith(key) }

            // Inserts before the last args.size + 1 entries: with seven entries and two args the
            // index is 4, just ahead of the main entry.
            add(size - args.size - 1, "$key$value")
          }

          if (languagePluginKind != DEFAULT_LANGUAGE_PLUGIN_KIND) {
            this[size - 2] = this[size - 2] + "-${languagePluginKind.suppressedSetId}"
          }
        }

      val exitCode = withContext(Dispatchers.IO) {
        ProcessBuilder(patchedCommand)
          .directory(File(PathManager.getHomePath()))
          .redirectOutput(stdout)
          .redirectError(stderr)
          .start()
          .awaitExit()
      }
      // A non-zero exit is reported with the child's stderr text, and the finally block still
      // deletes both files.
      if (exitCode != 0) {
        throw RuntimeException(stderr.readText())
      }
    }
    finally {
      stdout.delete()
      stderr.delete()
    }
  }
}
