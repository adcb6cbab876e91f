/*
 * Wraps one DebugTargetParameters so that it acts as its own entry in the IDE service view.
 * asService exposes the parameters, and the descriptor supplies what is shown. getServices returns
 * no children, so each instance is a single leaf.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
class DebugTargetServiceView(private val debugTargetParameters: DebugTargetParameters) :
  ServiceViewProvidingContributor<DebugTargetServiceView, DebugTargetParameters> {
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = DebugTargetViewDescriptor(project, debugTargetParameters)
  override fun getServices(project: Project): List<DebugTargetServiceView> = emptyList()
  /**
   * Builds the descriptor from the given view's parameters, not from this instance's.
   */
  override fun getServiceDescriptor(project: Project, serviceView: DebugTargetServiceView): ServiceViewDescriptor = serviceView.getViewDescriptor(project)
  override fun asService(): DebugTargetParameters = debugTargetParameters
}
