/*
 * State identifiers that are stored on files under PROJECT_STATE_KIND_KEY and logged by
 * ProjectStatusWidgetCollector. Every value except UNKNOWN is in its allowed list, and unlisted
 * strings become UNKNOWN.
 */
package com.intellij.clion.projectStatus.fus

object ProjectStateKinds {
  const val UNKNOWN = "unknown"
  const val PROJECT_IS_CONFIGURED = "project.is.configured"
  const val PROJECT_IS_NOT_CONFIGURED = "project.is.not.configured"
  const val PROJECT_IS_NOT_CONFIGURED_AND_USING_C_CPP_PROPERTIES = "project.is.not.configured.and.using.c.cpp.properties"
  const val FILE_DOESNT_BELONG_TO_PROJECT = "file.doesnt.belong.to.project"
  const val CMAKE_NEEDS_RELOAD = "cmake.needs.reload"
  const val NOT_ACTIVE_C_CPP_PROPERTIES = "c_cpp_properties.not.active"
  const val DUMB_MODE = "dump.mode"
}
