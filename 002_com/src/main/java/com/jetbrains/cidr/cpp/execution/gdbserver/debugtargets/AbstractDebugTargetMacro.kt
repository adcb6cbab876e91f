/*
 * Finds the current debug target parameters from a data context and passes them to expand
 * overloads that return null unless a subclass overrides them; a missing project or target also
 * yields null.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service

abstract class AbstractDebugTargetMacro : DebugTargetMacro() {

  open fun expand(params: DebugTargetParameters): String? {
    return null
  }

  open fun expand(params: DebugTargetParameters, vararg args: String): String? {
    return null
  }

  override fun expand(dataContext: DataContext): String? {
    val params = getCurrentParams(dataContext) ?: return null
    return expand(params)
  }

  private fun getCurrentParams(dataContext: DataContext): DebugTargetParameters? {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return null
    // With profiles enabled, parameters already in the data context win; otherwise the current
    // profile's type must provide them, so a missing profile or a profile of another type gives
    // null.
    if (CidrDebugProfileManager.getInstance().isEnabled()) {
      dataContext.getData(DEBUG_TARGET_PARAMETERS)?.let {
        return it
      }
      val profile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)
      val provider = profile?.type as? DebugTargetParameterFromProfileProvider
      return provider?.getDebugTargetParameters(profile)
    }
    else {
      val service = project.service<DebugTargetService>()
      val storage = service.state

      // Otherwise the stored target whose uniqueID equals selectedId is chosen, or null if none
      // matches.
      return storage.targets.filterIsInstance<DebugTargetParameters>().find {
        it.uniqueID == storage.selectedId
      }
    }
  }

  override fun expand(dataContext: DataContext, vararg args: String): String? {
    val params = getCurrentParams(dataContext) ?: return null
    return expand(params, *args)
  }
}
