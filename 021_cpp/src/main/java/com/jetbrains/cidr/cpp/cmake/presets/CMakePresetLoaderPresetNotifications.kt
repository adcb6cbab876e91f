/*
 * Applies deduplicated preset profiles inside an EDT write action. It then reports presets that
 * were enabled but not loaded, and presets that were loaded but not already existing.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.application.edtWriteAction
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblem

internal suspend fun CMakePresetLoader.showPresetNotifications(
    problems: MutableList<PresetProblem>,
    deduplicatedProfilesFromPresets: List<Pair<Preset<*>, CMakeSettings.Profile>>,
    ignoreReload: Boolean
) {
    // A disposed project gets no changes and no notifications.
    if (this.project.isDisposed) {
        return
    }

    val (existingPresets, enabledPresets, loadedPresets) =
            edtWriteAction {
                applyPresets(deduplicatedProfilesFromPresets, problems, ignoreReload)
            }
    val loadedPresetNames = names(loadedPresets)
    showMissingPresetsNotification(problems, names(enabledPresets), loadedPresetNames)
    showNewPresetsNotification(loadedPresetNames, names(existingPresets))
}
