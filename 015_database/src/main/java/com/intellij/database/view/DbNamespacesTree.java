package com.intellij.database.view;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicNamespaceOwner;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternEntryKey;
import com.intellij.database.util.TreePatternNode;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * The tree of {@link DbNamespaceNode}s of a data source's scope editor: its nodes are the namespaces of the model, the
 * names and patterns of the scope the model lacks, and the "all" and current nodes; checking them makes the scope
 * ({@link #buildPattern}) and a scope checks them ({@link #recheck}).
 */
public final class DbNamespacesTree {
  private boolean mySkipSpecForRoot;

  /** Whether the root shows no "all" and current nodes (a server of one database). */
  public void setSkipSpecForRoot(boolean skipSpecForRoot) {
    mySkipSpecForRoot = skipSpecForRoot;
  }

  /** Makes the namespaces of the model the children of the root (and the schemas of its databases theirs), keeping the shadow nodes. */
  public void addNodes(@NotNull DbNamespaceNode root, @Nullable BasicRoot modelRoot) {
    root.setHasAllAndCur(!mySkipSpecForRoot);
    if (modelRoot != null) addNodes(root, (BasicNamespaceOwner)modelRoot);
  }

  private static void addNodes(@NotNull DbNamespaceNode node, @NotNull BasicNamespaceOwner owner) {
    List<DbNamespaceNode> children = new ArrayList<>();
    List<DbNamespaceNode> old = new ArrayList<>(node.getNamespaceChildren());
    for (BasicNamespace ns : owner.getNamespaces()) {
      DbNamespaceNode child = findByName(old, ns.getName(), ns.getKind());
      if (child == null) child = new DbNamespaceNode(ns.getName(), ns.getMetaObject(), ns);
      else {
        old.remove(child);
        child.setObject(ns);
      }
      children.add(child);
      if (ns instanceof BasicNamespaceOwner o && !o.getNamespaces().isEmpty()) {
        child.setHasAllAndCur(true);
        addNodes(child, o);
      }
    }
    // what the model no longer has stays as a name of the scope
    for (DbNamespaceNode gone : old) {
      if (gone.getObject() instanceof BasicElement) gone.setObject(gone.getName());
      children.add(gone);
    }
    node.setNamespaceChildren(children);
  }

  private static @Nullable DbNamespaceNode findByName(@NotNull Collection<DbNamespaceNode> nodes, @Nullable String name, @Nullable ObjectKind kind) {
    for (DbNamespaceNode n : nodes) {
      if (Objects.equals(n.getName(), name) && n.getKind() == kind) return n;
    }
    return null;
  }

  /** Adds shadow nodes for the names the groups of the scope hold and the node's children lack, and filter nodes for its patterns. */
  public static void fillShadowChildren(@NotNull List<TreePatternNode.Group> groups, @NotNull DbNamespaceNode node) {
    for (TreePatternNode.Group group : groups) {
      BasicMetaObject<?> meta = node.getMeta() == null ? null : node.getMeta().getChild(group.kind);
      if (meta == null) continue;
      for (TreePatternNode.BaseNaming naming : group.children) {
        if (!(naming instanceof TreePatternNode.PatternWrapper pw)) continue;
        DbNamespaceNode child;
        TreePatternEntryKey key = pw.getKey();
        if (key instanceof TreePatternEntryKey.Plain plain) {
          child = findByName(node.getNamespaceChildren(), plain.getName(), group.kind);
          if (child == null) {
            child = new DbNamespaceNode(plain.getName(), meta, plain.getName());
            List<DbNamespaceNode> children = new ArrayList<>(node.getNamespaceChildren());
            children.add(child);
            node.setNamespaceChildren(children);
          }
        }
        else if (key instanceof TreePatternEntryKey.Regex) {
          child = null;
          for (DbNamespaceNode f : node.getFilterChildren()) {
            if (pw.equals(f.getObject())) child = f;
          }
          if (child == null) {
            child = new DbNamespaceNode(pw.getText(), meta, pw);
            List<DbNamespaceNode> filters = new ArrayList<>(node.getFilterChildren());
            filters.add(child);
            node.setFilterChildren(filters);
          }
        }
        else continue;
        fillShadowChildren(pw.groups, child);
      }
    }
  }

  /** Checks the nodes under the root that the patterns name, and unchecks the others. */
  public void recheck(@NotNull DbNamespaceNode root, @NotNull Collection<? extends TreePatternNode> patterns) {
    List<TreePatternNode.Group> groups = new ArrayList<>();
    for (TreePatternNode p : patterns) {
      if (p instanceof TreePatternNode.Group g) groups.add(g);
    }
    recheck(root, groups);
  }

  private static void recheck(@NotNull DbNamespaceNode node, @NotNull List<TreePatternNode.Group> groups) {
    for (DbNamespaceNode child : node.getChildNodes()) {
      TreePatternNode.BaseNaming naming = findNaming(groups, child);
      child.setChecked(naming != null);
      recheck(child, naming == null ? List.of() : naming.groups);
    }
  }

  private static @Nullable TreePatternNode.BaseNaming findNaming(@NotNull List<TreePatternNode.Group> groups, @NotNull DbNamespaceNode node) {
    for (TreePatternNode.Group g : groups) {
      if (g.kind != node.getKind()) continue;
      for (TreePatternNode.BaseNaming n : g.children) {
        if (n instanceof TreePatternNode.PatternWrapper pw && pw.getKey().equals(keyOf(node))) return n;
      }
    }
    return null;
  }

  private static @Nullable TreePatternEntryKey keyOf(@NotNull DbNamespaceNode node) {
    Object o = node.getObject();
    if (o == "*") return TreePatternEntryKey.All.INSTANCE;
    if (node instanceof DbNamespaceNode.CurNode) return TreePatternEntryKey.Cur.INSTANCE;
    if (o instanceof TreePatternNode.PatternWrapper pw) return pw.getKey();
    return node.getName() == null ? null : new TreePatternEntryKey.Plain(node.getName());
  }

  /**
   * The scope the checked nodes under the root make; with {@code perm}, the structure to keep instead: the names and
   * patterns that are no namespaces of the model, checked or not.
   */
  public static @NotNull TreePattern buildPattern(@NotNull DbNamespaceNode root, boolean perm) {
    List<String> entries = new ArrayList<>();
    boolean multiDatabase = false;
    for (DbNamespaceNode child : root.getChildNodes()) {
      if (child.getKind() == ObjectKind.DATABASE) multiDatabase = true;
      List<String> sub = new ArrayList<>();
      for (DbNamespaceNode s : child.getChildNodes()) {
        if (isIncluded(s, perm)) sub.add(textOf(s));
      }
      if (!isIncluded(child, perm) && sub.isEmpty()) continue;
      entries.add(textOf(child) + (sub.isEmpty() ? "" : ":" + String.join(",", sub)));
    }
    return TreePattern.parse(String.join(multiDatabase ? ";" : ",", entries), multiDatabase);
  }

  private static boolean isIncluded(@NotNull DbNamespaceNode node, boolean perm) {
    if (!perm) return node.isChecked();
    Object o = node.getObject();
    return o instanceof String && o != "*" && !(node instanceof DbNamespaceNode.CurNode) || o instanceof TreePatternNode.PatternWrapper;
  }

  private static @NotNull String textOf(@NotNull DbNamespaceNode node) {
    TreePatternEntryKey key = keyOf(node);
    if (node.getObject() instanceof TreePatternNode.PatternWrapper pw) return pw.getText();
    if (!(key instanceof TreePatternEntryKey.Plain plain)) return String.valueOf(key);
    String name = plain.getName();
    boolean plainText = !name.isEmpty() && name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_' || c == '$');
    return plainText ? name : "\"" + name.replace("\"", "") + "\"";
  }

  /** The name of the namespace the node stands for. */
  public static @Nullable String getNodeName(@NotNull DbNamespaceNode node) {
    return node.getName();
  }

  /** The name of the namespace holding the node's one (the database of a schema); null at the top. */
  public static @Nullable String getParentName(@NotNull DbNamespaceNode node) {
    DbNamespaceNode parent = node.getParent();
    return parent == null ? null : parent.getName();
  }

  /** The text of the current node of the node's kind ("Current schema"). */
  public static @NotNull String getCurrentNodeText(@NotNull DbNamespaceNode node) {
    return DatabaseBundle.message("data.source.scope.editor.tree.current.node.text", kindName(node.getKind(), false));
  }

  /** The text of the "all" node of the node's kind ("All schemas"). */
  public static @NotNull String getAllNodeText(@NotNull DbNamespaceNode node) {
    return DatabaseBundle.message("data.source.scope.editor.tree.all.node.text", kindName(node.getKind(), true));
  }

  private static String kindName(@Nullable ObjectKind kind, boolean plural) {
    ObjectKind k = kind == null ? ObjectKind.SCHEMA : kind;
    return StringUtil.toLowerCase(plural ? k.getPluralPresentableName() : k.getPresentableName());
  }

  /** Whether the node is the namespace marked as the current one (a database by its name, a schema by its and its database's). */
  public static boolean matches(@Nullable Couple<String> current, @NotNull DbNamespaceNode node) {
    if (current == null) return false;
    return node.getKind() == ObjectKind.DATABASE ? matches(current, node.getName(), null)
                                                 : matches(current, getParentName(node), node.getName());
  }

  /** Whether the marked current namespace is the one of the names. */
  public static boolean matches(@Nullable Couple<String> current, @Nullable String parentName, @Nullable String name) {
    return current != null && Objects.equals(current.first, parentName) && Objects.equals(current.second, name);
  }
}
