/*
 * Builds the interaction modes for a graph view from a GraphBuilder: an edit mode, a popup mode
 * and a cell editor mode. Each mode maps the Node or Edge it is handed back to the builder's user
 * object and passes tooltips, editing, action groups and custom cell editors to the builder's
 * presentation model. Double-clicking a group or folder node toggles it on the graph action
 * executor and then runs update, which queues a data reload and a relayout.
 */
package com.intellij.openapi.graph.impl.builder;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphEditModeFactory;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.builder.util.DataProviderFactory;
import com.intellij.openapi.graph.services.GraphGroupingService;
import com.intellij.openapi.graph.view.CellEditorMode;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.HitInfo;
import com.intellij.openapi.graph.view.NodeCellRendererPainter;
import com.intellij.openapi.graph.view.PopupMode;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphEditModeFactoryImpl extends GraphEditModeFactory {
  @Override
  @NotNull
  public <N, E> EditMode createEditMode(@NotNull final GraphBuilder<N,E> builder) {
    final GraphPresentationModel presentationModel = builder.getGraphPresentationModel();

    return new EditMode() {

      @Override
      @Nullable
      public String getNodeTip(@Nullable final Node node) {
        // The null first argument is the fallback result; the lookup inside is wrapped so it runs
        // without the builder's read-lock assertion.
        return builder.getActionExecutor().tryComputeReadAction(null, () -> {
          final N nodeObject = builder.getActionExecutor().suppressComputableReadLockAssertion(() -> builder.getNodeObject(node));
          // A node without a user object gets no tooltip, and the presentation model is never
          // called with null here.
          return nodeObject == null ? null : presentationModel.getNodeTooltip(nodeObject);
        });
      }

      @Override
      @Nullable
      public String getEdgeTip(@Nullable final Edge edge) {
        return builder.getActionExecutor().tryComputeReadAction(null, () -> {
          final E edgeObject = builder.getActionExecutor().suppressComputableReadLockAssertion(() -> builder.getEdgeObject(edge));
          return edgeObject == null ? null : presentationModel.getEdgeTooltip(edgeObject);
        });
      }

      @Override
      public void mouseClicked(@NotNull final MouseEvent e) {
        if (e.getClickCount() == 2) {
          // A double-click while the builder is updating is dropped entirely, so
          // super.mouseClicked is not reached either.
          if(builder instanceof GraphBuilderImpl && ((GraphBuilderImpl)builder).isUpdating()) {
            return;
          }

          final HitInfo hitInfo = getHitInfo(e);
          final Node hitNode = hitInfo.getHitNode();
          final Edge hitEdge = hitInfo.getHitEdge();

          if (hitNode != null) {
            if (GraphGroupingService.getInstance().isGroupOrFolderNode(builder, hitNode)) {
              // The toggle and the following update run together in one async graph action, so the
              // reload and relayout see the new group state. The collapse-edges setting is read
              // when that action runs.
              builder.getActionExecutor().runGraphActionAsync(() -> {
                GraphGroupingService.getInstance().toggleGroup(builder, hitNode, presentationModel.getSettings().isCollapseEdgesOnGrouping());
                GraphEditModeFactoryImpl.this.update(builder);
              });
            }
            // Any hit node, grouping or not, still passes the click to the default handling.
            super.mouseClicked(e);
          } else if (hitEdge != null) {
            final E object = builder.getEdgeObject(hitEdge);
            presentationModel.editEdge(object);
          }
        }
        else {
          super.mouseClicked(e);
        }
      }

      @Override
      public boolean editNode(@Nullable final Node node, @Nullable final EventObject eventObject) {
        // The object is passed on even when it is null; handling that case is left to the
        // presentation model.
        final N nodeObject = builder.getActionExecutor().suppressComputableReadLockAssertion(() -> builder.getNodeObject(node));
        return presentationModel.editNode(nodeObject);
      }
    };
  }


  @NotNull
  public <N, E> PopupMode createPopupMode(@NotNull final GraphBuilder<N, E> builder) {
    final GraphPresentationModel presentationModel = builder.getGraphPresentationModel();

    // The overrides below turn the element under the popup into the action group that the
    // presentation model supplies for its user object.
    return new BasicPopupMode(presentationModel) {
      @NotNull
      @Override
      protected DefaultActionGroup getNodeActions(@Nullable final Node node) {
        final N nodeObject = builder.getActionExecutor().suppressComputableReadLockAssertion(() -> builder.getNodeObject(node));
        return presentationModel.getNodeActionGroup(nodeObject);
      }

      @NotNull
      @Override
      protected DefaultActionGroup getEdgeActions(@Nullable final Edge edge) {
        final E edgeObject = builder.getActionExecutor().suppressComputableReadLockAssertion(() -> builder.getEdgeObject(edge));
        return presentationModel.getEdgeActionGroup(edgeObject);
      }

      @NotNull
      @Override
      protected DefaultActionGroup getPaperPopupActions() {
        // Used when the popup opens over empty canvas with no node or edge.
        return presentationModel.getPaperActionGroup();
      }
    };
  }

  @NotNull
  public <N, E> CellEditorMode createCellEditorMode(@NotNull final GraphBuilder<N, E> builder) {
    // The empty body makes an anonymous subclass; renderer user data comes from the shared
    // USER_DATA_MAP.
    return new CellEditorMode(getCellEditorDataProvider(builder), NodeCellRendererPainter.USER_DATA_MAP) {};
  }

  protected <N, E> void update(@NotNull final GraphBuilder<N,E> builder) {
    // One query chains a data reload with a relayout, so the layout is computed from freshly
    // loaded data.
    builder.queryGraphUpdate()
           .withDataReload()
           .withRelayout()
           .run();
  }

  @NotNull
  private static <N, E> DataProvider getCellEditorDataProvider(@NotNull final GraphBuilder<N, E> builder) {
    return new DataProviderFactory.ProviderAdapter() {
      @Nullable
      @Override
      public Object get(@Nullable Object dataHolder) {
        // The cast assumes the holder is always a Node; any other type throws ClassCastException.
        final Node node = (Node) dataHolder;
        return builder.getGraphPresentationModel().getCustomNodeCellEditor(builder.getNodeObject(node));
      }
    };
  }
}
