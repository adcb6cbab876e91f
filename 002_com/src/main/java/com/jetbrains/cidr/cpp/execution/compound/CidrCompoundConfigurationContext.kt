package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTarget
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File
import java.nio.file.Path

/**
 * A kind of build targets a compound run configuration can build and run (the targets of one build system): which
 * targets it has, and how a target's program runs.
 */
interface CidrCompoundConfigurationContext {
  val id: String

  /** The helper of the context's targets in the project; null when the project has none of them. */
  fun getHelper(project: Project): CidrBuildConfigurationHelper<*, *>?

  /** Whether the target is one of this context. */
  fun isCompatible(target: CidrBuildTarget<*>?): Boolean

  fun canRunOn(target: ExecutionTarget): Boolean = true

  /** The names of the build configurations (profiles) the target can be built in. */
  fun getBuildProfiles(helper: CidrBuildConfigurationHelper<*, *>, target: CidrBuildTarget<*>?): List<String> =
    target?.getBuildConfigurations()?.map { it.name }.orEmpty()

  fun getResolveConfiguration(configuration: CidrCompoundRunConfiguration, target: ExecutionTarget): OCResolveConfiguration? = null

  fun getProjectBaseDir(project: Project, launcher: CLionLauncher): File? = project.basePath?.let(::File)

  /** The program the launcher's configuration runs, and its environment; null parts when they cannot be told. */
  @Throws(ExecutionException::class)
  fun getRunFileAndEnvironment(launcher: CLionLauncher): Pair<File?, CPPEnvironment?>

  @Throws(ExecutionException::class)
  fun getDefaultWorkingDir(launcher: CLionLauncher, runPath: Path): String? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrCompoundConfigurationContext> = ExtensionPointName.create("cidr.compoundConfigurationContext")
  }
}

/** The registered context of the target; null for none. */
fun getContext(target: CidrBuildTarget<*>?): CidrCompoundConfigurationContext? =
  if (target == null) null else CidrCompoundConfigurationContext.EP_NAME.extensionList.firstOrNull { it.isCompatible(target) }
