/*
 * Connects the path-only compiler lookup to the resolver interface, ignoring the project and tool
 * environment, so the result depends only on the executable's file name.
 */
package com.intellij.clion.embedded

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolver
import java.nio.file.Path

class EmbeddedCompilerResolver : OCCompilerResolver {
  override fun resolveOrNull(
    project: Project,
    compilerExecutable: Path,
    environment: CidrToolEnvironment,
  ): OCCompilerKind? = resolveOrNull(compilerExecutable)
}
