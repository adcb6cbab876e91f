// Stand-in for the host platform.
@file:JvmName("ProjectIdKt")
package com.intellij.platform.project

import com.intellij.openapi.project.Project

/** A project's id as remote calls pass it: its location hash. */
data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = ProjectId(locationHash)

fun Project.projectIdOrNull(): ProjectId? = if (isDefault) null else projectId()

/** The open project with this id. */
fun ProjectId.findProjectOrNull(): Project? =
  com.intellij.host.HostProject.openProjects().firstOrNull { it.projectId() == this }
