/*
 * Adapts structure-editor nodes to a Swing TreeModel whose invisible root is the model object
 * itself, whose first level is a mutable list of roots (editors or groups), and whose deeper
 * levels come from the child lists of editors and groups. Every child query recomputes the
 * flattened list, so indices and parents are derived on demand rather than cached. Two controller
 * listeners keep views current: a structure change is bracketed by a before/after snapshot of the
 * affected visible parent's children and reported as removal and insertion events from an identity
 * diff, while model modifications are batched and reported later as node-changed events. Paths are
 * rebuilt by walking getParentNode up to the root.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.diff.DiffAlgo;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.util.DbUIUtil;
import com.intellij.diff.comparison.iterables.DiffIterable;
import com.intellij.diff.util.Range;
import com.intellij.openapi.Disposable;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  <p/>
 *  This TreeModel is intended to show structure editor trees in the form of DbModel wrappers. Nodes hidden from the
 *  structure are skipped and their children are shown in their place.
 */
@SuppressWarnings("unchecked")
public class DbStructureNodeTreeModel implements TreeModel {
  @NotNull private final DbEditorController myController;
  /**
   * Top-level children shown directly under the root; may hold editors and groups, and hidden
   * editors here are still expanded by getChildren.
   */
  @NotNull private final List<Object> myRoots = new ArrayList<>();
  /**
   * All tree events go out through this dispatcher's multicaster, so every registered Swing
   * listener receives them.
   */
  @NotNull private final EventDispatcher<TreeModelListener> myDispatcher = EventDispatcher.create(TreeModelListener.class);

  /**
   * Both listeners are tied to parentDisposable, so they live only as long as that disposable
   * does.
   */
  public DbStructureNodeTreeModel(@NotNull DbEditorController controller, @NotNull Disposable parentDisposable) {
    myController = controller;
    registerStructureUpdater(parentDisposable);
    registerPresentationUpdater(parentDisposable);
  }

  private void registerStructureUpdater(@NotNull Disposable parentDisposable) {
    myController.getEventDispatcher().addListener(new DbEditorListener() {
      // Snapshot taken in beforeStructureChanged and consumed in structureChanged; the controller
      // must call the two in pairs for the diff to compare the right lists.
      List<?> prev;

      @Nullable
      private Object getChangeRoot(@NotNull DbStructureNodeEditor<?, ?> editor) {
        // a hidden editor's children are shown under its visible parent
        return shouldHide(editor) ? getParentNode(editor) : editor;
      }

      @Override
      public void beforeStructureChanged(@NotNull DbStructureNodeEditor<?, ?> editor) {
        // The snapshot must be the flattened visible list as it was before the change; taking it
        // afterwards would make the diff empty.
        Object p = getChangeRoot(editor);
        prev = p == null ? null : getChildren(p);
      }

      @Override
      public void structureChanged(@NotNull DbStructureNodeEditor<?, ?> editor) {
        Object p = getChangeRoot(editor);
        // If the affected node is not reachable from the root, no event is fired and the stale
        // snapshot is simply overwritten by the next before call.
        TreePath path = pathOfNode(p);
        if (path == null) return;

        List<?> cur = getChildren(p);

        fireChildrenChanged(path, prev, cur);
        prev = null;
      }
    }, parentDisposable);
  }

