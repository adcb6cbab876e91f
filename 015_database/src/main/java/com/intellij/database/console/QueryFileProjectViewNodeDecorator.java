package com.intellij.database.console;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.openapi.vfs.VirtualFile;

/** The project view's node of a query file or console shows its data source (registered as projectViewNodeDecorator). */
final class QueryFileProjectViewNodeDecorator implements ProjectViewNodeDecorator {
  @Override
  public void decorate(ProjectViewNode<?> node, PresentationData data) {
    VirtualFile file = node.getVirtualFile();
    if (file != null && node.getProject() != null) QueryVirtualFileDecorator.INSTANCE.overwriteDecoration(node.getProject(), file, data);
  }
}
