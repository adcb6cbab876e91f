// Stand-in for the host platform: changes how the project view presents a node (registered as projectViewNodeDecorator).
package com.intellij.ide.projectView;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProjectViewNodeDecorator {
  ExtensionPointName<ProjectViewNodeDecorator> EP = ExtensionPointName.create("com.intellij.projectViewNodeDecorator");

  void decorate(ProjectViewNode<?> node, PresentationData data);
}
