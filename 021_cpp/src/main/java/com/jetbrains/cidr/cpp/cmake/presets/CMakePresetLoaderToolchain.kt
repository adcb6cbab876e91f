/*
 * Reloads CMake presets under background progress after the toolchain environment changes, then
 * lets default profile providers act.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.jetbrains.cidr.cpp.CMakeBundle

private suspend fun CMakePresetLoader.toolchainCMakeEnvironmentChanged() {
    withBackgroundProgress(project, CMakeBundle.message("progress.title.loading.cmake.presets")) {
        // Saving open documents first lets the reload see edits not yet on disk.
        edtWriteAction { FileDocumentManager.getInstance().saveAllDocuments() }
        project.service<CMakePresetLoader>().load()
        CMakeDefaultProfileProvider.handleDefaultProfiles(project, false)
    }
}