  private void registerPresentationUpdater(@NotNull Disposable parentDisposable) {
    myController.getModelController().getEventDispatcher().addListener(new DbEditorModelListener() {
      // Insertion-ordered set, so repeated modifications of one identity between flushes produce a
      // single changed event, in first-seen order.
      private final Set<ElementIdentity<?>> myModified = new LinkedHashSet<>();

      @Override
      public void modified(@NotNull DbEditorModel<?, ?> model) {
        modified(model.getIdentity());
      }

      private void modified(ElementIdentity<?> identity) {
        // Composite identities are expanded recursively so each leaf identity is scheduled on its
        // own.
        if (identity instanceof MultiElementIdentity) {
          for (ElementIdentity<?> sub : ((MultiElementIdentity<?>)identity).getIdentities()) {
            modified(sub);
          }
        }
        else {
          scheduleUpdate(identity);
        }
      }

      private void scheduleUpdate(@NotNull ElementIdentity<?> identity) {
        boolean run;
        // Only the call that finds the set empty schedules a flush; later calls just add to the
        // pending set. Example: three modifications before the flush give one invokeLater and
        // three events.
        synchronized (myModified) {
          run = myModified.isEmpty();
          myModified.add(identity);
        }
        if (run) {
          DbUIUtil.invokeLater(this::performUpdate);
        }
      }

      private void performUpdate() {
        List<ElementIdentity<?>> modified;
        // Copy and clear under the lock, so identities added while events are being fired start a
        // new batch and schedule a new flush.
        synchronized (myModified) {
          modified = new ArrayList<>(myModified);
          myModified.clear();
        }

        for (ElementIdentity<?> identity : modified) {
          // Identities with no editor, or whose editor is not reachable from the root, are skipped
          // silently.
          TreePath path = pathOf(identity);
          if (path != null) {
            myDispatcher.getMulticaster().treeNodesChanged(new TreeModelEvent(DbStructureNodeTreeModel.this, path));
          }
        }
      }
    }, parentDisposable);
  }

  @Nullable
  public DbStructureModelState.Group<? extends DbStructureNodeEditor<?, ?>> findGroup(@NotNull String name) {
    // Scans only the top-level roots and returns the first Group whose name matches, or null.
    return JBIterable.from(getRoots()).filter(DbStructureModelState.Group.class).find(group -> group.name.equals(name));
  }

  public void addRoot(@NotNull Object editor, int idx) {
    // An index of -1 appends; any other out-of-range index makes the list insertion throw before
    // an event is fired.
    if (idx == -1) idx = myRoots.size();
    myRoots.add(idx, editor);
    myDispatcher.getMulticaster().treeNodesInserted(new TreeModelEvent(this, getRootPath(), new int[]{idx}, new Object[]{editor}));
  }

  public int removeRoot(@NotNull Object editor) {
    // Returns the removed position, or -1 with no event when the editor is not a root.
    int idx = myRoots.indexOf(editor);
    if (idx != -1) {
      myRoots.remove(idx);
      myDispatcher.getMulticaster().treeNodesRemoved(new TreeModelEvent(this, getRootPath(), new int[]{idx}, new Object[]{editor}));
    }
    return idx;
  }

  public List<Object> getRoots() {
    return myRoots;
  }

  public void setRoots(@NotNull List<Object> roots) {
    // Equal lists short-circuit, so no events are fired when nothing changed.
    if (myRoots.equals(roots)) return;
    // Previous children are taken through getChildren, so the diff runs on the visible, flattened
    // list rather than on the raw roots.
    List<?> prev = getChildren(getRoot());
    myRoots.clear();
    myRoots.addAll(roots);
    fireChildrenChanged(getRootPath(), prev, getChildren(getRoot()));
  }

  public Object getRoot() {
    return this;
  }

  public List<?> getChildren(Object parent) {
    assert !(parent instanceof TreePath);
    // The traversal expands the start node and every hidden editor while skipping them from the
    // output, and returns all other nodes unexpanded. Example: children A, hidden H with children
    // X and Y, then B give [A, X, Y, B].
    return JBTreeTraverser.<Object>from(this::getChildrenImpl).withRoot(parent).expandAndSkip(n -> (n == parent) || shouldHide(n)).toList();
  }

  private static boolean shouldHide(@NotNull Object n) {
    // Hidden status is asked of the node's own controller's builder, using the node's model
    // reference.
    return n instanceof DbStructureNodeEditor && ((DbStructureNodeEditor<?, ?>)n).getController().getBuilder().isHideFromStructure(((DbStructureNodeEditor<?, ?>)n).getModelRef());
  }

  /**
   * Raw, unflattened children: the roots for the model object, an editor's or group's own list,
   * and an empty list for anything else.
   */
  private List<?> getChildrenImpl(Object node) {
    if (node == getRoot()) return myRoots;

    if (node instanceof DbStructureNodeEditor) {
      return ((DbStructureNodeEditor<?, ?>)node).getChildren();
    }
    else if (node instanceof DbStructureModelState.Group) {
      return ((DbStructureModelState.Group<?>)node).children;
    }
    return Collections.emptyList();
  }

