// Stand-in for the Rust language engine: the crate graph, from the Cargo model.
package org.ixbetec.lang.core.crate

import com.intellij.host.HostVirtualFile
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiManager
import org.ixbetec.cargo.project.model.cargoProjects
import org.ixbetec.cargo.project.workspace.CargoWorkspace
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.core.psi.RsFile
import java.nio.file.Path

/** A crate: a target of a package, with the crates it depends on. */
class Crate(
  val project: Project,
  val cargoTarget: CargoWorkspace.Target?,
  val origin: PackageOrigin,
  val kind: CargoWorkspace.TargetKind,
  /** The name code uses for the crate, such as `axum`. */
  val presentableName: String,
  val rootFile: Path?,
) : UserDataHolderBase() {
  internal val dependencies = mutableListOf<Crate>()
  internal val dependents = mutableListOf<Crate>()

  val rootMod: RsFile?
    get() = rootFile?.let { PsiManager.getInstance(project).findFile(HostVirtualFile.of(it)) as? RsFile }

  /** The crates this one depends on, directly or not. */
  val flatDependencies: Set<Crate>
    get() {
      val result = LinkedHashSet<Crate>()
      fun walk(c: Crate): Unit = c.dependencies.forEach { if (result.add(it)) walk(it) }
      walk(this)
      return result
    }

  /** The crates that depend on this one, directly or not. */
  val reverseDependencies: List<Crate>
    get() {
      val result = LinkedHashSet<Crate>()
      fun walk(c: Crate): Unit = c.dependents.forEach { if (result.add(it)) walk(it) }
      walk(this)
      return result.toList()
    }

  /** The folder of the crate root, where its modules' files are. */
  val rootDirectory: Path? get() = rootFile?.parent

  override fun toString(): String = "Crate($presentableName, $kind)"
}

/** The project's crates, built again when the Cargo model changes. */
@Service(Service.Level.PROJECT)
class CrateGraphService(private val project: Project) {
  private var source: Any? = null
  private var crates: List<Crate> = emptyList()

  /** Dependencies before their dependents. */
  val topSortedCrates: List<Crate>
    @Synchronized get() {
      val projects = project.cargoProjects.allProjects
      if (projects !== source) {
        source = projects
        crates = build(projects.mapNotNull { it.workspace })
      }
      return crates
    }

  private fun build(workspaces: List<CargoWorkspace>): List<Crate> {
    val packages = workspaces.flatMap { it.packages }
    val cratesOf = packages.associateWith { pkg ->
      pkg.targets.map { Crate(project, it, pkg.origin, it.kind, it.name, it.crateRoot) }
    }
    val libOf = cratesOf.mapKeys { it.key.name }.mapValues { (_, c) -> c.firstOrNull { it.kind == CargoWorkspace.TargetKind.Lib } }
    for ((pkg, crates) in cratesOf) {
      val lib = crates.firstOrNull { it.kind == CargoWorkspace.TargetKind.Lib }
      for (crate in crates) {
        val deps = pkg.dependencyNames.mapNotNull { libOf[it] } + listOfNotNull(lib?.takeIf { it !== crate })
        for (dep in deps) {
          crate.dependencies += dep
          dep.dependents += crate
        }
      }
    }
    val sorted = LinkedHashSet<Crate>()
    fun visit(c: Crate) {
      if (c in sorted) return
      c.dependencies.forEach { visit(it) }
      sorted += c
    }
    cratesOf.values.flatten().forEach { visit(it) }
    return sorted.toList()
  }

  /** The crate a file belongs to: the crate whose root it is, else a crate of the innermost package holding it (lib first). */
  fun crateForFile(path: Path): Crate? {
    val all = topSortedCrates
    all.firstOrNull { it.rootFile == path }?.let { return it }
    val holding = all.filter { c -> c.cargoTarget?.pkg?.rootDirectory?.let { path.startsWith(it) } == true }
    val innermost = holding.maxOfOrNull { it.cargoTarget!!.pkg.rootDirectory!!.nameCount } ?: return null
    val candidates = holding.filter { it.cargoTarget!!.pkg.rootDirectory!!.nameCount == innermost }
    return candidates.firstOrNull { it.kind == CargoWorkspace.TargetKind.Lib } ?: candidates.firstOrNull()
  }
}

val Project.crateGraph: CrateGraphService get() = service<CrateGraphService>()
