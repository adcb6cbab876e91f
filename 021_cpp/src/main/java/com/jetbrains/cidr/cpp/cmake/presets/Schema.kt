/*
 * Collects a project's CMake preset files, including files reached through include lists, and
 * parses them into maps of configure and build presets keyed by name. loadForProject resolves the
 * project path, gathers the files and parses each one with one of two parsers chosen by a registry
 * flag. It then links every parsed preset back to this schema. The files' modification times are
 * recorded when the schema is built, so isUpToDate can compare them with the files present later.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.google.gson.JsonParseException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.containers.FileCollectionFactory
import com.jetbrains.cidr.cpp.cmake.presets.parser.gson.GsonSchemaParser
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.JSON
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.KxSerializationSchemaParser
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.SchemaWithInclude
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import kotlin.io.path.exists
import kotlinx.serialization.SerializationException
import org.jetbrains.annotations.TestOnly

class Schema private constructor(
  internal val projectPath: Path,
  internal val presetFiles: Set<Path>,
) {
  companion object {
    @JvmStatic
    fun getPresetFiles(projectPath: Path): Set<Path> =
      (getProjectPresetsFiles(projectPath) + getProjectUserPresetsFiles(projectPath))
        .let { FileCollectionFactory.createCanonicalPathSet(it) }

    /**
     * Each root starts with its own seen set, so a file included from both roots is gathered twice
     * and then merged by the canonical set.
     */
    private fun getProjectPresetsFiles(projectPath: Path) = withIncludes(projectPath, projectPath.resolve("CMakePresets.json"))

    private fun getProjectUserPresetsFiles(projectPath: Path) = withIncludes(projectPath, projectPath.resolve("CMakeUserPresets.json"))

    /**
     * The file, when it exists, then the files it includes (schema version 4 on: paths relative to it, macros expanded
     * for the project), and theirs in turn; a file that can't be read includes nothing.
     */
    private fun withIncludes(projectPath: Path, file: Path, seen: MutableSet<Path> = mutableSetOf()): List<Path> {
      // seen holds normalized absolute paths, so an include cycle or a repeated include stops here
      // instead of recursing without end; missing files add nothing.
      if (!file.exists() || !seen.add(file.toAbsolutePath().normalize())) return emptyList()
      val includes = try {
        // Only the include list is decoded here; full parsing happens later in apply.
        JSON.decodeFromString(SchemaWithInclude.serializer(), FilePresetContent(file).data).include
      }
      catch (e: SerializationException) {
        emptyList()
      }
      // The including file comes first, then its includes depth first. Each include is resolved
      // against that file's directory after expansion, so sub/a.json included from
      // /p/CMakePresets.json becomes /p/sub/a.json.
      return listOf(file) + includes.flatMap { withIncludes(projectPath, file.resolveSibling(SchemaMacroString(it, projectPath).expand()), seen) }
    }

    @Throws(NoPresetFilesException::class, FileParsingException::class)
    fun loadForProject(project: Project): Schema {
      val projectPath =
        try {
          CMakeWorkspace.getInstance(project).projectPath
        }
        catch (e: CidrWorkspace.NullFallbackProjectPathException) {
          // A workspace without a project path is treated as having no preset files.
          throw NoPresetFilesException()
        }
      val allFiles = getPresetFiles(projectPath)
      if (allFiles.isEmpty()) throw NoPresetFilesException()

      // Every file is applied before postProcess, so all presets from all files get this schema.
      return Schema(projectPath, allFiles).also { it.apply(allFiles) }.postProcess()
    }

    /**
     * Used only for testing purpose
     */
    @TestOnly
     fun loadFrom(path: Path, presetContentList: List<PresetContent>): Schema =
      Schema(path, setOf()).also {
        presetContentList.forEach { content ->
          it.apply(content)
        }
      }.postProcess()

    /**
     * Missing files are skipped and the times are sorted, so the order of files does not matter,
     * but a file appearing or disappearing changes the list.
     */
    private fun getFilesTimestamps(files: Set<Path>): List<FileTime> =
      files.mapNotNull { file ->
        file.takeIf { file.exists() }?.let { Files.getLastModifiedTime(it) }
      }.sorted()
  }

  @Throws(FileParsingException::class)
  private fun apply(content: PresetContent) {
    // Each successful branch returns early; any failure becomes a FileParsingException naming the
    // file, which is thrown at the end.
    val ex =
      try {
        if (Registry.`is`("cmake.presets.use.new.parser")) {
          try {
            KxSerializationSchemaParser.parse(content, this)
            return
          }
          catch (ex: SerializationException) {
            FileParsingException(content.file, ex)
          }
        }
        else {
          try {
            GsonSchemaParser.parse(this, content)
            return
          }
          catch (e: JsonParseException) {
            FileParsingException(content.file, e)
          }
        }
      }
      catch (ex: UnknownToolsetException) {
        FileParsingException(content.file, ex)
      }
      catch (ex: GenericPresetException) {
        FileParsingException(content.file, ex)
      }

    throw ex
  }

  /**
   * Checks for whether schema is up to date (same project path and preset files with the same timestamps)
   * @param project presets were originally taken from
   * @return whether the schema is up to date
   */
  fun isUpToDate(project: Project) =
    CMakeWorkspace.getInstance(project).projectPath == projectPath && timestamps == getProjectPresetFilesTimestamps()


  /**
   * Initialized when the object is constructed, before any file is applied; isUpToDate compares it
   * with a fresh scan that re-reads the include lists.
   */
  private val timestamps: List<FileTime> = getFilesTimestamps(presetFiles)

  private fun getProjectPresetFilesTimestamps() = getFilesTimestamps(getPresetFiles(projectPath))

  @Throws(FileParsingException::class)
  private fun apply(files: Set<Path>) {
    // The first file that fails to parse stops loading and passes its exception on.
    files.forEach { file ->
      apply(FilePresetContent(file))
    }
  }


  fun getConfigurePresetsMap(): Map<String, ConfigurePreset<*>> = configurePresetsMap

  internal val configurePresetsMap = mutableMapOf<String, ConfigurePreset<*>>()

  fun getBuildPresetsMap(): Map<String, BuildPreset> = buildPresetsMap

  internal val buildPresetsMap = mutableMapOf<String, BuildPreset>()

  private fun postProcess(): Schema {
    // Gives each preset a link to this schema, which TrivialExpansionPolicy reads to find the
    // project path.
    configurePresetsMap.values.forEach { it.schema = this  }
    buildPresetsMap.values.forEach { it.schema = this  }
    return this
  }
}
