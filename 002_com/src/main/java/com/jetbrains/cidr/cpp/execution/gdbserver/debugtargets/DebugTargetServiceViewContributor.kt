package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import icons.ClionExecutionIcons
import javax.swing.Icon

/** The Debug Servers node of the Services view: a node for each debug server, with its GDB server's console. */
class DebugTargetServiceViewContributor : ServiceViewContributor<DebugTargetServiceView> {
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = object : ServiceViewDescriptor, ItemPresentation {
    override fun getPresentation(): ItemPresentation = this

    override fun getPresentableText(): String = CLionExecutionBundle.message("debug.servers.service.view.title")

    override fun getIcon(unused: Boolean): Icon = ClionExecutionIcons.DebugTargetController
  }

  override fun getServices(project: Project): List<DebugTargetServiceView> = project.getDebugTargetParameters().map { DebugTargetServiceView(it) }

  override fun getServiceDescriptor(project: Project, service: DebugTargetServiceView): ServiceViewDescriptor = service.getViewDescriptor(project)
}
