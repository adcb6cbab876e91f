// Stand-in for the host platform: the project view as text: a folder's files as nodes, presented by the registered node decorators.
package com.intellij.host;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.LayeredIcon;

import javax.swing.Icon;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class HostProjectView {
  private HostProjectView() {}

  /** `projectview [FOLDER]`: the files of the folder (the project's), one a line, with the layers of a node's icon that a decorator layered
   * [ignored] where a registered ignoredFileProvider ignores the file, its colour where an editorTabColorProvider gives one. */
  public static void command(HostProject project, String argument, PrintStream out) {
    VirtualFile folder = LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.getBasePath()).resolve(argument));
    if (folder == null || !folder.isDirectory()) {
      out.println("no folder " + argument);
      return;
    }
    VirtualFile[] children = folder.getChildren();
    Arrays.sort(children, Comparator.comparing(VirtualFile::getName));
    for (VirtualFile file : children) {
      FileNode node = new FileNode(project, file);
      PresentationData data = node.getPresentation();
      for (ProjectViewNodeDecorator decorator : ProjectViewNodeDecorator.EP.getExtensionList()) {
        decorator.decorate(node, data);
      }
      Icon icon = data.getIcon(false);
      out.println(file.getName() + (file.isDirectory() ? "/" : "") +
                  (icon instanceof LayeredIcon layered ? " [icon layers: " + layered.getAllLayers().length + "]" : "") +
                  (isIgnored(project, file) ? " [ignored]" : "") + colour(project, file) + text(data));
    }
  }

  /** The colour the first registered editorTabColorProvider gives the file's node, as " [colour #RRGGBB]", or "". */
  private static String colour(HostProject project, VirtualFile file) {
    for (var provider : com.intellij.openapi.fileEditor.impl.EditorTabColorProvider.EP_NAME.getExtensionList()) {
      java.awt.Color colour = provider.getProjectViewColor(project, file);
      if (colour != null) return String.format(" [colour #%06x]", colour.getRGB() & 0xffffff);
    }
    return "";
  }

  /** The text a decorator gave the node in fragments, as " [text: TEXT]", or "". */
  private static String text(PresentationData data) {
    if (data.getColoredText().isEmpty()) return "";
    StringBuilder text = new StringBuilder();
    for (var fragment : data.getColoredText()) text.append(fragment.getText());
    return " [text: " + text + "]";
  }

  /** Whether a registered ignoredFileProvider ignores the file (version control's ignored files). */
  private static boolean isIgnored(HostProject project, VirtualFile file) {
    com.intellij.openapi.vcs.FilePath path = new com.intellij.openapi.vcs.UrlFilePath(file);
    return com.intellij.openapi.vcs.changes.IgnoredFileProvider.IGNORE_FILE.getExtensionList().stream()
      .anyMatch(provider -> provider.isIgnoredFile(project, path));
  }

  private static final class FileNode extends ProjectViewNode<VirtualFile> {
    FileNode(Project project, VirtualFile file) {
      super(project, file);
    }

    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
      return List.of();
    }

    @Override
    protected void update(PresentationData presentation) {
      presentation.setPresentableText(getValue().getName());
      presentation.setIcon(getValue().isDirectory() ? AllIcons.Nodes.Folder : com.intellij.util.IconUtil.getIcon(getValue(), 0, getProject()));
    }

    @Override
    public VirtualFile getVirtualFile() {
      return getValue();
    }
  }
}
