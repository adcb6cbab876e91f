package com.intellij.database.view.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.impl.JavaHomeFinder
import com.intellij.util.CurrentJavaVersion
import org.jetbrains.jps.model.java.JdkVersionDetector

class DatabaseJdkUtils {
  companion object {
    /**
     * Retrieves the current Java version of the JVM.
     *
     * @param featureVersion If set to true, returns the feature version (e.g., 11, 17).
     *                       If set to false, returns the full version string (e.g., 11.0.12, 17.0.1).
     */
    @JvmOverloads
    fun getCurrentJavaVersion(featureVersion: Boolean = false): String {
      val javaVersion = CurrentJavaVersion.currentJavaVersion()
      return if (featureVersion) {
        // Only the feature number, e.g. 17 for 17.0.1.
        javaVersion.feature.toString()
      } else {
        javaVersion.toString()
      }
    }

    /**
     * Retrieves Java installation paths along with their corresponding version information.
     *
     * @param project The current project context, which can be used to retrieve project-specific JDK suggestions.
     * @return A list of pairs where each pair consists of a Java installation path and its version string.
     *         For example, if two JDKs are found, the output might look like:
     *         [("C:\JDK\jdk-17.0.12", "17.0.12"), ("C:\Program Files\Java\jdk1.8.0_131", "1.8.0_131")]
     */
    fun getJavaHomesWithVersion(project: Project?): List<Pair<String, String>> {
      val homePaths = JavaHomeFinder.suggestHomePaths(project)

      // Paths whose JDK version cannot be detected are dropped, so the result may be shorter than
      // the suggested list; order follows JavaHomeFinder.
      return homePaths.asSequence()
        .mapNotNull { homePath ->
          JdkVersionDetector.getInstance().detectJdkVersionInfo(homePath)?.let {
            homePath to it.version.toString()
          }
        }
        .toList()
    }

    /**
     * Finds the Java installation path that matches the specified feature version.
     *
     * @param project The current project context, which can be used to retrieve project-specific JDK suggestions.
     * @param featureVersion The feature version of the Java installation to find (e.g., "11", "17").
     * @return The path to the Java installation that matches the specified feature version, or null if no match is found.
     */
    fun findJavaSpecificVersion(project: Project?, featureVersion: String): String? {
      // Plain prefix match: "1" matches "17.0.1" and "1.8.0_131", and "11" would also match
      // "110.x", so the first suggested home wins among overlapping prefixes.
      return getJavaHomesWithVersion(project).firstOrNull { (_, version) ->
        version.startsWith(featureVersion)
      }?.first
    }

    /**
     * Retrieves the feature version of the Java installation at the specified path.
     *
     * @param path The path to the Java installation.
     * @return The feature version of the Java installation, or null if the version information cannot be detected.
     */
    fun getJavaFeatureVersion(path: String): Int? {
      // Null when the path is not a detectable JDK; for "17.0.12" this yields 17.
      return JdkVersionDetector.getInstance()
        .detectJdkVersionInfo(path)?.version?.feature
    }

  }
}
