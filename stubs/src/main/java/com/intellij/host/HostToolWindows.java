// Stand-in for the host platform: the tool windows of a project, made from the toolWindow registrations of plugin.xml.
package com.intellij.host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import javax.swing.JFrame;
import javax.swing.WindowConstants;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HostToolWindows extends ToolWindowManager {
  private static final Map<Project, HostToolWindows> INSTANCES = new WeakHashMap<>();
  private final Project myProject;
  private final Map<String, HostToolWindow> myWindows = new LinkedHashMap<>();

  private HostToolWindows(Project project) {
    myProject = project;
  }

  public static synchronized HostToolWindows getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, HostToolWindows::new);
  }

  @Override
  public synchronized ToolWindow getToolWindow(String id) {
    HostToolWindow window = myWindows.get(id);
    if (window != null) return window;
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.toolWindow")) {
      if (!id.equals(r.get("id"))) continue;
      window = new HostToolWindow(id, myProject);
      myWindows.put(id, window);
      String factoryClass = r.get("factoryClass");
      if (factoryClass != null) {
        ToolWindowFactory factory = (ToolWindowFactory)((HostComponentManager)myProject).newInstance(HostComponentManager.loadClass(factoryClass));
        factory.init(window);
        window.setAvailable(factory.shouldBeAvailable(myProject));
        factory.createToolWindowContent(myProject, window);
      }
      myProject.getMessageBus().syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC).toolWindowsRegistered(List.of(id), this);
      return window;
    }
    return null;
  }

  @Override
  public String[] getToolWindowIds() {
    return PluginRegistry.getInstance().extensions("com.intellij.toolWindow").stream().map(r -> r.get("id")).toArray(String[]::new);
  }

  @Override
  public void invokeLater(Runnable runnable) {
    HostApplication.getInstance().invokeLater(runnable);
  }

  /** The links the filters found in the consoles of the container. */
  private static void links(java.awt.Container container, PrintStream out) {
    for (java.awt.Component c : container.getComponents()) {
      if (c instanceof com.intellij.execution.impl.ConsoleViewImpl console) {
        String text = console.getText();
        for (com.intellij.execution.filters.Filter.ResultItem link : console.getHyperlinks()) {
          if (link instanceof com.intellij.execution.impl.InlayProvider inlay && link.getHighlightStartOffset() < text.length()) {
            int lineStart = text.lastIndexOf('\n', link.getHighlightStartOffset() - 1) + 1;
            var editor = new HostEditor(new HostDocument(text), console.getProject(), null, true, com.intellij.openapi.editor.EditorKind.CONSOLE);
            var renderer = inlay.createInlayRenderer(editor);
            out.println("  inlay: " + text.substring(lineStart, link.getHighlightStartOffset() + 1).strip() + " -> "
                        + (renderer instanceof com.intellij.codeInsight.hints.presentation.PresentationRenderer r ? r.getPresentation().getText() : renderer));
          }
          if (link.getHyperlinkInfo() == null || link.getHighlightEndOffset() > text.length()) continue;
          out.println("  link: " + text.substring(link.getHighlightStartOffset(), link.getHighlightEndOffset()) + " -> " + link.getHyperlinkInfo());
        }
      }
      else if (c instanceof java.awt.Container inner) links(inner, out);
    }
  }

  /** The trees of the container: each node of a tree's model as its renderer shows it, its children (loaded first) below it. */
  private static void trees(java.awt.Container container, PrintStream out) {
    for (java.awt.Component c : container.getComponents()) {
      if (c instanceof javax.swing.JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root != null) tree(tree, root, 0, tree.isRootVisible(), out);
      }
      else if (c instanceof java.awt.Container inner) trees(inner, out);
    }
  }

  private static void tree(javax.swing.JTree tree, Object node, int depth, boolean shown, PrintStream out) {
    javax.swing.tree.TreeModel model = tree.getModel();
    boolean leaf = model.isLeaf(node);
    if (shown) {
      java.awt.Component r = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, leaf, 0, false);
      String text = r instanceof com.intellij.ui.SimpleColoredComponent s ? s.getCharSequence(false).toString()
                    : r instanceof javax.swing.JLabel l ? l.getText() : tree.convertValueToText(node, false, false, leaf, 0, false);
      out.println("  tree: " + "  ".repeat(depth) + (text == null ? "" : text.stripTrailing()));
    }
    if (leaf || depth > 12) return;
    // A model that loads children in the background shows none until they arrive: wait a little for them.
    for (long end = System.currentTimeMillis() + 2000; model.getChildCount(node) == 0 && System.currentTimeMillis() < end; ) {
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        return;
      }
    }
    for (int i = 0; i < model.getChildCount(node); i++) tree(tree, model.getChild(node, i), shown ? depth + 1 : depth, true, out);
  }

  /** The typed command "toolwindow [ID]": lists the tool window ids, or makes one, lists its tabs and texts, and shows it. */
  public static void command(HostProject project, String argument, PrintStream out) {
    String id = argument.trim();
    HostToolWindows manager = getInstance(project);
    if (id.isEmpty()) {
      for (String each : manager.getToolWindowIds()) out.println("toolwindow: " + each);
      return;
    }
    HostApplication.getInstance().invokeAndWait(() -> {
      HostToolWindow window = (HostToolWindow)manager.getToolWindow(id);
      if (window == null) {
        out.println("no tool window " + id);
        return;
      }
      window.activate(null);
      out.println("toolwindow " + id + " \"" + window.getStripeShortTitle() + "\"");
      for (Content c : window.getContentManager().getContents()) out.println("  tab: " + c.getDisplayName());
      HostEditorCommands.texts(window.getComponent(), out);
      trees(window.getComponent(), out);
      links(window.getComponent(), out);
      if (GraphicsEnvironment.isHeadless()) return;
      JFrame frame = new JFrame(window.getTitle());
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.setContentPane(window.getComponent());
      frame.setSize(400, 600);
      frame.setVisible(true);
    });
  }
}
