/*
 * Names whether a widget status applies to the whole project or one file.
 */
package com.intellij.clion.projectStatus.widget

enum class Scope {
  Project,
  File,
}
