package com.jetbrains.cidr

import java.net.JarURLConnection
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** Where the files a plugin ships beside its classes are. */
object CidrPathManager {
  /**
   * The folder [relativePath] of the plugin's [pluginBinPath], which ships with the classes that [aClass]'s loader
   * sees (or [fallback] when none holds it): the folder itself, or a copy of it out of a jar.
   */
  @JvmStatic
  fun getBinPath(aClass: Class<*>, pluginBinPath: String, relativePath: String, fallback: Path?): Path {
    val name = "$pluginBinPath/$relativePath"
    val url = aClass.classLoader.getResource(name) ?: return fallback ?: Paths.get(name)
    if (url.protocol == "file") return Paths.get(url.toURI())
    val copy = Files.createTempDirectory("cidr-bin")
    (url.openConnection() as JarURLConnection).jarFile.use { jar ->
      for (entry in jar.entries()) {
        if (entry.isDirectory || !entry.name.startsWith("$name/")) continue
        val target = copy.resolve(entry.name.removePrefix("$name/"))
        Files.createDirectories(target.parent)
        jar.getInputStream(entry).use { Files.copy(it, target) }
      }
    }
    return copy
  }
}
