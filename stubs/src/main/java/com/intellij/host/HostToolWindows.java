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
  public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, com.intellij.openapi.wm.ToolWindowAnchor anchor,
                                                    com.intellij.openapi.Disposable parentDisposable) {
    HostToolWindow window = new HostToolWindow(id, myProject);
    myWindows.put(id, window);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> {
      synchronized (this) {
        myWindows.remove(id, window);
      }
    });
    return window;
  }

  @Override
  public synchronized void unregisterToolWindow(String id) {
    myWindows.remove(id);
  }

  @Override
  public synchronized String[] getToolWindowIds() {
    java.util.Set<String> ids = new java.util.LinkedHashSet<>();
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.toolWindow")) ids.add(r.get("id"));
    ids.addAll(myWindows.keySet());
    return ids.toArray(String[]::new);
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
      for (Content c : window.getContentManager().getContents()) {
        // A content without a name has no tab title.
        if (c.getDisplayName() != null) out.println("  tab: " + c.getDisplayName());
      }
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

  /** The data-context entries the last "select" put in the program's context (the next one replaces them). */
  private static final java.util.Set<String> SELECTED_DATA = java.util.concurrent.ConcurrentHashMap.newKeySet();

  /**
   * The typed command "select ID PATH [-> ENTRY]": selects the node of the tool window's tree at PATH (the nodes' texts as
   * "toolwindow" prints them, joined by "/"; none for no selection), then, as a right click would, lists the context menu's
   * entries and runs the ENTRY (an id or a text) from it. The tree's data context stays for the next "action".
   */
  public static void select(HostProject project, String argument, PrintStream out) {
    String[] entryAndRest = argument.split("\\s*->\\s*", 2);
    String[] idAndPath = entryAndRest[0].trim().split("\\s+", 2);
    HostApplication.getInstance().invokeAndWait(() -> {
      HostToolWindow window = (HostToolWindow)getInstance(project).getToolWindow(idAndPath[0]);
      javax.swing.JTree tree = window == null ? null : com.intellij.util.ui.UIUtil.findComponentOfType(window.getComponent(), javax.swing.JTree.class);
      if (tree == null) {
        out.println("no tree in tool window " + idAndPath[0]);
        return;
      }
      javax.swing.tree.TreePath path = null;
      if (idAndPath.length > 1) {
        path = new javax.swing.tree.TreePath(tree.getModel().getRoot());
        for (String name : idAndPath[1].split("/")) {
          Object child = child(tree, path.getLastPathComponent(), name.trim());
          if (child == null) {
            javax.swing.tree.TreeModel model = tree.getModel();
            Object parent = path.getLastPathComponent();
            java.util.List<String> shown = new java.util.ArrayList<>();
            for (int i = 0; i < model.getChildCount(parent); i++) shown.add(text(tree, model.getChild(parent, i)));
            out.println("no node " + name + " under " + path + " (its nodes: " + String.join(", ", shown) + ")");
            return;
          }
          path = path.pathByAddingChild(child);
        }
      }
      if (path == null) tree.clearSelection();
      else tree.setSelectionPath(path);
      SELECTED_DATA.forEach(com.intellij.idea.Main.CONTEXT::remove);
      SELECTED_DATA.clear();
      com.intellij.openapi.actionSystem.DataSink sink = new com.intellij.openapi.actionSystem.DataSink() {
        @Override
        public <T> void set(com.intellij.openapi.actionSystem.DataKey<T> key, T data) {
          if (data != null && SELECTED_DATA.add(key.getName())) com.intellij.idea.Main.CONTEXT.put(key.getName(), data);
        }
      };
      for (java.awt.Component c = tree; c != null; c = c.getParent()) {
        if (c instanceof com.intellij.openapi.actionSystem.UiDataProvider provider) provider.uiDataSnapshot(sink);
        else if (c instanceof com.intellij.openapi.actionSystem.DataProvider provider) sink.uiDataSnapshot(provider);
      }
      out.println(path == null ? "selected nothing" : "selected " + idAndPath[1]);
      if (tree.getClientProperty(com.intellij.ui.PopupHandler.GROUP) instanceof com.intellij.openapi.actionSystem.ActionGroup group) {
        String entry = entryAndRest.length > 1 ? entryAndRest[1].trim() : null;
        Runnable[] chosen = new Runnable[1];
        menu(group, (String)tree.getClientProperty(com.intellij.ui.PopupHandler.PLACE), com.intellij.idea.Main.dataContext(project), "", entry, chosen, out);
        if (entry != null && chosen[0] == null) out.println("no enabled entry " + entry);
        if (chosen[0] != null) {
          chosen[0].run();
          out.println("performed " + entry);
        }
      }
    });
  }

  /**
   * The entries of a context menu that show, by id (else text); a group that is no popup shows its entries in place, a popup's go
   * below it (a popup with none is disabled). The first enabled one whose id or text is the entry is put in chosen.
   */
  private static void menu(com.intellij.openapi.actionSystem.ActionGroup group, String place, com.intellij.openapi.actionSystem.DataContext context,
                           String indent, String entry, Runnable[] chosen, PrintStream out) {
    for (com.intellij.openapi.actionSystem.AnAction action : group.getChildren(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(group, null, place, context))) {
      if (action instanceof com.intellij.openapi.actionSystem.Separator) continue;
      com.intellij.openapi.actionSystem.AnActionEvent event = com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, place, context);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      String id = com.intellij.openapi.actionSystem.ActionManager.getInstance().getId(action);
      boolean popup = action instanceof com.intellij.openapi.actionSystem.ActionGroup g && g.isPopup();
      if (action instanceof com.intellij.openapi.actionSystem.ActionGroup g && !popup) {
        menu(g, place, context, indent, entry, chosen, out);
        continue;
      }
      String text = event.getPresentation().getText();
      java.io.ByteArrayOutputStream entries = new java.io.ByteArrayOutputStream();
      if (popup) menu((com.intellij.openapi.actionSystem.ActionGroup)action, place, context, indent + "  ", entry, chosen, new PrintStream(entries, true));
      // a popup group with no entry that shows is disabled
      boolean enabled = event.getPresentation().isEnabled() && (!popup || entries.size() > 0);
      out.println("  menu: " + indent + (id != null ? id : text) + (enabled ? "" : " (disabled)"));
      out.print(entries);
      if (popup) continue;
      if (chosen[0] == null && event.getPresentation().isEnabled() && (entry != null && (entry.equals(id) || entry.equals(text)))) {
        chosen[0] = () -> action.actionPerformed(event);
      }
    }
  }

  /** The child of the node that the tree's renderer shows as the text (children that load in the background are waited for). */
  static Object child(javax.swing.JTree tree, Object node, String text) {
    javax.swing.tree.TreeModel model = tree.getModel();
    for (long end = System.currentTimeMillis() + 2000; model.getChildCount(node) == 0 && System.currentTimeMillis() < end; ) {
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        return null;
      }
    }
    for (int i = 0; i < model.getChildCount(node); i++) {
      Object child = model.getChild(node, i);
      String shown = text(tree, child);
      if (shown != null && shown.strip().equals(text)) return child;
    }
    return null;
  }

  /** The node's text as the tree's renderer shows it. */
  private static String text(javax.swing.JTree tree, Object node) {
    javax.swing.tree.TreeModel model = tree.getModel();
    java.awt.Component r = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, model.isLeaf(node), 0, false);
    return r instanceof com.intellij.ui.SimpleColoredComponent s ? s.getCharSequence(false).toString()
           : r instanceof javax.swing.JLabel l ? l.getText() : tree.convertValueToText(node, false, false, model.isLeaf(node), 0, false);
  }
}