  public Object getChild(Object parent, int index) {
    List<?> children = getChildren(parent);
    // Returns null for an index at or past the end rather than throwing.
    return index < children.size() ? children.get(index) : null;
  }

  public int getChildCount(Object parent) {
    return getChildren(parent).size();
  }

  public boolean isLeaf(Object node) {
    // The root is never reported as a leaf, even when it has no roots.
    return node != getRoot() && getChildCount(node) == 0;
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
    throw new UnsupportedOperationException();
  }

  public int getIndexOfChild(Object parent, Object child) {
    assert !(child instanceof TreePath);
    List<?> children = getChildren(parent);
    return children.indexOf(child);
  }

  public void addTreeModelListener(TreeModelListener listener) {
    myDispatcher.addListener(listener);
  }

  public void removeTreeModelListener(TreeModelListener listener) {
    myDispatcher.removeListener(listener);
  }

  @Nullable
  public Object getParentNode(@NotNull Object node) {
    // Resolution order matters: roots and direct group members are matched first, so a node found
    // there never consults the model hierarchy.
    if (node == getRoot()) return null;

    for (Object root : myRoots) {
      if (node == root) return getRoot();
      if (root instanceof DbStructureModelState.Group &&
          ((DbStructureModelState.Group<?>)root).children.contains(node)) return root;
    }

    // Nodes that are neither editors nor found under the roots or groups have no known parent.
    DbStructureNodeEditor<?, ?> se = ObjectUtils.tryCast(node, DbStructureNodeEditor.class);
    if (se == null) return null;
    DbStructureNodeEditor<?, ?> parent = getParentEditorImpl(se);
    // Hidden parents are climbed past recursively until a visible one or null is reached, matching
    // how getChildren flattens them.
    return parent != null && shouldHide(parent) ? getParentNode(parent) : parent;
  }

  //returns the parent editor taken from the model hierarchy rather than from the tree
  @Nullable
  public DbStructureNodeEditor<?, ?> getParent(@Nullable DbStructureNodeEditor<?, ?> editor) {
    if (editor == null) return null;
    return getParentEditor(editor);
  }

  public boolean isUnderRoot(@NotNull DbStructureNodeEditor<?, ?> node) {
    return myRoots.contains(node);
  }

  /**
   * Parent by model hierarchy (getParentModel), which may differ from the structural parent used
   * for tree placement.
   */
  @Nullable
  public static DbStructureNodeEditor<?, ?> getParentEditor(@Nullable DbStructureNodeEditor<?, ?> se) {
    if (se == null) return null;
    DbEditorController controller = se.getController();
    return getEditor(controller, DbStructureModelState.getParentModel(controller.getModelController(), se.getModelRef()));
  }

  /**
   * Parent by structure family (getParentStructureNode); getParentNode uses this one to place
   * nodes in the tree.
   */
  @Nullable
  public static DbStructureNodeEditor<?, ?> getParentEditorImpl(@Nullable DbStructureNodeEditor<?, ?> se) {
    if (se == null) return null;
    DbEditorController controller = se.getController();
    return getEditor(controller, DbStructureFamilyModelState.getParentStructureNode(controller.getModelController(), se.getModelRef()));
  }

  public boolean isInTree(@Nullable TreePath path) {
    if (path == null) return false;
    // Each segment must still appear among its parent's current visible children, checked from the
    // leaf upward.
    if (!isInParent(path)) return false;
    return (path.getParentPath() == null) || isInTree(path.getParentPath());
  }

  public boolean isInParent(@NotNull TreePath path) {
    TreePath parent = path.getParentPath();
    // A single-element path is valid only if that element is this model.
    if (parent == null) return path.getLastPathComponent() == getRoot();

    return getIndexOfChild(parent.getLastPathComponent(), path.getLastPathComponent()) != -1;
  }

