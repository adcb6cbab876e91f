package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.artifacts.ArtifactFilesSource
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.ui.classpath.SimpleClasspathElement
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * The class path a driver runs with: the files of its libraries (artifacts) and the files the user added.
 * The class path of a driver is kept while it stays the same, so equal class paths are the same list.
 */
@Service(Service.Level.PROJECT)
class DatabaseDriverClasspathManager(private val project: Project?) {
  private val cache = ConcurrentHashMap<String, Pair<List<String>, List<SimpleClasspathElement>>>()

  fun getClasspathElements(driver: DatabaseDriver, context: DatabaseArtifactContext): List<SimpleClasspathElement> {
    val result = ArrayList<SimpleClasspathElement>()
    for (ref in driver.artifacts) {
      result.addAll(DatabaseArtifactManager.getClasspathElements(ref.id, ref.artifactVersion, context))
    }
    result.addAll(getAdditionalClasspathElements(driver, context))
    val key = result.map { it.serialize() }
    val cached = cache[driver.id]
    if (cached != null && cached.first == key) return cached.second
    cache[driver.id] = key to result
    return result
  }

  fun getAdditionalClasspathElements(driver: DatabaseDriver, context: DatabaseArtifactContext): List<SimpleClasspathElement> =
    driver.additionalClasspathElements.toList()

  /** Whether every library of the driver has its files: its artifacts' and the ones the user added. */
  fun hasDriverFiles(driver: DatabaseDriver, context: DatabaseArtifactContext): Boolean {
    val list = DatabaseArtifactManager.getArtifacts()
    if (DatabaseDriverUtils.getDriverFilesSource(list, driver.artifacts, emptyList(), context) != ArtifactFilesSource.APP_DIRECTORY) {
      return false
    }
    if (driver.artifacts.isEmpty() && driver.additionalClasspathElements.isEmpty()) return false
    return getAdditionalClasspathElements(driver, context).all { element -> element.classesRootUrls.all { exists(it) } }
  }

  /**
   * A driver that asks for a library version that is not present while another version of it is: the fix points the
   * driver at the present version. Null when there is nothing to mend.
   */
  fun getArtifactProblemsFix(driver: DatabaseDriver, context: DatabaseArtifactContext): ArtifactProblemFix? {
    val impl = driver as? DatabaseDriverImpl ?: return null
    val list = DatabaseArtifactManager.getArtifacts()
    val switches = ArrayList<Pair<DatabaseDriver.ArtifactRef, DatabaseArtifactList.ArtifactVersion>>()
    for (ref in driver.artifacts) {
      val version = ref.artifactVersion ?: continue
      if (DatabaseArtifactList.resolveVersion(list, ref.id, version, ref.channel, driver) != null) continue
      val present = DatabaseArtifactList.resolveVersion(list, ref.id, null, ref.channel, driver) ?: continue
      switches.add(ref to present)
    }
    if (switches.isEmpty()) return null
    val versions = switches.joinToString(", ") { "${it.second.artifact.name} ${it.second.version}" }
    val fixName = DatabaseBundle.message("progress.title.switch.to", versions)
    val message = DatabaseBundle.message("notification.content.href.action0.switch.to.driver", versions)
    return ArtifactProblemFix(
      name = driver.name,
      message = message,
      fixName = fixName,
      fixProgressMessage = fixName,
      shortHyperTextDescription = message,
      hyperTestDescription = message,
      fixActions = switches.map { (ref, present) ->
        {
          val refs = impl.artifacts
          val idx = refs.indexOf(ref)
          if (idx >= 0) refs[idx] = DatabaseDriverImpl.createArtifactRef(ref.id, present.version, ref.channel)
          cache.remove(driver.id)
        }
      })
  }

  private fun exists(url: String): Boolean {
    val path = if (url.startsWith("file://")) url.removePrefix("file://") else url
    return Files.exists(Path.of(path.removeSuffix("!/")))
  }

  companion object {
    private val DEFAULT = DatabaseDriverClasspathManager(null)

    @JvmStatic
    fun getInstance(project: Project?): DatabaseDriverClasspathManager =
      project?.getService(DatabaseDriverClasspathManager::class.java) ?: DEFAULT
  }
}
