package com.intellij.database.view.ui;

import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.DbSchemaNode;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The check box tree of {@link DbSchemasSelector}: the project's data sources and their namespaces ({@link MyNode}s), the ones
 * gone from the model kept as shadow nodes so that what was checked stays shown.
 */
public class DbSchemasTree extends DbCheckBoxTree<DbSchemasTree.MyNode> {
  public DbSchemasTree(@NotNull CheckedTreeNode root, @NotNull CheckboxTreeCellRenderer renderer) {
    super(root, renderer);
  }

  /** The check box node of the node: checking one checks the other. */
  public static @NotNull CheckedTreeNode createNode(@Nullable MyNode node) {
    CheckedTreeNode res = new CheckedTreeNode(node) {
      @Override
      public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (getUserObject() instanceof MyNode n) n.setChecked(checked);
      }
    };
    if (node != null) res.setChecked(node.isChecked());
    return res;
  }

  /**
   * A data source (its object), a namespace of its model, a name the model no longer has (a shadow node: its object is the
   * name) or "all" the namespaces of a kind (object {@code "*"}, shown first when the node has all).
   */
  public static class MyNode extends DbSchemaNode<MyNode> {
    private @Nullable MyNode myAllNode;
    private boolean myHasAll;
    private List<MyNode> myChildren = new ArrayList<>();
    private List<MyNode> myShadowChildren = new ArrayList<>();

    public MyNode(@Nullable String name, @Nullable BasicMetaObject<?> meta, @Nullable Object object) {
      super(name, meta, object);
    }

    /** The "all" node (when the node has all), the children, then the shadow children. */
    @Override
    public @NotNull JBIterable<MyNode> getChildNodes() {
      if (myHasAll && myAllNode == null) myAllNode = adopt(new MyNode(null, getMeta(), "*"));
      return JBIterable.of(myHasAll ? myAllNode : null).append(myChildren).append(myShadowChildren);
    }

    public void setHasAll(boolean hasAll) {
      myHasAll = hasAll;
    }

    public @NotNull List<MyNode> getChildren() {
      return myChildren;
    }

    public void setChildren(@Nullable List<MyNode> children) {
      myChildren = adoptAll(children);
    }

    public @NotNull List<MyNode> getShadowChildren() {
      return myShadowChildren;
    }

    public void setShadowChildren(@Nullable Collection<MyNode> children) {
      myShadowChildren = adoptAll(children);
    }

    /** The node stands for a name the model no longer has, and so do its children. */
    public void makeShadow() {
      setObject(getName());
      myShadowChildren = adoptAll(JBIterable.from(myChildren).append(myShadowChildren).toList());
      myChildren = new ArrayList<>();
      for (MyNode child : myShadowChildren) child.makeShadow();
    }

    private @NotNull List<MyNode> adoptAll(@Nullable Collection<MyNode> children) {
      List<MyNode> res = new ArrayList<>();
      if (children != null) for (MyNode child : children) res.add(adopt(child));
      return res;
    }
  }
}
