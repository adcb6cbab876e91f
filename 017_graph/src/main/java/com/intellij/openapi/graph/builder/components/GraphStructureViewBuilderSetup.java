/*
 * Builds a structure-view builder for a model graph and wires it so that a secondary local view
 * follows the model. The model graph's selection listener, a custom updater and a layouter hook
 * all feed changes from the model builder into the local view builder. The message-bus
 * subscription adjusts the splitter whenever any tool window changes state, for as long as the
 * model builder lives.
 */
package com.intellij.openapi.graph.builder.components;

import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.EdtNoGetDataProvider;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.builder.CustomGraphUpdater;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.localview.LocalViewSelectSameAsModelLayouterAction;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphStructureViewBuilderSetup {
  private GraphStructureViewBuilderSetup() {
  }

  @NotNull
  public static <N, E> BaseGraphStructureViewBuilder<N, E> setupFor(@NotNull GraphBuilder<N, E> modelBuilder,
                                                                    @Nullable UiDataProvider localViewDataProvider) {
    BaseGraphStructureViewBuilder<N, E> viewBuilder = new BaseGraphStructureViewBuilder<>(modelBuilder);
    GraphBuilder<N, E> localViewBuilder = viewBuilder.getLocalViewBuilder();
    // Without a provider the local view gets neither data provider, so it does not expose the
    // local builder as GRAPH_BUILDER either.
    if (localViewDataProvider != null) {
      GraphDataKeys.addDataProvider(viewBuilder.getLocalView(),
                                    (EdtNoGetDataProvider)sink -> sink.set(GraphDataKeys.GRAPH_BUILDER, localViewBuilder));
      // Data from the caller's provider is copied into the sink through a UI data snapshot each
      // time the local view is asked for data.
      GraphDataKeys.addDataProvider(viewBuilder.getLocalView(),
                                    (EdtNoGetDataProvider)sink -> DataSink.uiDataSnapshot(sink, localViewDataProvider));
    }
    // Selection changes in the model graph are routed to a trigger created by the view builder.
    modelBuilder.getGraph().addGraph2DSelectionListener(viewBuilder.createModelSelectionTrigger());
    modelBuilder.addCustomUpdater(new CustomGraphUpdater() {
      @Override
      public void update(@NotNull Graph2D graph, @NotNull Graph2DView view, @NotNull Collection<?> nodesForSizeUpdate) {
        localViewBuilder.updateGraph();
      }
    });
    LocalViewSelectSameAsModelLayouterAction.setupLocalViewLayoutChangeOnModelLayoutChange(modelBuilder, localViewBuilder);
    // Connecting with the model builder as the Disposable parent ends the subscription when that
    // builder is disposed.
    modelBuilder.getProject().getMessageBus().connect(modelBuilder).subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener() {
      @Override
      public void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
        viewBuilder.updateSplitterOrientation();
      }
    });
    return viewBuilder;
  }
}
