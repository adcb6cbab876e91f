/*
 * Base for per-type controllers that save and load an external configuration as an XML element and
 * build the UI component that edits it. getInstance picks the provider registered for the
 * requested type and asks it for a control bound to the project.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.external.build.api.CLionExternalConfigurationProvider
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalBuildComponent
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalTargetConfigurable
import org.jdom.Element

abstract class CLionExternalConfigurationControl(val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project, type: CLionExternalConfiguration.Type): CLionExternalConfigurationControl {
      // When several providers share the type, the first in extension order wins.
      val provider: CLionExternalConfigurationProvider? = CLionExternalConfigurationProvider.EP_NAME.extensionList
        .firstOrNull { it.type == type }

      // A missing provider fails with IllegalStateException rather than returning null.
      check(provider != null) { "${CLionExternalConfigurationControl::class.java.simpleName} of type $type couldn't be created" }
      return provider.newControl(project)
    }
  }

  abstract fun serialize(configuration: CLionExternalConfiguration): Element
  /**
   * Returns null when the element cannot be turned into a configuration.
   */
  abstract fun deserialize(element: Element): CLionExternalConfiguration?
  abstract fun getComponent(
    initial: CLionExternalConfiguration?,
    parentConfigurable: CLionExternalTargetConfigurable,
    isBuildTarget: Boolean
  ): CLionExternalBuildComponent
}
