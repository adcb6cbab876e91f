// Stand-in for the host platform: where a project keeps its settings.
@file:JvmName("ProjectStoreKt")
package com.intellij.project

import com.intellij.openapi.components.IProjectStore
import com.intellij.openapi.project.Project
import java.nio.file.Path

val Project.stateStore: IProjectStore
  get() = IProjectStore(Path.of(basePath!!, ".idea", "misc.xml"))
