/*
 * Moves a CLion run configuration onto a CMake profile whose generation options have certain C and
 * C++ compiler flags added or removed. It either reuses a matching profile or clones the active
 * one. Both canInstall and install find the active profile through the build configuration of the
 * active execution target. They then search the settings for a profile with the same build type,
 * toolchain and rewritten options. A disabled or newly created profile is written back into the
 * settings, and the target switch waits for a one-shot listener that fires when CMake reloading
 * finishes; an enabled match is selected at once.
 */
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CPPSettingsUtil
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationUtil
import com.jetbrains.cidr.cpp.execution.CidrBuildOptionsInstaller

/**
 * This class is responsible for the creating a new CMake Profile or enabling a disabled one
 * that conform to the build options needs.
 *
 * The appropriate profile may already exist (but be disabled) and we just need to enable it.
 * Or the appropriate profile doesn't exist yet and we need to create a new profile
 *   -> the profile should contain the parameters (e.g. compiler options to add) and only these parameters added/removed
 *      other parameters should be inherited from the origin profile
 */
class CMakeBuildOptionsInstaller(
    private val profileNameSuffix: String,
    private val compilerOptionsToAdd: Array<String>,
    private val compilerOptionsToRemove: Array<String>
) : CidrBuildOptionsInstaller {

    override fun canInstall(configuration: RunConfigurationBase<*>?, project: Project): Boolean {
        if (configuration !is CLionRunConfiguration<*, *>) return false

        val settings = CMakeSettings.getInstance(project)
        // Null when the active target has no build configuration or no profile carries its profile
        // name; nothing is then installable.
        val activeProfile = getActiveProfile(configuration, project) ?: return false

        val applicableProfile = findApplicableProfile(activeProfile, settings.profiles)
        // Installable unless the active profile already has the required options.
        return applicableProfile == null || activeProfile != applicableProfile
    }

    /**
     * Returns true when a switch was made or started; onInstallCallback runs only once the new
     * target is actually selected, which may happen later, after a reload.
     */
    override fun install(
        onInstallCallback: () -> Unit,
        configuration: RunConfigurationBase<*>?,
        project: Project
    ): Boolean {
        if (configuration !is CLionRunConfiguration<*, *>) return false

        val settings = CMakeSettings.getInstance(project)
        val activeProfile = getActiveProfile(configuration, project) ?: return false

        val applicableProfile = findApplicableProfile(activeProfile, settings.profiles)
        if (applicableProfile != null) {
            // The active profile already has the rewritten options, so there is nothing to change.
            if (applicableProfile == activeProfile) return false
            if (!applicableProfile.enabled) {
                // The listener is subscribed before settings.profiles is reassigned, so a reload
                // that finishes in response to that assignment is still heard.
                setNewActiveTargetAfterCMakeReload(applicableProfile, onInstallCallback, configuration, project)
                settings.profiles = CMakeSettings.toggleProfileInList(applicableProfile, settings.profiles)
                return true
            }
            // An enabled match is selected at once; if none of the configuration's targets uses
            // it, install reports false and the callback is not run.
            if (setNewActiveTarget(configuration, applicableProfile, project)) {
                onInstallCallback()
                return true
            }
            return false
        }
        // No profile matches, so the active one is cloned with the rewritten options and appended.
        val newProfile = createProfile(activeProfile, settings.profiles)
        setNewActiveTargetAfterCMakeReload(newProfile, onInstallCallback, configuration, project)
        settings.profiles = combineProfiles(newProfile, settings.profiles)
        return true
    }

    /**
     * Options are compared as strings after recomputing them from the active profile. The first
     * match wins, and it can be the active profile itself when adding and removing the flags
     * leaves its options unchanged.
     */
    fun findApplicableProfile(activeProfile: CMakeSettings.Profile,
                              allProfiles: Collection<CMakeSettings.Profile>): CMakeSettings.Profile? {
        return allProfiles.firstOrNull {
            it.buildType == activeProfile.buildType &&
            it.toolchainName == activeProfile.toolchainName &&
            it.generationOptions == getNewGenerationOptions(activeProfile)
        }
    }

    /**
     * Set this new active target, provided that CMake Reload has finished in the end.
     */
    private fun setNewActiveTargetAfterCMakeReload(newProfile: CMakeSettings.Profile, onInstallCallback: () -> Unit,
                                                   configuration: CLionRunConfiguration<*, *>, project: Project) {
        // The connection is dropped after the first reloadingFinished, whether or not it was
        // canceled. A canceled reload therefore never switches the target and is not retried.
        val connection = project.messageBus.connect()
        connection.subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
            override fun reloadingFinished(canceled: Boolean) {
                if (!canceled && setNewActiveTarget(configuration, newProfile, project)) {
                    onInstallCallback()
                }
                connection.disconnect()
            }
        })
    }

    private fun getActiveProfile(configuration: CLionRunConfiguration<*, *>,
                                 project: Project): CMakeSettings.Profile? {
        // The result depends on the currently active execution target, not on the configuration
        // alone.
        val activeTarget = ExecutionTargetManager.getInstance(project).activeTarget
        val buildConfiguration = getBuildConfiguration(configuration, activeTarget) ?: return null
        val settings = CMakeSettings.getInstance(project)
        return settings.profiles.firstOrNull { it.name == buildConfiguration.profileName }
    }

    private fun setNewActiveTarget(configuration: CLionRunConfiguration<*, *>,
                                   profile: CMakeSettings.Profile,
                                   project: Project): Boolean {
        val executionTargetManager = ExecutionTargetManager.getInstance(project)
        val allTargets = executionTargetManager.getTargetsFor(configuration)
        // The configuration's first target whose build configuration names this profile is chosen;
        // if there is none, nothing changes and false is returned.
        val target = allTargets.firstOrNull {
            getBuildConfiguration(configuration, it)?.profileName == profile.name
        } ?: return false
        executionTargetManager.activeTarget = target
        return true
    }

    private fun getBuildConfiguration(configuration: CLionRunConfiguration<*, *>,
                                      target: ExecutionTarget): CMakeConfiguration? {
        return CMakeRunConfigurationUtil.getBuildAndRunConfigurations(configuration, target)?.buildConfiguration
    }

    private fun combineProfiles(newProfile: CMakeSettings.Profile,
                                profiles: List<CMakeSettings.Profile>): MutableList<CMakeSettings.Profile> {
        // A new list is built with the new profile last, leaving the passed list untouched.
        val newProfiles = mutableListOf<CMakeSettings.Profile>().apply {
            addAll(profiles)
            add(newProfile)
        }
        return newProfiles
    }

    fun createProfile(activeProfile: CMakeSettings.Profile,
                      profiles: Collection<CMakeSettings.Profile>): CMakeSettings.Profile {
        val name = getNewProfileName(activeProfile, profiles)
        // The copy keeps every other setting of the active profile; the generation directory is
        // cleared so the copy does not keep the source's directory, and the copy is forced
        // enabled.
        return CMakeSettings.Profile(activeProfile)
            .withName(name)
            .withDisplayName(name)
            .withGenerationOptions(getNewGenerationOptions(activeProfile))
            .withGenerationDir(null)
            .withEnabled(true)
    }

    /**
     * When adding a new profile, generate a name based on the active profile and [profileNameSuffix]
     */
    private fun getNewProfileName(activeProfile: CMakeSettings.Profile,
                                  profiles: Collection<CMakeSettings.Profile>): String {
        val suffix = "-$profileNameSuffix"
        // The suffix is not appended twice: with suffix "X", display name "Debug-X" stays as is,
        // while "Debug" becomes "Debug-X".
        val newProfileBaseName = if (activeProfile.displayName.contains(suffix)) {
            activeProfile.displayName
        }
        else {
            activeProfile.displayName + suffix
        }
        // The lambda ignores its argument and asks suggestNextName for a variant of the base name
        // that avoids every existing name and display name.
        return CMakeSettings.generateProfileName(null, null, null, activeProfile.buildType, activeProfile.toolchainName) { _ ->
            val names = profiles.map { it.name }
            val displayNames = profiles.map { it.displayName }
            CPPSettingsUtil.suggestNextName(newProfileBaseName, names + displayNames)
        }
    }

    /**
     * Each flag to add goes into both the CXX and C flags first, and each flag to remove is then
     * taken out of both. A flag listed in both arrays therefore ends up removed, and with both
     * arrays empty the active options come back unchanged.
     */
    private fun getNewGenerationOptions(activeProfile: CMakeSettings.Profile): String? =
        compilerOptionsToAdd.fold(activeProfile.generationOptions) { options, expectedFlag ->
            CMakeSettings.addCxxFlags(options, expectedFlag).let {
                CMakeSettings.addCFlags(it, expectedFlag)
            }
        }.let {
            compilerOptionsToRemove.fold(it) { options, expectedFlag ->
                CMakeSettings.removeCxxFlags(options, expectedFlag).let {
                    CMakeSettings.removeCFlags(it, expectedFlag)
                }
            }
        }

}