  @Nullable
  public TreePath pathOf(@Nullable ElementIdentity<?> id) {
    return pathOf(getEditor(myController, id));
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public <E extends BasicElement, S extends DbStructureNodeState<?, ?>> TreePath pathOf(@Nullable DbModelRef<E, S> mm) {
    return pathOf(getEditor(myController, mm));
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public TreePath pathOf(@Nullable DbStructureNodeEditor<?, ?> se) {
    return pathOfNode(se);
  }

  @Nullable
  public TreePath pathOfNode(@Nullable Object n) {
    if (n == null) return null;
    if (n == getRoot()) return getRootPath();

    // Builds the path recursively from the root; if any ancestor is not reachable, the whole
    // result is null.
    TreePath parentPath = pathOfNode(getParentNode(n));
    return parentPath == null ? null : createPath(parentPath, n);
  }

  @NotNull
  public TreePath getRootPath() {
    return new TreePath(this);
  }

  @NotNull
  public static TreePath createPath(@Nullable TreePath parent, @NotNull Object lastPathComponent) {
    // TreePath's parent-plus-component constructor is protected, so this nested subclass is what
    // lets static code extend a path without copying it.
    return new OpenPath(parent, lastPathComponent);
  }

  @Nullable
  public static DbStructureNodeEditor<?, ?> getEditor(@NotNull DbEditorController controller, @Nullable ElementIdentity<?> identity) {
    // Identity is mapped to its structure-node model first, then to the controller's editor for
    // that model.
    return getEditor(controller, getNodeModel(controller, identity));
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <E extends BasicElement> DbModelRef<E, DbStructureObjectModelState<E>> getNodeModel(@NotNull DbEditorController controller, @Nullable ElementIdentity<E> identity) {
    return identity == null ? null : DbModelRef.create(controller.getModelController().getStructureNodeModel(identity));
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <E extends BasicElement, S extends DbStructureNodeState<?, ?>> DbStructureNodeEditor<E, S> getEditor(@NotNull DbEditorController controller, @Nullable DbModelRef<E, S> model) {
    return model == null ? null : controller.getStructureNodeEditor(model);
  }

  @Nullable
  public static DbStructureNodeEditor<?, ?> getEditor(@Nullable TreePath path) {
    return path == null ? null : ObjectUtils.tryCast(path.getLastPathComponent(), DbStructureNodeEditor.class);
  }

  @Nullable
  public static DbStructureNodeEditor<?, ?> getEditorFromEventChild(@NotNull Object child) {
    // Returns null for event children that are groups or other non-editor nodes.
    return (DbStructureNodeEditor<?, ?>)ObjectUtils.tryCast(child, DbStructureNodeEditor.class);
  }

  private static class OpenPath extends TreePath {
    OpenPath(TreePath parent, @NotNull Object lastPathComponent) {
      super(parent, lastPathComponent);
    }
  }

  private void fireChildrenChanged(TreePath path, @NotNull List<?> prev, @NotNull List<?> cur) {
    // Elements are compared by reference, so an equal but distinct object counts as a removal plus
    // an insertion.
    DiffIterable diff = DiffAlgo.diff(prev, cur, (o1, o2) -> o1 == o2 ? 0 : 1);

    IntList removed = new IntArrayList();
    IntList inserted = new IntArrayList();

    for (Range change : diff.iterateChanges()) {
      // Removed indices refer to positions in prev and inserted indices to positions in cur.
      // Example: [A, B, C] to [A, D, C] gives one change range, removing index 1 (B) and inserting
      // index 1 (D).
      for (int i = change.start1; i < change.end1; i++) {
        removed.add(i);
      }
      for (int i = change.start2; i < change.end2; i++) {
        inserted.add(i);
      }
    }

    // Removal is fired before insertion so listeners apply old-list indices to the old list before
    // the new-list indices arrive.
    TreeModelEvent removal = createTreeEvent(path, prev, removed);
    if (removal != null) {
      myDispatcher.getMulticaster().treeNodesRemoved(removal);
    }

    TreeModelEvent insertion = createTreeEvent(path, cur, inserted);
    if (insertion != null) {
      myDispatcher.getMulticaster().treeNodesInserted(insertion);
    }
  }

  @Nullable
  private TreeModelEvent createTreeEvent(@NotNull TreePath path, @NotNull List<?> children, IntList indicesList) {
    // No event is built for an empty index list, so one-sided changes fire only one event.
    if (indicesList.isEmpty()) {
      return null;
    }
    int[] indices = indicesList.toIntArray();
    Object[] objects = new Object[indices.length];
    for (int i = 0; i < indices.length; i++) {
      objects[i] = children.get(indices[i]);
    }
    return new TreeModelEvent(this, path, indices, objects);
  }
}
