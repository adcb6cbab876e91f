// Stand-in for the Rust toolchain's Cargo projects service.
package org.ixbetec.cargo.project.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.ixbetec.cargo.project.workspace.CargoWorkspace
import java.nio.file.Files
import java.nio.file.Path

/** A Cargo project: its manifest and the workspace read from it. */
class CargoProject(val project: Project, val manifest: Path, val workspace: CargoWorkspace?)

/** The Cargo projects of a project: the Cargo.toml at its base folder. */
@Service(Service.Level.PROJECT)
class CargoProjectsService(private val project: Project) {
  private var cached: Pair<String, List<CargoProject>>? = null

  /** Grows each time the manifests are found changed. */
  @Volatile
  var modificationCount: Long = 0
    private set

  /** Read again when a manifest's text changes. */
  val allProjects: Collection<CargoProject>
    @Synchronized get() {
      val manifest = project.basePath?.let { Path.of(it, "Cargo.toml") }?.takeIf { Files.isRegularFile(it) } ?: return emptyList()
      val workspace = CargoWorkspace.load(manifest)
      val stamp = workspace.packages.joinToString("|") { p -> p.rootDirectory?.resolve("Cargo.toml")?.let { m -> if (Files.isRegularFile(m)) Files.readString(m) else "" } ?: p.toString() }
      cached?.let { if (it.first == stamp) return it.second }
      val projects = listOf(CargoProject(project, manifest, workspace))
      cached = stamp to projects
      modificationCount++
      return projects
    }

  /** The package whose folder holds the file (the innermost). */
  fun findPackageForFile(file: VirtualFile): CargoWorkspace.Package? {
    val path = Path.of(file.path).normalize()
    return allProjects.flatMap { it.workspace?.packages.orEmpty() }
      .filter { p -> p.rootDirectory?.let { path.startsWith(it.normalize()) } == true }
      .maxByOrNull { it.rootDirectory!!.nameCount }
  }
}

val Project.cargoProjects: CargoProjectsService get() = service<CargoProjectsService>()
