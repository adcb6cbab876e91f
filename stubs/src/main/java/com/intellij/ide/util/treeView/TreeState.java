// Stand-in for the host platform: which paths of a tree are expanded and selected, kept as XML and applied again.
package com.intellij.ide.util.treeView;

import org.jdom.Element;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class TreeState {
  private final List<List<String>> myExpanded = new ArrayList<>();
  private final List<List<String>> mySelected = new ArrayList<>();

  private TreeState() {}

  private static List<String> names(TreePath path) {
    List<String> result = new ArrayList<>();
    for (Object o : path.getPath()) result.add(String.valueOf(o));
    return result;
  }

  public static TreeState createOn(JTree tree) {
    TreeState state = new TreeState();
    Object root = tree.getModel().getRoot();
    if (root != null) {
      Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
      if (expanded != null) while (expanded.hasMoreElements()) state.myExpanded.add(names(expanded.nextElement()));
    }
    TreePath[] selected = tree.getSelectionPaths();
    if (selected != null) for (TreePath p : selected) state.mySelected.add(names(p));
    return state;
  }

  public static TreeState createOn(JTree tree, Object root) {
    return createOn(tree);
  }

  public static TreeState createFrom(Element element) {
    TreeState state = new TreeState();
    if (element == null) return state;
    read(element.getChild("expand"), state.myExpanded);
    read(element.getChild("select"), state.mySelected);
    return state;
  }

  private static void read(Element parent, List<List<String>> into) {
    if (parent == null) return;
    for (Element path : parent.getChildren("path")) {
      List<String> names = new ArrayList<>();
      for (Element item : path.getChildren("item")) names.add(item.getAttributeValue("name"));
      into.add(names);
    }
  }

  public void writeExternal(Element element) {
    element.addContent(write("expand", myExpanded));
    element.addContent(write("select", mySelected));
  }

  private static Element write(String name, List<List<String>> paths) {
    Element e = new Element(name);
    for (List<String> names : paths) {
      Element path = new Element("path");
      for (String n : names) path.addContent(new Element("item").setAttribute("name", n));
      e.addContent(path);
    }
    return e;
  }

  public boolean isEmpty() {
    return myExpanded.isEmpty() && mySelected.isEmpty();
  }

  /** Expands and selects the paths whose nodes (by their text) are loaded in the tree now. */
  public void applyTo(JTree tree) {
    for (List<String> names : myExpanded) {
      TreePath p = find(tree, names);
      if (p != null) tree.expandPath(p);
    }
    List<TreePath> selection = new ArrayList<>();
    for (List<String> names : mySelected) {
      TreePath p = find(tree, names);
      if (p != null) selection.add(p);
    }
    if (!selection.isEmpty()) tree.setSelectionPaths(selection.toArray(new TreePath[0]));
  }

  public void applyTo(JTree tree, Object root) {
    applyTo(tree);
  }

  private static TreePath find(JTree tree, List<String> names) {
    Object node = tree.getModel().getRoot();
    if (node == null || names.isEmpty()) return null;
    TreePath path = new TreePath(node);
    for (int i = 1; i < names.size(); i++) {
      Object next = null;
      for (int c = 0; c < tree.getModel().getChildCount(node); c++) {
        Object child = tree.getModel().getChild(node, c);
        if (String.valueOf(child).equals(names.get(i))) {
          next = child;
          break;
        }
      }
      if (next == null) return null;
      node = next;
      path = path.pathByAddingChild(node);
    }
    return path;
  }
}
