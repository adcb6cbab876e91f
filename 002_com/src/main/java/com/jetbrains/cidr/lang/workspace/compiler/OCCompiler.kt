package com.jetbrains.cidr.lang.workspace.compiler

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import java.io.File

/** A compiler asked, for a language and its switches, what it predefines and where it searches for headers. */
interface OCCompiler {
  @Throws(ExecutionException::class)
  fun collectInfo(languageKind: OCLanguageKind, switches: CidrCompilerSwitches): CompilerInfo
}

/** A compiler that drops the switches that don't change how the code reads. */
interface OCOptionsFilteringCapable {
  fun filterOptions(switches: CidrCompilerSwitches, skipOptions: Set<String>): CidrCompilerSwitches

  fun createOptionsFilter(skipOptions: Set<String>): OCOptionsFilter
}

/** Keeps the compiler options that matter to the code's meaning. */
fun interface OCOptionsFilter {
  fun accept(option: String): Boolean
}

/** What a compiler told of itself: its predefined macros (`#define` lines), features, header search paths and warnings. */
class CompilerInfo(
  val switches: CidrCompilerSwitches,
  val defines: List<String>,
  val features: Map<OCCompilerFeatures.Type<*>, Any>,
  val headersSearchPaths: List<HeadersSearchPath>,
  val implicitIncludes: List<File>,
  val implicitFrameworks: List<File>,
  val moduleMaps: List<File>,
  val warnings: List<String>,
)
