package com.intellij.database.dataSource.url.ui

import com.intellij.database.DatabaseBundle
import org.jetbrains.annotations.Nls

/** Where a data source's driver runs: on this machine, or in the environment the project lives in (a dev container). */
enum class EnvironmentOptions(private val key: String) {
  LOCAL("data.source.environment.local"),
  DEV_CONTAINER("data.source.environment.dev.container");

  val visibleName: @Nls String get() = DatabaseBundle.message(key)
}
