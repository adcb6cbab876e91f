/*
 * Builds a popup that shows the database tree pruned to the paths leading to elements of the
 * requested meta kinds, and hands a double-clicked matching element, together with its data
 * source, to the consumer. The public createPopup creates a disposable that the async tree model
 * lives under. Once the popup exists, that disposable is tied to the popup; if building fails, it
 * is disposed at once. The tree uses a filtered structure and is rendered with the database node
 * presentation. Speed search matches that same presentable text, and the given node is preselected
 * once its path resolves.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.explorer.structure.DvFun;
import com.intellij.database.explorer.structure.DvTreeStructureService;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseStructure;
import com.intellij.database.view.DbNodeDescriptor;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbTreeSelectorPopup {
  public static @NotNull <T extends BasicElement> JBPopup createPopup(
    @NotNull Project project,
    @Nullable BasicNode selection,
    @NotNull BasicMetaObject<? extends T> @NotNull [] filter,
    @NotNull BiConsumer<RawDataSource, T> consumer
  ) {
    // The async tree model is bound to this disposable. Nulling the local after registering it
    // with the popup keeps the finally block from disposing it, so it is released early only when
    // building the popup throws.
    Disposable disposable = Disposer.newDisposable();
    try {
      JBPopup popup = createPopup(project, disposable, selection, filter, consumer);
      Disposer.register(popup, disposable);
      disposable = null;
      return popup;
    }
    finally {
      if (disposable != null) {
        Disposer.dispose(disposable);
      }
    }
  }

  @SuppressWarnings("SameParameterValue")
  private static @NotNull <T extends BasicElement> JBPopup createPopup(
    @NotNull Project project,
    @NotNull Disposable disposable,
    @Nullable BasicNode selection,
    @NotNull BasicMetaObject<? extends T> @NotNull [] filter,
    @NotNull BiConsumer<RawDataSource, T> consumer
  ) {
    DvTreeStructureService struct = project.getService(DvTreeStructureService.class);
    DatabaseStructure structure = createFilteredStructure(struct, filter);
    AsyncTreeModel treeModel = new AsyncTreeModel(structure, disposable);
    Tree tree = new Tree(treeModel);
    MyNodeRenderer rr = new MyNodeRenderer(project, struct);
    TreeSpeedSearch.installOn(tree, true, rr::getPresentableText);
    tree.setRootVisible(false);
    tree.putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true);
    tree.setCellRenderer(rr);
    // Path resolution is asynchronous, so the initial selection is applied only if and when the
    // path is found.
    treeModel.getTreePath(selection)
      .onSuccess(p -> TreeUtil.selectPaths(tree, p));
    JBPopup popup = createTreePopup(tree);
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only double-clicks act; a single click just moves the selection.
        if (e.getClickCount() == 2) {
          TreePath path = tree.getSelectionPath();
          Object o = path == null ? null : path.getLastPathComponent();
          if (o instanceof BasicElement) {
            @SuppressWarnings("unchecked")
            BasicElement node = (BasicElement)o;
            // The element's meta object must be one of the filter entries, compared by identity.
            // If it is not, if tryCast fails, or if no data source node is found, the click is
            // ignored and the popup stays open.
            BasicMetaObject<? extends T> meta = ContainerUtil.find(filter, m -> m == node.getMetaObject());
            T target = meta == null ? null : meta.tryCast(node);
            DataSourceNode dsn = target == null ? null : DvFun.findDataSourceNode(node, struct);
            if (dsn != null) {
              // The consumer runs before the popup closes, and the event is consumed so the tree
              // does not also react to the double-click.
              consumer.accept(dsn.dataSource, target);
              popup.closeOk(e);
              e.consume();
            }
          }
        }
      }
    });
    return popup;
  }

  private static @NotNull JBPopup createTreePopup(Tree tree) {
    JScrollPane scroll = ScrollPaneFactory.createScrollPane(tree, false);
    JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(scroll, tree)
      .setRequestFocus(true)
      .setMinSize(JBUI.size(300, 500))
      .createPopup();
    return popup;
  }

  /**
   * Prunes the tree for the given filter. For example, if the filter holds a table kind whose
   * parent chain is schema and then database, parents becomes {null, table, schema, database}.
   * Schemas and databases list only schema or table children. A table node has meta in parents,
   * but a column child's meta is not in parents, so it is dropped. A child without a meta object
   * is also dropped, because its parent is a target.
   */
  private static @NotNull DatabaseStructure createFilteredStructure(
    DvTreeStructureService struct,
    BasicMetaObject<?>[] filter
  ) {
    Set<BasicMetaObject<?>> targets = ContainerUtil.newHashSet(filter);
    // meta objects on the way from the root (null) to any target
    Set<BasicMetaObject<?>> parents = new HashSet<>();
    // Null stands for the root, and for any node that is neither an object node nor a family, so
    // such nodes still get their children listed.
    parents.add(null);
    for (BasicMetaObject<?> target : targets) {
      for (BasicMetaObject<?> p = target; p != null; p = p.getParent()) {
        parents.add(p);
      }
    }
    return new DatabaseStructure(struct) {
      @Override
      protected @NotNull JBIterable<? extends BasicNode> getChildrenImpl(BasicNode p) {
        BasicMetaObject<?> meta = getMeta(p);
        if (parents.contains(meta)) {
          return super.getChildrenImpl(p).filter(o -> {
            BasicMetaObject<?> cm = getMeta(o);
            // A child without a meta object is kept under non-target nodes, so intermediate levels
            // stay reachable, but it is dropped under a target.
            return cm == null ? !targets.contains(meta) : parents.contains(cm);
          });
        }
        return JBIterable.empty();
      }

      @Override
      public boolean isLeaf(Object o) {
        // A target whose filtered children are empty is reported as a leaf so it shows no expand
        // handle; non-target nodes keep the base answer even when pruning empties them.
        if (super.isLeaf(o)) return true;
        BasicMetaObject<?> meta = getMeta(o);
        return targets.contains(meta) && getChildren(o).isEmpty();
      }

      private static @Nullable BasicMetaObject<?> getMeta(Object o) {
        if (o instanceof BasicObjectNode) {
          return (((BasicObjectNode)o).getMetaObject());
        }
        else if (o instanceof Family) {
          return ((Family<?>)o).getMetaObject();
        }
        else {
          return null;
        }
      }
    };
  }

  /**
   * A single PresentationData instance is refilled on each call, so a returned presentation stays
   * valid only until the next call; painting and speed search share it.
   */
  private static class MyNodeRenderer extends NodeRenderer {
    private final PresentationData presentation;
    private final @NotNull Project myProject;
    private final DvTreeStructureService myStruct;

    MyNodeRenderer(@NotNull Project project, DvTreeStructureService struct) {
      myProject = project;
      myStruct = struct;
      presentation = new PresentationData();
    }

    @Nullable
    String getPresentableText(Object node) {
      ItemPresentation p = getPresentation(node);
      return p == null ? null : p.getPresentableText();
    }

    @Override
    protected @Nullable ItemPresentation getPresentation(Object node) {
      if (node instanceof BasicNode) {
        DbNodeDescriptor.updatePresentation(presentation, (BasicNode)node, myProject, myStruct.getContext().vo, myStruct, null, true, false);
        return presentation;
      }
      return super.getPresentation(node);
    }
  }
}
