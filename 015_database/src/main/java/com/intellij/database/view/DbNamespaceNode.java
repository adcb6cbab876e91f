package com.intellij.database.view;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the tree of a data source's namespaces that the scope editor checks: a namespace of the model, a name that
 * the scope holds but the model doesn't (a shadow node: its object is the name), a pattern (a filter: its object is the
 * pattern), "all" the namespaces of a kind (object {@code "*"}) or the current one ({@link CurNode}).
 */
public class DbNamespaceNode extends DbSchemaNode<DbNamespaceNode> {
  private final List<DbNamespaceNode> myChildren = new ArrayList<>();
  private List<DbNamespaceNode> myFilterChildren = new ArrayList<>();
  private boolean myHasAllAndCur;
  private final Map<BasicMetaObject<?>, DbNamespaceNode> myAllNodes = new LinkedHashMap<>();
  private final Map<BasicMetaObject<?>, DbNamespaceNode> myCurNodes = new LinkedHashMap<>();

  public DbNamespaceNode(@Nullable String name, @Nullable BasicMetaObject<?> meta, @Nullable Object object) {
    super(name, meta, object);
  }

  /** The "all" and current nodes of each kind of child namespaces first (when the node has them), the namespaces, then the filters. */
  @Override
  public @NotNull JBIterable<DbNamespaceNode> getChildNodes() {
    List<DbNamespaceNode> res = new ArrayList<>();
    if (myHasAllAndCur) {
      for (BasicMetaObject<?> meta : getWildcardMetas()) {
        res.add(myAllNodes.computeIfAbsent(meta, m -> adopt(new DbNamespaceNode(null, m, "*"))));
        res.add(myCurNodes.computeIfAbsent(meta, m -> adopt(new CurNode(m))));
      }
    }
    res.addAll(myChildren);
    res.addAll(myFilterChildren);
    return JBIterable.from(res);
  }

  /** The namespace children (of the model, or shadow ones). */
  @NotNull List<DbNamespaceNode> getNamespaceChildren() {
    return myChildren;
  }

  void setNamespaceChildren(@NotNull List<DbNamespaceNode> children) {
    myChildren.clear();
    for (DbNamespaceNode c : children) myChildren.add(adopt(c));
  }

  public @NotNull List<DbNamespaceNode> getFilterChildren() {
    return myFilterChildren;
  }

  public void setFilterChildren(@NotNull List<DbNamespaceNode> filters) {
    myFilterChildren = new ArrayList<>(filters);
    for (DbNamespaceNode f : myFilterChildren) adopt(f);
  }

  /** Whether the node shows an "all" and a current node for each kind of its child namespaces. */
  public void setHasAllAndCur(boolean hasAllAndCur) {
    myHasAllAndCur = hasAllAndCur;
  }

  /** The meta objects of the kinds of namespaces under this node's kind (schemas under a database, say). */
  public @NotNull JBIterable<BasicMetaObject<?>> getWildcardMetas() {
    BasicMetaObject<?> meta = getMeta();
    return meta == null ? JBIterable.empty() : JBIterable.<BasicMetaObject<?>>from(meta.children).filter(c -> c.kindOf(BasicMateNamespace.class));
  }


  /** The node of the current namespace of a kind among its parent's children. */
  public static class CurNode extends DbNamespaceNode {
    public CurNode(@NotNull BasicMetaObject<?> meta) {
      super("@", meta, "@");
    }

    /** The namespace of the model that is the current one of the node's kind under the parent, or null. */
    public @Nullable DasObject getCurObject() {
      DbNamespaceNode parent = getParent();
      if (parent == null) return null;
      for (DbNamespaceNode c : parent.getNamespaceChildren()) {
        if (c.getObject() instanceof BasicMateNamespace ns && ns.isCurrent() && ns.getKind() == getKind()) return ns;
      }
      return null;
    }

    @Override
    protected boolean isSpecial() {
      return true;
    }
  }
}
