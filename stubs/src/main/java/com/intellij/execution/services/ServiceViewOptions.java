// Stand-in for the host platform: the options of the services view.
package com.intellij.execution.services;

public interface ServiceViewOptions {
  boolean isGroupByContributor();

  boolean isGroupByServiceGroups();
}
