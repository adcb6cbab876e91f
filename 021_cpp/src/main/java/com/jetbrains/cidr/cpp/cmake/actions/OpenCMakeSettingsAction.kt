package com.jetbrains.cidr.cpp.cmake.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.settings.CMakeConfigurable

/** Opens the CMake settings page (a profile selected first when asked: by its index or its name). */
class OpenCMakeSettingsAction : DumbAwareAction(CMakeBundle.message("cmake")) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    open(project, null)
  }

  companion object {
    @JvmStatic
    fun openProfile(project: Project, profileIndex: Int) {
      open(project, CMakeSettings.getInstance(project).profiles.getOrNull(profileIndex))
    }

    @JvmStatic
    fun openProfile(project: Project, profileName: String) {
      open(project, CMakeSettings.getInstance(project).profiles.firstOrNull { it.name == profileName })
    }

    private fun open(project: Project, profile: CMakeSettings.Profile?) {
      ShowSettingsUtil.getInstance().showSettingsDialog(project, CMakeConfigurable::class.java) { it.preselectedProfile = profile }
    }
  }
}
