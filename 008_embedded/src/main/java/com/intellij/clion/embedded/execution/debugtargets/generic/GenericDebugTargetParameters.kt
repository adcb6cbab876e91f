/*
 * Holds the settings for a generic GDB debug target: console and gdbserver switches, the remote
 * connection string and script, and reset and download options. Persistence runs through one
 * serializer shared by all instances, which maps named XML sections to property accessors.
 * writeExternal and readExternal both go through that serializer, so a field missing from its
 * table is neither saved nor restored. The companion also turns any base debug target into a
 * generic one by copying its settings field by field.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer.Companion.field
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetRemoteCommand
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebuggerXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.EntityXmliser
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ExportableToGenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import org.jdom.Element

open class GenericDebugTargetParameters() : DebugTargetParametersBase() {
  override val groupName: String
    get() = EmbeddedBundle.message("generic")

  override val consoleType: DebugTargetParameters.Console
    get() = DebugTargetParameters.Console.UNDETERMINED
  override val fusDebugTargetType: DebugTargetType
    get() = DebugTargetType.Generic

  override var isConsoleEnabled = true
  override var isGdbServerEnabled = true
  override var consolePort = 4444
  override var gdbRemoteString = ""
  /**
   * Kotlin reads the first dollar sign as a literal, so the middle line becomes the
   * DebugTargetRemoteCommand name wrapped in dollar signs. The backslash-n pairs stay as literal
   * text for GDB's echo to expand. trimIndent drops the shared indentation and the blank first and
   * last lines.
   */
  override var gdbCustomConnectionScript = """
    echo Connecting to target...\n
    $${DebugTargetRemoteCommand().name}$
    echo Connected to target!\n
  """.trimIndent()

  override var gdbServerParameters = ""

  override var isLiveWatchesEnabled = false

  /**
   * jDomClone receives a fresh default instance, so the copy is built from a new object rather
   * than from this one.
   */
  override fun clone(name: String, newUniqueID: String): GenericDebugTargetParameters {
    return jDomClone(GenericDebugTargetParameters(), newUniqueID, name)
  }

  /**
   * The editor receives this instance, which is the object it edits.
   */
  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase {
    return GenericDebugTargetEditor(parent, this, newItem)
  }

  /**
   * Writes the fields into a new generic-debug-target child and appends it to the parent. The
   * child is returned so callers can add more to it.
   */
  override fun writeExternal(parentElement: Element): Element {
    val element = Element("generic-debug-target")
    serializer.serialize(this, element)
    parentElement.addContent(element)
    return element
  }

  /**
   * Fills this existing instance from the element. The element passed in must be the one
   * writeExternal created, not its parent.
   */
  override fun readExternal(element: Element) {
    serializer.deserialize(element, this)
  }

  /**
   * Only the Run and Debug executor ids get a tooltip, which names both the run configuration and
   * this target. Any other executor gets null.
   */
  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? {
    return when (executor.id) {
      "Run" -> EmbeddedBundle.message("run.tooltip.generic", configuration.name, name)
      "Debug" -> EmbeddedBundle.message("debug.tooltip.generic", configuration.name, name)
      else -> null
    }
  }

  companion object {
    /**
     * Each map key names an XML section, and its array lists the fields stored there. The empty
     * key holds the name and uniqueID apart from the named sections. For the debugger section,
     * null is passed where the gdbserver section passes an environment-file accessor, so no
     * debugger environment file is stored. The console section pairs the enabled flag with false
     * and the port with -1. The property defaults above are true and 4444.
     */
    private val serializer = EntityXmliser<GenericDebugTargetParameters>(
      mapOf(
        "" to arrayOf(
          field("name", DebugTargetParametersBase::name),
          field("uniqueID", DebugTargetParametersBase::uniqueID)),
        // working directory, environment file, environment variables, pass parent environment
        "debugger" to CustomXmlizer.utilityParameters(
          DebugTargetParametersBase::debuggerWorkingDir, null, DebugTargetParametersBase::debuggerEnvVars,
          DebugTargetParametersBase::isDebuggerEnvPassParent,
          DebuggerXmlizer(DebugTargetParametersBase::debuggerData)),
        "gdbserver" to CustomXmlizer.utilityParameters(
          GenericDebugTargetParameters::gdbServerWorkingDirectory, GenericDebugTargetParameters::gdbServerEnvironmentFile,
          GenericDebugTargetParameters::gdbServerEnvVariables,
          GenericDebugTargetParameters::isGdbServerEnvPassParent,
          field("exe", GenericDebugTargetParameters::gdbServerExecutable),
          field("args", GenericDebugTargetParameters::gdbServerParameters, ""),
          field("enabled", GenericDebugTargetParameters::isGdbServerEnabled, true),
          field("live-watches-enabled", GenericDebugTargetParameters::isLiveWatchesEnabled, false)
        ),
        "console" to arrayOf(
          field("enabled", GenericDebugTargetParameters::isConsoleEnabled, false),
          field("port", GenericDebugTargetParameters::consolePort, -1)
        ),
        "target" to arrayOf(
          field("download-type", DebugTargetParametersBase::downloadType, DownloadType.ALWAYS),
          field("reset-command", DebugTargetParametersBase::resetCommand, "monitor reset"),
          field("reset-before", DebugTargetParametersBase::isResetBeforeLoad, true),
          field("reset-after", DebugTargetParametersBase::isResetAfterLoad, true)
        ),
        "connection" to arrayOf(
          field("extended-remote", DebugTargetParametersBase::gdbConnectionExtendedMode, true),
          field("use-custom-script", DebugTargetParametersBase::gdbUseConnectionCustomScript, false),
          field("remote-string", GenericDebugTargetParameters::gdbRemoteString, ""),
          field("custom-script", DebugTargetParametersBase::gdbCustomConnectionScript),
          field("warmup-ms", DebugTargetParametersBase::warmUpMs, 0)
        ))
    )

    /**
     * An extension on the base type, so a target of any other type can be exported as a generic
     * one. uniqueID is never assigned, so the result keeps the ID its own constructor gives it.
     */
    fun DebugTargetParametersBase.cloneToGeneric() = GenericDebugTargetParameters().also {
      it.name = name
      // copyDebuggerData is used instead of passing the reference, so the source's debugger data
      // is not handed over as is.
      it.debuggerData = ExportableToGenericDebugTarget.copyDebuggerData(debuggerData)
      it.debuggerWorkingDir = debuggerWorkingDir
      // toMap builds a new map. Later edits to either target's variables then do not reach the
      // other.
      it.debuggerEnvVars = debuggerEnvVars.toMap()
      it.isDebuggerEnvPassParent = isDebuggerEnvPassParent
      it.isGdbServerEnabled = isGdbServerEnabled
      it.gdbServerExecutable = gdbServerExecutable
      it.gdbServerWorkingDirectory = gdbServerWorkingDirectory
      // This is copied the same way as the debugger variables, for the same reason.
      it.gdbServerEnvVariables = gdbServerEnvVariables.toMap()
      it.gdbServerEnvironmentFile = gdbServerEnvironmentFile
      it.isGdbServerEnvPassParent = isGdbServerEnvPassParent
      it.gdbServerParameters = gdbServerParameters
      it.isConsoleEnabled = isConsoleEnabled
      it.consolePort = consolePort
      it.downloadType = downloadType
      it.resetCommand = resetCommand
      it.isResetBeforeLoad = isResetBeforeLoad
      it.isResetAfterLoad = isResetAfterLoad
      it.gdbRemoteString = gdbRemoteString
      it.gdbConnectionExtendedMode = gdbConnectionExtendedMode
      it.gdbCustomConnectionScript = gdbCustomConnectionScript
      it.gdbUseConnectionCustomScript = gdbUseConnectionCustomScript
      it.warmUpMs = warmUpMs
      it.isLiveWatchesEnabled = isLiveWatchesEnabled
    }
  }
}
