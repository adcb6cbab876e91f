package com.intellij.database.view;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree with check boxes over the namespaces of a model: what it stands for ({@link #getObject}: a namespace,
 * {@code "*"} for all the namespaces of a kind, a pattern...), its kind, its children and whether it is checked. A check
 * change is told to the reporter of the root.
 */
public abstract class DbSchemaNode<N extends DbSchemaNode<N>> {
  private @Nullable String myName;
  private final @Nullable BasicMetaObject<?> myMeta;
  private @Nullable Object myObject;
  private @Nullable N myParent;
  private boolean myChecked;
  private @Nullable DbSchemaNodeReporter<N> myRootReporter;

  protected DbSchemaNode(@Nullable String name, @Nullable BasicMetaObject<?> meta, @Nullable Object object) {
    myName = name;
    myMeta = meta;
    myObject = object;
  }

  public @Nullable String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = name;
  }

  public @Nullable Object getObject() {
    return myObject;
  }

  public void setObject(@Nullable Object object) {
    myObject = object;
  }

  public @Nullable N getParent() {
    return myParent;
  }

  /** Makes this node the child's parent; the child is returned. */
  @SuppressWarnings("unchecked")
  protected @NotNull N adopt(@NotNull N child) {
    ((DbSchemaNode<N>)child).myParent = (N)this;
    return child;
  }

  public @Nullable BasicMetaObject<?> getMeta() {
    return myMeta;
  }

  /** The kind of the namespaces the node stands for; null for the root. */
  public @Nullable ObjectKind getKind() {
    BasicMetaObject<?> meta = getMeta();
    return meta == null ? null : meta.kind;
  }

  /** The children as the tree shows them. */
  public abstract @NotNull JBIterable<N> getChildNodes();

  /** The children that stand for namespaces (no "all" and no current-namespace nodes). */
  public @NotNull JBIterable<N> getSimpleChildNodes() {
    return getChildNodes().filter(n -> n.getObject() != "*" && !n.isSpecial());
  }

  /** The "all" children (one a kind of child namespaces); null when the node has none. */
  public @Nullable JBIterable<N> getAllNodes() {
    JBIterable<N> all = getChildNodes().filter(n -> n.getObject() == "*");
    return all.isEmpty() ? null : all;
  }

  public @Nullable N getAllNode(@Nullable ObjectKind kind) {
    JBIterable<N> all = getAllNodes();
    return all == null ? null : all.find(n -> n.getKind() == kind);
  }

  public @Nullable N getAllNode(@Nullable BasicMetaObject<?> meta) {
    return meta == null ? null : getAllNode(meta.kind);
  }

  /** Whether the node stands for no namespace of the model but for a rule (the current one). */
  protected boolean isSpecial() {
    return false;
  }

  public boolean isChecked() {
    return myChecked;
  }

  @SuppressWarnings("unchecked")
  public void setChecked(boolean checked) {
    if (myChecked == checked) return;
    myChecked = checked;
    N root = (N)this;
    while (root.getParent() != null) root = root.getParent();
    DbSchemaNodeReporter<N> reporter = ((DbSchemaNode<N>)root).myRootReporter;
    if (reporter != null) reporter.onNodeChecked((N)this);
  }

  public void setRootReporter(@Nullable DbSchemaNodeReporter<N> reporter) {
    myRootReporter = reporter;
  }

  @Override
  public String toString() {
    return String.valueOf(myName != null ? myName : myObject);
  }
}
