/*
 * Describes one reported status: its level, scope, text and kind string.
 */
package com.intellij.clion.projectStatus.widget

interface WidgetStatus {
  val status: Status
  val scope: Scope
  val description: String
  val kind: String
}
