package com.intellij.database.actions.util

import com.intellij.database.console.session.PerProjectFileAttributes
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * A per-file switch: the value saved for the file, else the one last chosen anywhere (kept under the setting id), else
 * the default.
 */
fun isSettingEnabled(settingId: String, attributes: PerProjectFileAttributes, project: Project, file: VirtualFile?, default: Boolean): Boolean {
  val saved = file?.let { attributes.readAttribute(project, it) } ?: PropertiesComponent.getInstance().getValue(settingId)
  return saved?.toBoolean() ?: default
}

/** Saves the switch for the file and as the value last chosen. */
fun saveSettingValue(settingId: String, attributes: PerProjectFileAttributes, project: Project, file: VirtualFile?, value: Boolean) {
  file?.let { attributes.writeAttribute(project, it, value.toString()) }
  PropertiesComponent.getInstance().setValue(settingId, value.toString())
}
