/*
 * Panel holding the drag-and-drop palette tree, whose content comes from a SimpleGraphDnDStructure
 * through an asynchronous tree model.
 */
package com.intellij.openapi.graph.builder.dnd;

import com.intellij.openapi.Disposable;
import com.intellij.ui.components.panels.Wrapper;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.tree.StructureTreeModel;

import java.awt.BorderLayout;

import javax.swing.ToolTipManager;

import org.jetbrains.annotations.NotNull;

public final class SimpleDnDPanel<T> extends Wrapper {
  private final DraggedComponentsTree myTree;
  private final StructureTreeModel<SimpleGraphDnDStructure> myModel;

  public SimpleDnDPanel(SimpleGraphDnDStructure structure, @NotNull Disposable parent) {
    super();

    // Both the structure model and the async model are tied to the given parent and are disposed
    // with it.
    myModel = new StructureTreeModel<>(structure, parent);
    myTree = new DraggedComponentsTree(new AsyncTreeModel(myModel, parent));
    // Registering with the tooltip manager lets the tree show tooltips.
    ToolTipManager.sharedInstance().registerComponent(myTree);
    add(myTree, BorderLayout.CENTER);
  }

  public DraggedComponentsTree getTree() {
    return myTree;
  }

  public void updateTree() {
    // Invalidating makes the tree rebuild its nodes from the structure in the background instead
    // of on the caller's thread.
    myModel.invalidateAsync();
  }
}
