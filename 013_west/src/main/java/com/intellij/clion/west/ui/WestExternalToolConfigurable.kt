/*
 * Backs the West executable field of a profile page with a version check. The
 * ExternalToolConfigurable base receives the toolchain and normalized executable-path properties
 * and asks VersionDetector for a result. The detector runs West's version command through
 * WestRunner and maps the outcome onto a VersionDetectionResult variant. Each variant supplies the
 * empty text, comment and icon that the field shows. A launch failure yields the exception's
 * message, output without a version line yields a cannot-detect result, and a match yields the
 * version.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestRunner
import com.intellij.clion.west.settings.WestProfile
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.clion.util.ui.externaltool.ExecutableVersionDetector
import com.jetbrains.clion.util.ui.externaltool.ExecutableVersionResult
import com.jetbrains.clion.util.ui.externaltool.ExternalToolConfigurable
import com.intellij.execution.ExecutionException
import javax.swing.Icon

class WestExternalToolConfigurable(
    project: Project,
    name: String,
    toolchainProperty: ObservableProperty<CPPToolchains.Toolchain?>,
    exePathNormalized: ObservableMutableProperty<String>,
) : ExternalToolConfigurable(
    project,
    name,
    toolchainProperty,
    exePathNormalized
) {
    override val versionDetector: ExecutableVersionDetector
        get() = VersionDetector

    override fun getLinkFromHyperlinkText(text: String) = "https://help.example/west"

    /**
     * Each variant decides the hint, the comment under the field and the icon for one outcome of
     * the check.
     */
    sealed class VersionDetectionResult : ExecutableVersionResult {
        /**
         * When fullPath is known it appears in the empty text; otherwise the plain name "west" is
         * used.
         */
        data class Version(private val version: String, private val icon: Icon, private val fullPath: String?) : VersionDetectionResult() {
            override fun getEmptyText() = CLionWestBundle.message("settings.west.executable.empty.text.detected", fullPath ?: "west")
            override fun getCommentText() = CLionWestBundle.message("settings.west.executable.comment.detected", version)
            override fun getIcon() = AllIcons.General.InspectionsOK
        }

        data object DetectFailedResult : VersionDetectionResult() {
            override fun getEmptyText() = CLionWestBundle.message("settings.west.executable.empty.text.cant.detect")
            override fun getCommentText() = CLionWestBundle.message("settings.west.executable.comment.cant.detect")
            override fun getIcon() = AllIcons.General.Error
        }

        data object ExecutionFailedResult : VersionDetectionResult() {
            override fun getEmptyText() = CLionWestBundle.message("settings.west.executable.empty.text.cant.detect")
            override fun getCommentText() = CLionWestBundle.message("settings.west.executable.comment.not.zero.code")
            override fun getIcon() = AllIcons.General.Error
        }

        /**
         * The exception's localized message goes into the comment. The comment is cut to 120
         * characters with an ellipsis, keeping its last 3 characters.
         */
        data class ProcessCreationFailedResult(val processCreationException: Exception) : VersionDetectionResult() {
            override fun getEmptyText() = CLionWestBundle.message("settings.west.executable.empty.text.cant.detect")
            override fun getCommentText() = StringUtil.shortenTextWithEllipsis(
                CLionWestBundle.message(
                    "settings.west.executable.comment.error.on.launch",
                    processCreationException.localizedMessage
                ), 120, 3
            )

            override fun getIcon() = AllIcons.General.Error
        }
    }

    object VersionDetector : ExecutableVersionDetector {
        /**
         * Captures the first run of non-space characters after the prefix. For the output "West
         * version: v1.2.0", the version is "v1.2.0".
         */
        private val VERSION_REGEX = "West version: (\\S+)".toRegex()

        override suspend fun detect(
            project: Project,
            cppEnvironment: CPPEnvironment,
            executable: String,
            fullPath: String?,
        ): ExecutableVersionResult? {
            // Runs the resolved full path when one is given, else the executable as typed. It uses
            // a default WestProfile rather than the page's own profile.
            val westRun = try {
                WestRunner.runWestVersion(
                    project = project,
                    cppEnvironment = cppEnvironment,
                    westProfile = WestProfile(),
                    executable = fullPath ?: executable,
                )
            } catch (e: ExecutionException) {
                // Only ExecutionException becomes a result here; any other exception leaves
                // detect.
                return VersionDetectionResult.ProcessCreationFailedResult(e)
            }
            val stdout = westRun.stdout

            // Only stdout is searched and no exit code is checked. Any output without the version
            // line, even empty output, ends as DetectFailedResult.
            return VERSION_REGEX.find(stdout)?.let { match ->
                val version = match.groupValues[1]
                VersionDetectionResult.Version(version, AllIcons.General.InspectionsOK, fullPath)
            } ?: VersionDetectionResult.DetectFailedResult
        }
    }
}
