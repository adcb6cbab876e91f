/*
 * Drag-and-drop reordering for the structure editor tree. DbIdTransferable carries a dragged
 * element identity, offering it as an object and as a comma-separated list of names. TreeDnDTarget
 * reads that identity back from the event and maps the mouse point to the row above the nearest
 * gap. It then checks with canDrop that the move is supported and stays under the same parent with
 * the same meta object. update only flags and highlights the target, while drop resolves and
 * checks the same target again before moveTo reorders the parent's children and reselects the
 * moved nodes.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.awt.RelativeRectangle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureEditorDnD {
  public static class TreeDnDTarget implements DnDTarget {
    private final DbStructureEditor<?> myEditor;

    public TreeDnDTarget(@NotNull DbStructureEditor<?> editor) {
      myEditor = editor;
    }

    @Override
    public void drop(DnDEvent event) {
      ElementIdentity<?> id = getIdentity(event);
      if (id == null) return;
      // Target resolution and the check repeat what update does, so a drop takes effect only where
      // the highlight showed it possible.
      TreePath path = getPathAboveTheClosestGap(event.getPointOn(myEditor.getTree()));
      DbStructureNodeEditor<?, ?> node = DbStructureNodeTreeModel.getEditor(path);
      if (node == null || !canDrop(id, node)) return;
      moveTo(id, node);
    }

    /**
     * Pulls every child whose identity is in the expanded id set out of the parent's list and
     * reinserts them, in their original order, right after ptrNode, or at the front when ptrNode
     * is itself the family node. Example: children [A,B,C,D] with {B} dropped on D gives [A,C,D]
     * after removal, then idx = 2 + 1 = 3, so the result is [A,C,D,B].
     */
    private void moveTo(@NotNull ElementIdentity<?> id, @NotNull DbStructureNodeEditor<?, ?> ptrNode) {
      DbStructureNodeTreeModel structure = myEditor.getStructure();
      boolean isFamily = ptrNode.getState() instanceof DbStructureFamilyModelState;
      DbStructureNodeEditor<?, ?> tgt = isFamily ? ptrNode : structure.getParent(ptrNode);
      if (tgt == null) return;
      List<DbStructureNodeEditor<?, ?>> children = new ArrayList<>(tgt.getChildren());
      Set<? extends ElementIdentity<?>> toRemove = MultiElementIdentity.expand(id).toSet();
      List<DbStructureNodeEditor<?, ?>> toInsert = new ArrayList<>(toRemove.size());
      DbStructureNodeEditor<?, ?> lastNode = null;
      for (Iterator<DbStructureNodeEditor<?, ?>> it = children.iterator(); it.hasNext(); ) {
        DbStructureNodeEditor<?, ?> c = it.next();
        if (toRemove.contains(c.getIdentity())) {
          toInsert.add(c);
          it.remove();
          // When the anchor itself moves, anchor on the nearest unmoved sibling before it instead.
          // If there is none, lastNode is null, indexOf returns -1 and idx becomes 0. Example:
          // [A,B,C] with {A,B} dropped on B stays [A,B,C].
          if (c == ptrNode) ptrNode = lastNode;
        }
        else {
          lastNode = c;
        }
      }
      int idx = isFamily ? 0 : children.indexOf(ptrNode) + 1;
      children.addAll(idx, toInsert);
      tgt.setChildren(children);
      // filterMap skips moved nodes for which pathOf yields no path.
      myEditor.getTree().setSelectionPaths(JBIterable.from(toInsert).filterMap(structure::pathOf).toArray(new TreePath[0]));
    }

    /**
     * Returns true early without touching the event when there is no identity or no target node.
     * Otherwise it sets drop possibility and returns false.
     */
    @Override
    public boolean update(DnDEvent event) {
      ElementIdentity<?> id = getIdentity(event);
      if (id == null) return true;
      JTree tree = myEditor.getTree();
      TreePath path = getPathAboveTheClosestGap(event.getPointOn(tree));
      DbStructureNodeEditor<?, ?> node = DbStructureNodeTreeModel.getEditor(path);
      if (node == null) return true;
      boolean canDrop = canDrop(id, node);
      event.setDropPossible(canDrop);
      if (canDrop) {
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds != null) event.setHighlighting(new RelativeRectangle(tree, bounds), 64);
      }
      return false;
    }

    /**
     * A family node accepts the element only if the family has the element's meta object and is
     * itself the element's parent. An object node accepts it only if the node has the same meta
     * object and the same parent, that is, it is a sibling. All comparisons use identity (==), not
     * equals.
     */
    private boolean canDrop(@NotNull ElementIdentity<?> id, @NotNull DbStructureNodeEditor<?, ?> node) {
      DbEditorModelController controller = myEditor.getController().getModelController();
      if (!DbStructureEditorActions.isMoveSupported(controller, id, 0, node.getIdentity())) return false;
      ElementIdentity<?> pathId = node.getIdentity();
      ElementMatcher matcher = controller.getMatcher();
      ElementIdentity<?> parentId = matcher.getParent(id);
      if (node.getState() instanceof DbStructureFamilyModelState<?> fState) {
        BasicMetaObject<?> meta = fState.getMetaObject();
        return meta == id.getMetaObject() && pathId == parentId;
      }
      else {
        BasicMetaObject<?> meta = pathId.getMetaObject();
        ElementIdentity<?> dropParentId = matcher.getParent(pathId);
        return meta == id.getMetaObject() && dropParentId == parentId;
      }
    }

    /**
     * If the point lies in the upper half of a row, the previous row is used, so a drop always
     * means "after this row". Example: a row spanning y 100..120 with pt.y = 105 gives 15 > 5, so
     * the previous row is taken. With pt.y = 115 the row is kept. Row 0 is kept in either half.
     */
    private @Nullable TreePath getPathAboveTheClosestGap(Point pt) {
      JTree tree = myEditor.getTree();
      TreePath path = tree.getPathForLocation(pt.x, pt.y);
      Rectangle pathBounds = path == null ? null : tree.getPathBounds(path);
      if (pathBounds != null && pathBounds.getMaxY() - pt.y > pt.y - pathBounds.getMinY()) {
        int row = tree.getRowForPath(path);
        if (row - 1 >= 0) {
          TreePath path2 = tree.getPathForRow(row - 1);
          if (path2 != null) path = path2;
        }
      }
      return path;
    }

    /**
     * Any exception while reading the transfer data, or data that is not an ElementIdentity,
     * yields null.
     */
    private static @Nullable ElementIdentity<?> getIdentity(DnDEvent event) {
      try {
        return ObjectUtils.tryCast(event.getTransferData(DnDEventImpl.ourDataFlavor), ElementIdentity.class);
      }
      catch (Throwable e) {
        return null;
      }
    }
  }

  public static class DbIdTransferable implements Transferable {
    private final DbEditorController myController;
    private final ElementIdentity<?> myIdentity;

    public DbIdTransferable(@NotNull DbEditorController controller, @NotNull ElementIdentity<?> identity) {
      myController = controller;
      myIdentity = identity;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{DataFlavor.stringFlavor, DnDEventImpl.ourDataFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return true;
    }

    @Override
    public @NotNull Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      // Only these two flavors return data; any other flavor throws UnsupportedFlavorException.
      if (DataFlavor.stringFlavor.equals(flavor)) return getCommaSeparatedText();
      if (DnDEventImpl.ourDataFlavor.equals(flavor)) return myIdentity;
      throw new UnsupportedFlavorException(flavor);
    }

    private @NotNull String getCommaSeparatedText() {
      // Names come from each identity in the expanded set. Identities whose object state cannot be
      // resolved are skipped.
      return StringUtil.join(MultiElementIdentity.expand(myIdentity).filterMap(this::getName), ", ");
    }

    private @Nullable String getName(@NotNull ElementIdentity<?> id) {
      DbStructureObjectModelState<?> s = DbStructureObjectModelState.resolve(myController.getModelController(), id);
      return s == null ? null : s.getObjectRef().getState().getProperties().getName();
    }
  }
}
