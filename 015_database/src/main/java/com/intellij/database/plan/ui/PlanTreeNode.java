/*
 * Mirrors a plan node graph as an immutable Swing TreeNode tree. The whole tree is built eagerly
 * in the constructor, where each wrapper creates wrappers for its children and passes itself as
 * their parent. A RefNode of type REUSE is replaced by the node it refers to, so the referenced
 * subtree is duplicated under every reusing place.
 */
package com.intellij.database.plan.ui;

import com.intellij.database.plan.PlanModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlanTreeNode implements TreeNode {
  private final PlanModel.GenericNode myNode;
  private final PlanTreeNode myParent;
  private final List<PlanTreeNode> myChildren;

  public static PlanTreeNode create(@NotNull PlanModel.GenericNode node) {
    return new PlanTreeNode(node);
  }

  private PlanTreeNode(@NotNull PlanModel.GenericNode node) {
    this(node, null);
  }
  private PlanTreeNode(@NotNull PlanModel.GenericNode node, @Nullable PlanTreeNode parent) {
    // Children below are read from the substituted node, so a reuse reference expands into the
    // full referenced subtree.
    myNode = node instanceof PlanModel.RefNode rn && rn.getType() == PlanModel.NodeType.REUSE ? rn.getRef() : node;
    myParent = parent;
    myChildren = new ArrayList<>(myNode.getChildren().length);
    for (PlanModel.GenericNode child : myNode.getChildren()) {
      myChildren.add(new PlanTreeNode(child, this));
    }
  }

  @Override
  public TreeNode getChildAt(int childIndex) {
    return myChildren.get(childIndex);
  }

  @Override
  public int getChildCount() {
    return myChildren.size();
  }

  @Override
  public TreeNode getParent() {
    return myParent;
  }

  @Override
  public int getIndex(TreeNode node) {
    // Returns -1 for a node that is not one of these children.
    return myChildren.indexOf(node);
  }

  @Override
  public boolean getAllowsChildren() {
    // Always true, even for leaves; leaf status comes from isLeaf, which checks for an empty child
    // list.
    return true;
  }

  @Override
  public boolean isLeaf() {
    return myChildren.isEmpty();
  }

  @Override
  public Enumeration children() {
    return Collections.enumeration(myChildren);
  }

  public PlanModel.GenericNode getNode() {
    return myNode;
  }

  @Override
  public String toString() {
    return myNode.getType().toString() + " (" + myNode.getTitle() + ")";
  }
}
