package com.jetbrains.cidr.lang.workspace.compiler.resolver

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.nio.file.Path

/** Tells the kind of a compiler from its executable; null: not one this resolver knows. */
interface OCCompilerResolver {
  fun resolveOrNull(project: Project, compilerExecutable: Path, environment: CidrToolEnvironment): OCCompilerKind?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<OCCompilerResolver> = ExtensionPointName.create("cidr.lang.compilerResolver")
  }
}
