/*
 * Supports the assembly view: reads the stored Intel-versus-AT&T syntax choice, maps local paths
 * into the compile host's file system, and demangles C++ symbols found in assembly text.
 * demangleNames collects the mangled names, feeds them to c++filt through execAndGetOutput, and
 * pairs each output line with its input name by position.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeService
import com.intellij.cidr.translateCode.MangledNameIterator
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.cpp.execution.build.CLionCompileFileUtil
import com.jetbrains.cidr.cpp.toolchains.MinGW
import com.jetbrains.cidr.system.MappedHost
import com.jetbrains.cidr.toolchains.eel.CidrEelHost
import com.jetbrains.cidr.toolchains.wsl.CidrWSLHost

import java.io.File
import java.io.OutputStreamWriter

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Property key whose stored text is parsed as a Boolean; an absent value makes getOption return
 * null.
 */
private const val USE_INTEL_SYNTAX = "clion.compiler.asm.use.intel.syntax"

/**
 * Returns `true` if Intel syntax is enabled in settings, `false` if AT&T is enabled, `null` if undecided
 */
internal fun getOption(): Boolean? {
  val properties = PropertiesComponent.getInstance()
  return properties.getValue(USE_INTEL_SYNTAX)?.toBoolean()
}

internal fun mapPath(compileDescriptor: CLionCompileFileUtil.FileDescriptor, localPath: String): String {
  // WSL, Eel and mapped hosts translate the path to their own view; any other host gets the local
  // path unchanged.
  return when (val hostMachine = compileDescriptor.environment.hostMachine) {
    is CidrWSLHost -> hostMachine.convertToRemote(localPath)
    is CidrEelHost -> hostMachine.convertToRemote(localPath)
    is MappedHost -> hostMachine.pathMapper.convertToRemote(localPath)
    else -> localPath
  }
}

internal fun demangleNames(project: Project, asmText: String): Map<String, String> {
  val demanglerExecName = "c++filt${if (SystemInfo.isWindows) ".exe" else ""}"
  // Looks for c++filt on PATH first, then on Windows in the bundled MinGW bin folder; if neither
  // is found, nothing is demangled.
  val demangler = PathEnvironmentVariableUtil.findInPath(demanglerExecName, PathEnvironmentVariableUtil.getPathVariableValue(), null)
                  ?: (if (SystemInfo.isWindows) File(MinGW.getBundledPath().toFile(), "bin/c++filt.exe").takeIf { it.exists() } else null)
                  ?: return emptyMap()

  val result = HashMap<String, String>()
  // A LinkedHashSet keeps each name once in first-seen order, which must match the line order
  // c++filt writes back.
  val mangledNames = LinkedHashSet<String>()

  MangledNameIterator(asmText).also {
    while (true) {
      val range = it.nextMangledNameRange ?: break
      mangledNames.add(asmText.substring(range.first, range.last))
    }
  }
  // Nothing to demangle, so no process is started.
  if (mangledNames.isEmpty()) return emptyMap()

  val cmd = GeneralCommandLine(demangler.path)
  execAndGetOutput(project, cmd, mangledNames.joinToString("\n")).lines().let { demangledNames ->
    mangledNames.zip(demangledNames).forEach { result[it.first] = it.second }
  }
  return result
}

private fun execAndGetOutput(project: Project, commandLine: GeneralCommandLine, stdin: String): String {
  val codeServiceScope = CidrTranslateCodeService.getInstance(project).scope
  val processHandler = CapturingProcessHandler(commandLine)
  // Started lazily so stdin is written only once the listener reports that the process has
  // started.
  val writer = codeServiceScope.launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
    OutputStreamWriter(processHandler.processInput, commandLine.charset).use { it.write(stdin) }
  }
  processHandler.addProcessListener(object : ProcessListener {
    override fun startNotified(event: ProcessEvent) {
      writer.start()
    }
  })

  @Suppress("UltraVioletInsufficientValueOfDuration")
  val watchdog = codeServiceScope.launch {
    delay(10000.toDuration(DurationUnit.MILLISECONDS))
    @Suppress("UltraVioletInsufficientValueOfDuration")
    withTimeoutOrNull(3000.toDuration(DurationUnit.MILLISECONDS)) {
      writer.cancelAndJoin()
    }
    processHandler.destroyProcess()
  }

  val output = processHandler.runProcess()

  // Stops a writer or watchdog that is still pending once the process has exited.
  writer.cancel()
  watchdog.cancel()

  return  when {
    // Cancelling a finished job has no effect, so a watchdog that is not cancelled here has
    // already run and killed the process.
    !watchdog.isCancelled -> {
      CidrTranslateCodeService.LOG.debug("Demangler timed out, ignore its output")
      ""
    }
    output.exitCode != 0 -> {
      CidrTranslateCodeService.LOG.debug("Demangler terminated with exit code ${output.exitCode}, stderr: '${output.stderr}', ignore its output")
      ""
    }
    else -> output.stdout
  }
}
