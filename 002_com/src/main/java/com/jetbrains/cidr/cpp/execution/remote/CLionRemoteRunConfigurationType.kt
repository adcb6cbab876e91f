/*
 * Registers the remote debug configuration type under the id "CLion_Remote", with a lazily created
 * remote icon, and allows editing it while indexes are built. New configurations are created from
 * a template by writing the template into a scratch XML element and reading that element into a
 * fresh configuration. As a result, any setting that writeExternal does not store is not copied.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import org.jdom.Element
import java.util.function.Supplier
import javax.swing.Icon

class CLionRemoteRunConfigurationType() : SimpleConfigurationType(
  "CLion_Remote",
  CLionExecutionBundle.message("gdbRemote.title"),
  null,
  NotNullLazyValue.createValue(Supplier<Icon> { AllIcons.RunConfigurations.Remote })
), DumbAware {

  // Returning true lets the configuration be edited during indexing, in line with the DumbAware
  // marker.
  override fun isEditableInDumbMode(): Boolean {
    return true
  }

  public override fun createTemplateConfiguration(project: Project): RunConfiguration {
    return CLionRemoteRunConfiguration(project, getName(), this)
  }

  public override fun createConfiguration(name: String?, template: RunConfiguration): RunConfiguration {
    val project = template.project
    val result = CLionRemoteRunConfiguration(project, name, this)
    // Copy the template's settings by round-tripping them through XML
    if (template is CLionRemoteRunConfiguration) {
      val copy = Element("copy")
      template.writeExternal(copy)
      result.readExternal(copy)
    }
    return result
  }

  public override fun getTag(): String {
    return "clionRemote"
  }

  override fun getHelpTopic(): String {
    return "reference.dialogs.rundebug.CLion_Remote"
  }
}
