/*
 * Immutable WidgetStatus value combining status, scope and description with a kind string that
 * defaults to "unknown".
 */
package com.intellij.clion.projectStatus.widget

import com.intellij.openapi.util.NlsContexts

data class DefaultWidgetStatus(
  override val status: Status,
  override val scope: Scope,
  override val description: @NlsContexts.DetailedDescription String,
  override val kind: String = "unknown",
) : WidgetStatus
