package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import java.io.File

/**
 * Puts a program where it runs (here, or uploaded to another machine) and gives the command line that runs it there.
 */
interface Installer {
  @Throws(ExecutionException::class)
  fun install(): GeneralCommandLine

  /** The program's file here, or null when there is none. */
  fun getExecutableFile(): File?
}

/** The installer of a program that runs where it is. */
class TrivialInstaller(private val commandLine: GeneralCommandLine) : Installer {
  override fun install(): GeneralCommandLine = commandLine

  override fun getExecutableFile(): File? = commandLine.exePath?.takeIf { it.isNotEmpty() }?.let(::File)
}
