// Stand-in for the host platform: the settings-traversal starter.
package com.intellij.ide.ui.search

import com.intellij.host.PluginRegistry
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.ResourceBundle

/**
 * Goes through the registered settings pages and writes their index (id and display name, one page a line) to
 * searchableOptions.txt in the folder given as the second argument, else in searchableOptions of the system folder.
 */
class TraverseUIStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    val folder = Path.of(args.getOrNull(1) ?: (PathManager.getSystemPath() + "/searchableOptions"))
    val lines = listOf("com.intellij.applicationConfigurable", "com.intellij.projectConfigurable").flatMap { ep ->
      PluginRegistry.getInstance().extensions(ep).map { (it.get("id") ?: it.get("instance")) + "\t" + (it.get("displayName") ?: keyName(it)) }
    }
    Files.createDirectories(folder)
    val file = folder.resolve("searchableOptions.txt")
    Files.write(file, lines)
    println("traversed ${lines.size} settings pages into $file")
  }

  /** A page's name as its bundle gives it for its key (the key itself where it names no bundle). */
  private fun keyName(page: PluginRegistry.Registration): String {
    val key = page.get("key") ?: return ""
    val bundle = page.get("bundle") ?: return key
    return ResourceBundle.getBundle(bundle, Locale.ROOT, PluginRegistry::class.java.classLoader).getString(key)
  }
}
