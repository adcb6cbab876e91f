/*
 * Supplies drag-and-drop from a palette tree into a graph view. The palette lists the entries of
 * the support's action map, each with a label and icon. Dragging hands the selected entry's key to
 * the drop target on the graph component. The support turns that key into a model node, and a
 * graph node is then created at the drop point.
 */
package com.intellij.openapi.graph.builder.dnd;

import com.intellij.ide.dnd.DnDAction;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDSource;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.util.NodeFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class GraphDnDUtils {
  private GraphDnDUtils() {
  }

  public static <N, E, T> SimpleDnDPanel<T> createDnDActions(Project project, final GraphBuilder<N, E> builder, GraphDnDSupport<N, T> support) {
    SimpleGraphDnDStructure structure = createDnDStructure(project, support);
    // The graph builder is the panel's Disposable parent, so the tree models are released together
    // with it.
    final SimpleDnDPanel<T> panel = new SimpleDnDPanel<>(structure, builder);

    //add drag functionality
    DnDManager manager = DnDManager.getInstance();
    manager.registerSource(new MyDnDSource<>(panel.getTree(), support), panel.getTree());

    //add drop functionality
    manager.registerTarget(new MyDnDTarget<N, E, T>(builder, support) {
      public void drop(DnDEvent aEvent) {
        super.drop(aEvent);
        panel.updateTree();
      }
    }, builder.getView().getJComponent());

    return panel;
  }

  private static <N, T> SimpleGraphDnDStructure createDnDStructure(Project project, final GraphDnDSupport<N, T> support) {
    // The map is read once and captured; each later getChildren call rebuilds the nodes from this
    // same map, in its key iteration order.
    final Map<T, Pair<String, Icon>> actions = support.getDnDActions();

    return new SimpleGraphDnDStructure(project) {
      protected SimpleDnDNode<T>[] getChildren(Project project) {
        List<SimpleDnDNode<T>> children = new ArrayList<>();
        for (T o : actions.keySet()) {
          // Each value supplies the node's text (first) and icon (second).
          Pair<String, Icon> pair = actions.get(o);
          children.add(new SimpleDnDNode<T>(project, o, pair.getFirst(), pair.getSecond()) {
            public boolean canStartDragging() {
              return support.canStartDragging(this.getValue());
            }
          });
        }
        return children.toArray(new SimpleDnDNode[0]);
      }
    };
  }

  private static class MyDnDSource<N, T> implements DnDSource {
    private final DraggedComponentsTree myTree;
    private final GraphDnDSupport<N, T> mySupport;

    MyDnDSource(DraggedComponentsTree aTree, GraphDnDSupport<N, T> support) {
      myTree = aTree;
      mySupport = support;
    }

    public boolean canStartDragging(DnDAction aAction, @NotNull Point dragOrigin) {
      SimpleDnDNode<T> selectedNode = myTree.getSelectedNode();
      // With nothing selected no drag can start; otherwise the support decides from the selected
      // key.
      return selectedNode != null && mySupport.canStartDragging(selectedNode.getValue());
    }

    public DnDDragStartBean startDragging(DnDAction aAction, @NotNull Point point) {
      // Assumes a selection still exists; if it was cleared after canStartDragging, requireNonNull
      // throws.
      return new DnDDragStartBean(Objects.requireNonNull(myTree.getSelectedNode()).getValue());
    }
  }

  private static class MyDnDTarget<N, E, T> implements DnDTarget {
    private final GraphBuilder<N, E> myBuilder;
    private final GraphDnDSupport<N, T> mySupport;

    private MyDnDTarget(GraphBuilder<N, E> builder, GraphDnDSupport<N, T> support) {
      myBuilder = builder;
      mySupport = support;
    }

    public boolean update(DnDEvent aEvent) {
      aEvent.setDropPossible(true);
      return false;
    }

    public void drop(DnDEvent aEvent) {
      // The attached object is the key placed in the drag bean by MyDnDSource, which is why it is
      // cast to T.
      Object object = aEvent.getAttachedObject();
      if (object == null) return;
      N droppedNode = mySupport.drop((T)object);
      // A null result from the support declines the drop, and nothing is added to the graph.
      if (droppedNode == null) return;
      String text = myBuilder.getGraphDataModel().getNodeName(droppedNode);
      // The node is labelled with its name from the graph data model and placed at the event's
      // drop point.
      NodeFactory.getInstance().createDraggedNode(myBuilder, droppedNode, text, aEvent.getPoint());
    }
  }
}
