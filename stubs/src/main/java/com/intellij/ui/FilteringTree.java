// Stand-in for the host platform: a tree of nodes made from user objects (createNode, getChildren), filtered by the
// text of a search field: a node stays when it or one of its descendants matches.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

public abstract class FilteringTree<T extends DefaultMutableTreeNode, U> {
  private final Tree myTree;
  private final T myRoot;
  private final SearchTreeModel<T, U> mySearchModel;
  private final SearchTextField mySearchField = new SearchTextField(false);
  private JComponent myComponent;

  protected FilteringTree(Tree tree, T root) {
    myTree = tree;
    myRoot = root;
    mySearchModel = new SearchTreeModel<>(this, root);
    tree.setModel(mySearchModel);
    mySearchField.addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        mySearchModel.refilter();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        mySearchModel.refilter();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        mySearchModel.refilter();
      }
    });
  }

  protected abstract Class<? extends T> getNodeClass();

  protected abstract T createNode(U obj);

  protected abstract Iterable<U> getChildren(U obj);

  protected String getText(U obj) {
    return obj == null ? "" : obj.toString();
  }

  public T getRoot() {
    return myRoot;
  }

  public Tree getTree() {
    return myTree;
  }

  public SearchTreeModel<T, U> getSearchModel() {
    return mySearchModel;
  }

  public SearchTextField installSearchField() {
    return mySearchField;
  }

  /** The tree with the search field above it. */
  public JComponent getComponent() {
    if (myComponent == null) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(mySearchField, BorderLayout.NORTH);
      panel.add(myTree, BorderLayout.CENTER);
      myComponent = panel;
    }
    return myComponent;
  }

  public void installSimple() {
    TreeSpeedSearch.installOn(myTree);
  }

  public U getUserObject(TreeNode node) {
    return mySearchModel.getUserObject(node);
  }

  protected boolean useIdentityHashing() {
    return false;
  }

  /** The model of the tree: the nodes made for the user objects, with those that neither match nor hold a match left out. */
  public static class SearchTreeModel<N extends DefaultMutableTreeNode, U> extends DefaultTreeModel {
    private final FilteringTree<N, U> myTree;
    private final Map<U, N> myNodes = new HashMap<>();

    SearchTreeModel(FilteringTree<N, U> tree, N root) {
      super(root);
      myTree = tree;
    }

    private com.intellij.ui.speedSearch.SpeedSearchSupply mySpeedSearch;

    public com.intellij.ui.speedSearch.SpeedSearchSupply getSpeedSearch() {
      return mySpeedSearch;
    }

    /** The speed search that filters the tree instead of the search field: its prefix is the filter. */
    public void setSpeedSearch(com.intellij.ui.speedSearch.SpeedSearchSupply speedSearch) {
      mySpeedSearch = speedSearch;
      if (speedSearch != null) speedSearch.addChangeListener(e -> refilter());
      refilter();
    }

    @SuppressWarnings("unchecked")
    public U getRootObject() {
      return (U)((DefaultMutableTreeNode)getRoot()).getUserObject();
    }

    @SuppressWarnings("unchecked")
    public U getUserObject(Object node) {
      return node instanceof DefaultMutableTreeNode n ? (U)n.getUserObject() : null;
    }

    public N getCachedNode(U object) {
      return myNodes.get(object);
    }

    public N getNode(U object) {
      return myNodes.get(object);
    }

    /** Builds the nodes again from the user objects, then filters. */
    public void updateStructure() {
      myNodes.clear();
      refilter();
    }

    @SuppressWarnings("unchecked")
    public void refilter() {
      N root = (N)getRoot();
      U rootObject = getRootObject();
      String text = mySpeedSearch != null ? mySpeedSearch.getEnteredPrefix() : myTree.mySearchField.getText();
      String filter = text == null ? "" : text.trim().toLowerCase();
      root.removeAllChildren();
      if (rootObject != null) {
        myNodes.put(rootObject, root);
        build(root, rootObject, filter);
      }
      reload();
    }

    private boolean build(N node, U object, String filter) {
      boolean any = false;
      for (U child : myTree.getChildren(object)) {
        N childNode = myNodes.computeIfAbsent(child, myTree::createNode);
        childNode.removeAllChildren();
        boolean below = build(childNode, child, filter);
        String text = myTree.getText(child);
        if (filter.isEmpty() || below || (text != null && text.toLowerCase().contains(filter))) {
          node.add(childNode);
          any = true;
        }
      }
      return any;
    }
  }
}
