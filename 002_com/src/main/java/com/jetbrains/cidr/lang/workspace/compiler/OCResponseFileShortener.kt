package com.jetbrains.cidr.lang.workspace.compiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File

/**
 * Shortens a compiler command line by putting its arguments in a response file: the command line then has one
 * argument, "@file". The file goes with the command line and, once copied, with the process that runs it.
 */
open class OCResponseFileShortener {
  /** The same command line with its arguments in a response file of the pool. */
  open fun shorten(commandLine: GeneralCommandLine, environment: CPPEnvironment, tempFilesPool: BaseTempFilesPool): GeneralCommandLine {
    val file = tempFilesPool.createTempFile("compiler-arguments", ".rsp")
    file.writeText(commandLine.parametersList.list.joinToString("\n") { quote(it) }, commandLine.charset)
    val shortened = GeneralCommandLine(commandLine.exePath)
      .withParameters("@" + file.path)
      .withEnvironment(commandLine.environment)
      .withCharset(commandLine.charset)
      .withRedirectErrorStream(commandLine.isRedirectErrorStream)
    commandLine.workingDirectory?.let { shortened.withWorkingDirectory(it) }
    shortened.isPassParentEnvironment = commandLine.isPassParentEnvironment
    shortened.putUserData(RESPONSE_FILE, file)
    return shortened
  }

  /** An argument as a response file holds it: quoted when it has spaces or quotes. */
  protected open fun quote(argument: String): String =
    if (argument.none { it.isWhitespace() || it == '"' || it == '\\' }) argument
    else "\"" + argument.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

  companion object {
    @JvmField
    val DEFAULT: OCResponseFileShortener = OCResponseFileShortener()

    private val RESPONSE_FILE: Key<File> = Key.create("OCResponseFileShortener.responseFile")

    /** Gives the process the response file of its command line. */
    @JvmStatic
    fun copyResponseFileData(commandLine: GeneralCommandLine, processHandler: ProcessHandler) {
      processHandler.putUserData(RESPONSE_FILE, commandLine.getUserData(RESPONSE_FILE))
    }

    @JvmStatic
    fun getResponseFile(processHandler: ProcessHandler?): File? = processHandler?.getUserData(RESPONSE_FILE)

    @JvmStatic
    fun deleteResponseFile(processHandler: ProcessHandler?, tempFilesPool: BaseTempFilesPool) {
      getResponseFile(processHandler)?.let { tempFilesPool.deleteTempFile(it) }
    }

    @JvmStatic
    fun deleteResponseFile(commandLine: GeneralCommandLine?, tempFilesPool: BaseTempFilesPool) {
      commandLine?.getUserData(RESPONSE_FILE)?.let { tempFilesPool.deleteTempFile(it) }
    }
  }
}
