/*
 * Identifiers passed to ProjectStatusWidgetCollector.logProjectFixClicked. Every value except
 * UNKNOWN is in the collector's KNOWN_PROJECT_FIX_KINDS list, and any string outside that list is
 * logged as UNKNOWN.
 */
package com.intellij.clion.projectStatus.fus

object ProjectFixKinds {
  /**
   * Default argument of logProjectFixClicked, and the substitute for any kind that is not listed.
   */
  const val UNKNOWN = "unknown"
  const val CMAKE_LOAD_PROJECT = "cmake.load.project"
  const val CMAKE_SELECT_AND_LOAD_PROJECT = "cmake.select.and.load.project"
  const val CMAKE_CREATE_PROJECT = "cmake.create.project"
  const val CMAKE_ADD_FILE_TO_PROJECT = "cmake.add.file.to.project"
  const val CMAKE_RELOAD_PROJECT = "cmake.reload.project"
  const val CMAKE_AUTO_RELOAD_PROJECT = "cmake.auto.reload.project"
  const val C_CPP_PROPERTIES_EDIT = "c.cpp.properties.edit"
  const val C_CPP_PROPERTIES_CREATE = "c.cpp.properties.create"
  const val C_CPP_PROPERTIES_CONFIGURE = "c.cpp.properties.configure"
  const val SINGLE_FILE_ADD_RUN_CONFIGURATION = "single.file.add.run.configuration"
  const val MESON_LOAD_PROJECT = "meson.load.project"
  const val MESON_SELECT_AND_LOAD_PROJECT = "meson.select.and.load.project"
  const val MAKEFILE_LOAD_PROJECT = "makefile.load.project"
  const val MAKEFILE_SELECT_AND_LOAD_PROJECT = "makefile.select.and.load.project"
  const val COMP_DB_LOAD_PROJECT = "comp.db.load.project"
  const val COMP_DB_SELECT_AND_LOAD_PROJECT = "comp.db.select.and.load.project"
  const val PLATFORMIO_LOAD_PROJECT = "platformio.load.project"
  const val PLATFORMIO_SELECT_AND_LOAD_PROJECT = "platformio.select.and.load.project"
  /**
   * A new kind must also be added to KNOWN_PROJECT_FIX_KINDS, or it is logged as UNKNOWN. That
   * list's size (19 now) also sets the typing aggregation threshold, at 20 per entry.
   */
  const val PLATFORMIO_RELOAD_PROJECT = "platformio.reload.project"
}
