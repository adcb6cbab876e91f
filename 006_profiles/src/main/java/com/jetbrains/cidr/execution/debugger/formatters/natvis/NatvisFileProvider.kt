package com.jetbrains.cidr.execution.debugger.formatters.natvis

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile

/** Where a debug session finds Natvis files (the renderers of types that Visual Studio's debuggers use). */
interface NatvisFileProvider {
  fun getNatvisPaths(context: NatvisContext): List<String>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<NatvisFileProvider> = ExtensionPointName.create("cidr.debugger.natvisFileProvider")

    /** The `.natvis` files of a folder, sorted by name; none when it is not a folder. */
    @JvmStatic
    fun listNatvisFilesInDirectory(dir: Path): List<Path> {
      if (!dir.isDirectory()) return emptyList()
      return Files.list(dir).use { files -> files.filter { it.isRegularFile() && it.extension.equals("natvis", true) }.sorted().toList() }
    }
  }
}

/** What a Natvis file provider is asked for (a debug session). */
interface NatvisContext

/** The Natvis settings of the application. */
@Service(Service.Level.APP)
class NatvisSettings {
  /** Whether the Natvis files of a Visual Studio installation are used. */
  var searchInVS: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(): NatvisSettings = service()
  }
}

/** The folder of a Visual Studio installation's own Natvis files, if it has one. */
fun getVisualStudioSystemVisualizersDir(visualStudioRoot: Path): Path? =
  visualStudioRoot.resolve("Common7/Packages/Debugger/Visualizers").takeIf { it.isDirectory() }

/** The user's Natvis folder of a Visual Studio installation (in the user's documents), if it exists. */
fun getVisualStudioUserVisualizersDir(visualStudioRoot: Path): Path? {
  val version = Regex("""\d{4}""").find(visualStudioRoot.toString())?.value ?: return null
  return Path.of(System.getProperty("user.home"), "Documents", "Visual Studio $version", "Visualizers").takeIf { it.isDirectory() }
}
