// Stand-in for the host platform: a contributor whose services are grouped.
package com.intellij.execution.services;

import java.util.List;

public interface ServiceViewGroupingContributor<T, G> extends ServiceViewContributor<T> {
  List<G> getGroups(T service);

  ServiceViewDescriptor getGroupDescriptor(G group);
}
