/*
 * Locates the OpenOCD executable by searching the system PATH, falling back to a per-OS default
 * location.
 */
@file:JvmName("EmbeddedSettingsDetectionKt")

package com.intellij.clion.embedded.execution

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.SystemProperties
import com.intellij.util.system.OS
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.jvm.JvmField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Contract

@JvmField
internal val DEFAULT_OPENOCD_LOCATION: Path = when(OS.CURRENT) {
  OS.macOS, OS.Windows -> Paths.get(SystemProperties.getUserHome(), )
  else -> Paths.get("/usr/bin/openocd")
}

/**
 * A non-null default guarantees a non-null result, which the !! in detectOpenOCD relies on.
 */
@Contract("_, !null -> !null")
private fun findExecutableInPath(name: String, defaultPath: String?): String? {
  // Windows uses its own lookup, which takes the default directly; elsewhere a PATH hit wins over
  // the default.
  if (SystemInfo.isWindows) {
    return PathEnvironmentVariableUtil.findExecutableInWindowsPath(name, defaultPath)
  }
  val result = PathEnvironmentVariableUtil.findInPath(name)
  return result?.absolutePath ?: defaultPath
}

/**
 * The PATH lookup touches the file system, so it runs on the IO dispatcher.
 */
internal suspend fun detectOpenOCD(): Path = withContext(Dispatchers.IO) {
  Paths.get(findExecutableInPath("openocd", DEFAULT_OPENOCD_LOCATION.toString())!!)
}
