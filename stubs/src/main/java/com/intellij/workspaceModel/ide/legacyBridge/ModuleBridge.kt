// Stand-in for the host platform: a module that stands for a module entity of the workspace model.
package com.intellij.workspaceModel.ide.legacyBridge

import com.intellij.openapi.module.Module
import com.intellij.platform.workspace.jps.entities.ModuleId

interface ModuleBridge : Module {
  val moduleEntityId: ModuleId
}
