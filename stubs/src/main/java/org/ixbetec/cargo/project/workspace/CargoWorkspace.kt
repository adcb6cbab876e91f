// Stand-in for the Rust toolchain's Cargo model: packages and targets read from Cargo.toml files.
package org.ixbetec.cargo.project.workspace

import java.nio.file.Files
import java.nio.file.Path

enum class PackageOrigin { WORKSPACE, DEPENDENCY, STDLIB, STDLIB_DEPENDENCY }

/** The packages of a Cargo project: its own package and, transitively, the dependencies that have sources (path dependencies). */
class CargoWorkspace(val manifestPath: Path, val packages: List<Package>) {
  enum class TargetKind { Lib, Bin, Test, Bench, ExampleBin }

  class Package(
    val name: String,
    val version: String,
    val origin: PackageOrigin,
    val rootDirectory: Path?,
    /** Names of the packages this one depends on. */
    val dependencyNames: List<String>,
  ) {
    val normName: String get() = name.replace('-', '_')

    /** The lib, bin and test targets whose root files exist. */
    val targets: List<Target> by lazy {
      val root = rootDirectory ?: return@lazy emptyList()
      buildList {
        root.resolve("src/lib.rs").takeIf { Files.isRegularFile(it) }?.let { add(Target(normName, TargetKind.Lib, it, this@Package)) }
        root.resolve("src/main.rs").takeIf { Files.isRegularFile(it) }?.let { add(Target(normName, TargetKind.Bin, it, this@Package)) }
        root.resolve("tests").takeIf { Files.isDirectory(it) }?.let { dir ->
          Files.list(dir).use { s -> s.filter { it.toString().endsWith(".rs") }.sorted().toList() }
            .forEach { add(Target(it.fileName.toString().removeSuffix(".rs"), TargetKind.Test, it, this@Package)) }
        }
      }
    }

    override fun toString(): String = "$name $version"
  }

  class Target(val name: String, val kind: TargetKind, val crateRoot: Path, val pkg: Package)

  companion object {
    /** Reads the manifest and the manifests of its path dependencies. */
    fun load(manifestPath: Path): CargoWorkspace {
      val packages = LinkedHashMap<String, Package>()
      fun read(manifest: Path, origin: PackageOrigin) {
        val toml = Manifest.parse(Files.readString(manifest))
        val name = toml["package"]?.get("name") ?: return
        if (name in packages) return
        val deps = toml["dependencies"].orEmpty()
        packages[name] = Package(name, toml["package"]?.get("version") ?: "0.0.0", origin, manifest.parent, deps.keys.toList())
        for ((dep, spec) in deps) {
          val path = Manifest.inlineTable(spec)["path"]
          val depManifest = path?.let { manifest.parent.resolve(it).resolve("Cargo.toml").normalize() }
          if (depManifest != null && Files.isRegularFile(depManifest)) read(depManifest, PackageOrigin.DEPENDENCY)
          else if (dep !in packages) {
            val version = Manifest.inlineTable(spec)["version"] ?: spec.trim('"')
            packages[dep] = Package(dep, version, PackageOrigin.DEPENDENCY, null, emptyList())
          }
        }
      }
      read(manifestPath, PackageOrigin.WORKSPACE)
      return CargoWorkspace(manifestPath, packages.values.toList())
    }
  }
}

/** A plain reader of the TOML that manifests use: tables of `key = value` lines. */
internal object Manifest {
  fun parse(text: String): Map<String, Map<String, String>> {
    val tables = LinkedHashMap<String, LinkedHashMap<String, String>>()
    var table = tables.getOrPut("") { LinkedHashMap() }
    for (raw in text.lines()) {
      val line = raw.substringBefore(" #").trim()
      if (line.isEmpty() || line.startsWith("#")) continue
      if (line.startsWith("[") && line.endsWith("]")) {
        table = tables.getOrPut(line.trim('[', ']').trim()) { LinkedHashMap() }
        continue
      }
      val eq = line.indexOf('=')
      if (eq < 0) continue
      val key = line.substring(0, eq).trim().trim('"')
      val value = line.substring(eq + 1).trim()
      table[key] = if (value.startsWith("\"") && value.endsWith("\"")) value.substring(1, value.length - 1) else value
    }
    return tables
  }

  /** The keys of `{ a = "x", b = "y" }`; empty for another value. */
  fun inlineTable(value: String): Map<String, String> {
    val v = value.trim()
    if (!v.startsWith("{")) return emptyMap()
    return v.trim('{', '}').split(',').mapNotNull { part ->
      val eq = part.indexOf('=')
      if (eq < 0) null else part.substring(0, eq).trim() to part.substring(eq + 1).trim().trim('"')
    }.toMap()
  }
}
