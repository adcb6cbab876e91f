// Stand-in for the host platform: the Services view.
package com.intellij.execution.services;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

/** A group of nodes of the Services view (registered as serviceViewContributor): its own node and one per service. */
public interface ServiceViewContributor<T> {
  ExtensionPointName<ServiceViewContributor<?>> CONTRIBUTOR_EP_NAME = ExtensionPointName.create("com.intellij.serviceViewContributor");

  ServiceViewDescriptor getViewDescriptor(Project project);

  List<T> getServices(Project project);

  ServiceViewDescriptor getServiceDescriptor(Project project, T service);
}
