package com.intellij.database.console

import com.intellij.openapi.project.Project

/** Moves the consoles of old projects (files under each data source's console folder) to the project's query files. */
interface ConsolesMigrationManager {
  /** Starts the migration when the project has consoles not migrated yet. */
  fun migrateIfNeeded()

  /** Associates the console files' extensions with the SQL file type, once for the application. */
  fun migrateSqlFileTypeIfNeeded()

  /** Offers the migration of the project's consoles now, whether or not it ran before. */
  fun forceMigrate()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ConsolesMigrationManager = project.getService(ConsolesMigrationManager::class.java)
  }
}
