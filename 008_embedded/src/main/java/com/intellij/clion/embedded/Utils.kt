/*
 * Maps IAR compiler executable names to compiler kinds, and turns a nullable string property into
 * a non-null delegate.
 */
package com.intellij.clion.embedded

import com.intellij.clion.embedded.iar.IarCompilerKind
import com.intellij.clion.embedded.iar.IarEmbeddedCPPCompilerKind
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.nio.file.Path
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Keys are lowercase base names without extension, and several target families share each of the
 * two IAR kinds.
 */
private val byFileName = mapOf(
  "iccarm" to IarCompilerKind,
  "iccavr" to IarEmbeddedCPPCompilerKind,
  "iccavr_tiny" to IarEmbeddedCPPCompilerKind,
  "icc8051" to IarEmbeddedCPPCompilerKind,
  "iccrx" to IarCompilerKind,
  "iccrh850" to IarCompilerKind,
  "iccrl78" to IarCompilerKind,
  "iccriscv" to IarCompilerKind,
  "icc430" to IarEmbeddedCPPCompilerKind,
  "icc850" to IarCompilerKind,
  "iccstm8" to IarEmbeddedCPPCompilerKind,
)

fun resolveOrNull(compilerExecutable: Path): OCCompilerKind? {
  // Backslashes are normalized to '/' before the last segment is taken, so Windows-style paths
  // also work; for example C:\IAR\bin\ICCARM.exe gives ICCARM.
  val name = FileUtil.getNameWithoutExtension(FileUtil.toSystemIndependentName(compilerExecutable.toString())
                                                .split('/')
                                                .last())
  // Lowercasing makes the match case-insensitive, so ICCARM finds the iccarm entry; unlisted names
  // give null.
  return byFileName[name.lowercase()]
}

// Delegates to a nullable property, reading null as an empty string.
fun KMutableProperty0<String?>.orEmpty(): ReadWriteProperty<Any?, String> = object : ReadWriteProperty<Any?, String> {
  override fun getValue(thisRef: Any?, property: KProperty<*>): String = get().orEmpty()

  // Writes store the value as given, so an empty string is stored as empty, not as null.
  override fun setValue(thisRef: Any?, property: KProperty<*>, value: String): Unit = set(value)
}
