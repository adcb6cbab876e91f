package com.intellij.clion.embedded.iar

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolver
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path

/**
 * IAR compilers (none can be had here): the registered resolver tells them by name, and what a compiler's
 * probe prints is read into its header folders, type sizes, features, implicit includes and language switches.
 */
class IarCompilerTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  @Test
  fun `IAR compilers are resolved by name and their probe output is read`() {
    project = Main.start(folder)
    val kinds = listOf("/opt/iar/bin/iccarm", "C:\\IAR\\bin\\ICC430.exe", "/usr/bin/gcc").map { path ->
      OCCompilerResolver.EP_NAME.extensionList.firstNotNullOfOrNull { it.resolveOrNull(project, Path.of(path), CidrToolEnvironment()) }
    }
    assertEquals(listOf(IarCompilerKind, IarEmbeddedCPPCompilerKind, null), kinds)

    val probe = Path.of("/tmp/probe/testpath1.c")
    val stderr = "\"/tmp/probe/testpath1.c\",1  Fatal error[Pe1696]: cannot open source file \"a-file-never-existed.nowhere\"\n" +
                 "            searched: \"/tmp/probe/\"\n            searched: \"/opt/iar/arm/inc/c/\"\n"
    val paths = IarCompiler.parseIncludeListFromStderr(probe, stderr)
    assertEquals(listOf(HeadersSearchPath("/opt/iar/arm/inc/c/", false, HeadersSearchPath.Kind.SYSTEM)), paths)

    val features = IarCompiler.collectFeatures("#define __INT_SIZE__ 4\n#define __cplusplus 201703L\n#define __LONG_LONG_SIZE__ 8\n")
    assertEquals(4.toShort(), (features as Map<*, *>)[OCCompilerFeatures.TypeSize.INT])
    assertEquals(8.toShort(), (features as Map<*, *>)[OCCompilerFeatures.TypeSize.LONG_LONG])
    assertEquals(201703L, features[OCCompilerFeatures.Feature.CPP_STANDARD])
    assertEquals(true, features[OCCompilerFeatures.Feature.HAS_HAS_INCLUDE_NEXT])

    val warnings = ArrayList<String>()
    val commandLine = GeneralCommandLine("iccarm", "--preinclude", "cfg.h", "--preinclude=missing.h", "main.c")
    val includes = IarCompiler.collectImplicitIncludes(commandLine, paths, { it.path == "/opt/iar/arm/inc/c/cfg.h" }, warnings)
    assertEquals(listOf(File("/opt/iar/arm/inc/c/cfg.h")), includes)
    assertEquals(1, warnings.size)

    assertEquals(listOf("--cpu", "Cortex-M4", "-DX=1", "-e"),
                 IarCompilerKind.skipLanguageNotRelatedSwitches(listOf("--cpu", "Cortex-M4", "-o", "out.o", "--silent", "-DX=1",
                                                                         "--diag_suppress", "Pa050", "-e")))
  }
}
