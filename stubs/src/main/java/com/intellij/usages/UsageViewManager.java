// Stand-in for the host platform: shows found usages in the Find tool window, one tab a search: a tree of the target and below
// it the usages' texts; a double click (or Enter) on a usage navigates to it.
package com.intellij.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.ContentFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class UsageViewManager {
  private final Project myProject;

  private UsageViewManager(Project project) {
    myProject = project;
  }

  public static @NotNull UsageViewManager getInstance(@NotNull Project project) {
    return new UsageViewManager(project);
  }

  public void showUsages(UsageTarget @NotNull [] targets, Usage @NotNull [] usages, @NotNull UsageViewPresentation presentation) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(targets.length == 0 ? "Usages" : targets[0].getPresentation().getPresentableText());
    for (Usage usage : usages) {
      root.add(new DefaultMutableTreeNode(usage) {
        @Override
        public String toString() {
          return usage.getPresentation().getPlainText();
        }
      });
    }
    JTree tree = new JTree(root);
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() < 2 || !(tree.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode node)) return;
        if (node.getUserObject() instanceof Usage usage && usage.canNavigate()) usage.navigate(true);
      }
    });
    ToolWindowManager manager = ToolWindowManager.getInstance(myProject);
    ToolWindow window = manager.getToolWindow("Find");
    if (window == null) window = manager.registerToolWindow("Find", true, ToolWindowAnchor.BOTTOM, myProject);
    String title = targets.length == 0 ? "Usages" : targets[0].getPresentation().getPresentableText();
    com.intellij.ui.content.Content content = ContentFactory.getInstance().createContent(new JScrollPane(tree), title, false);
    window.getContentManager().addContent(content);
    window.getContentManager().setSelectedContent(content);
    window.activate(null);
  }
}
