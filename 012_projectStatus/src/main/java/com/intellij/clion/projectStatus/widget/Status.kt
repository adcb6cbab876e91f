/*
 * Lists the three levels a widget status can report.
 */
package com.intellij.clion.projectStatus.widget

enum class Status {
  OK,
  Warning,
  Info,
}
