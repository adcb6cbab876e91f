package com.intellij.openapi.graph.impl.builder;

import com.intellij.concurrency.ThreadContext;
import com.intellij.diagnostic.Checks;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.CoroutinesKt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.GraphListener;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.CustomGraphUpdater;
import com.intellij.openapi.graph.builder.DeleteProvider;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.graph.builder.GraphEditModeFactory;
import com.intellij.openapi.graph.builder.GraphIdentifiable;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.builder.event.GraphBuilderEvent;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.impl.GraphGroupingUtil;
import com.intellij.openapi.graph.impl.popups.GraphPopupMode;
import com.intellij.openapi.graph.impl.threading.EdtActionExecutor;
import com.intellij.openapi.graph.impl.threading.GraphThreadActionExecutor;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.services.GraphEdgeRealizerService;
import com.intellij.openapi.graph.services.GraphGroupingService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.services.GraphNodeRealizerService;
import com.intellij.openapi.graph.services.GraphSelectionService;
import com.intellij.openapi.graph.services.GraphUndoService;
import com.intellij.openapi.graph.threading.GraphActionExecutor;
import com.intellij.openapi.graph.threading.GraphThreadingType;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.CellEditorMode;
import com.intellij.openapi.graph.view.EdgeLabel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DSelectionListener;
import com.intellij.openapi.graph.view.Graph2DUndoManager;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.MagnifierViewMode;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeLabel;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.StandardGraphViewControllerBuilder;
import com.intellij.openapi.graph.view.View2DConstants;
import com.intellij.openapi.graph.view.ViewMode;
import com.intellij.openapi.graph.view.hierarchy.GroupNodeRealizer;
import com.intellij.openapi.graph.view.hierarchy.HierarchyManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.ui.Gray;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EventDispatcher;
import com.intellij.util.MathUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.DebouncedUpdates;
import com.intellij.util.ui.update.UpdateQueue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphBuilder manages the process of converting a graph-based
 * data model into a graphical representation. The GraphBuilder owns
 * a Graph2D instance.
 *
 * <p>
 * The GraphBuilder maintains one-to-one mappings (see {@link GraphDataMaps}) between
 * the model's objects representing nodes and the {@code Graph2D}'s nodes, and between
 * the model's objects representing edges and the {@code Graph2D}'s edges.
 * </p>
 *
 * <p>
 * Graph updates are performed with the graph updater pattern, provided by the methods {@link #isUpdating()}
 * and {@link #queryGraphUpdate()}. A single graph update looks like the following:
 * <code>
 *   // create a new graph update query specification
 *   GraphUpdateQueryParams&lt;MyNodeObject, MyEdgeObject&gt; params = graphBuilder.queryGraphUpdate();
 *   // specify at least one of the parameters below:
 *   params.withDataReload(); //  update the node and edge data
 *   params.withRelayout();   //  calculate the graph layout
 *   // run or asynchronously run the graph update
 *   params.run(); // or params.runAsync()
 * </code>
 * Use the method {@link #isUpdating()} to check the current status of the graph updater.
 * </p>
 */
public class GraphBuilderImpl<N, E> extends GraphBuilder<N, E> {
  static {
    YBundlesInitializer.init();
  }

  private static @NotNull final Logger LOG = Logger.getInstance(GraphBuilderImpl.class);

  private volatile @Nullable Project myProject;

  private @NotNull final GraphActionExecutor myActionExecutor;

  private @NotNull final Graph2DView myView;
  private @NotNull final Graph2D myGraph;

  private @NotNull HierarchyManager myHierarchyManager;
  private @NotNull final Graph2DUndoManager myUndoManager;

  private @NotNull final Map<GraphIdentifiable.Node.Identity, NodeRealizer> myNodeRealizers = new HashMap<>();
  private @NotNull final Map<GraphIdentifiable.Edge.Identity, EdgeRealizer> myEdgeRealizers = new HashMap<>();

  private @NotNull final GraphDataMaps<N, E> myGraphDataMaps;
  private @NotNull final GraphUpdateModel myGraphUpdateModel;
  private @NotNull final GraphDataModel<N, E> myGraphDataModel;
  private @NotNull final GraphPresentationModel<N, E> myGraphPresentationModel;

  private @NotNull final UpdateQueue<@NotNull CursorAndParams> myUpdateQueue;
  private @NotNull final AtomicBoolean myIsInitialized = new AtomicBoolean(false);
  private @NotNull final AtomicBoolean myIsDisposed = new AtomicBoolean(false);
  private @NotNull final AtomicBoolean myIsUpdating = new AtomicBoolean(false);
  private @NotNull final Set<CustomGraphUpdater> myUpdaters = new HashSet<>();

  @GuardedBy("this")
  private @NotNull final EventDispatcher<GraphBuilderListener> myGraphBuilderDispatcher = EventDispatcher.create(GraphBuilderListener.class);

  private @Nullable EditMode myEditMode;
  private @Nullable ViewMode myActiveMode;

  public GraphBuilderImpl(@NotNull Project project,
                          @NotNull Graph2D graph, @NotNull Graph2DView view,
                          @NotNull GraphDataModel<N, E> graphDataModel,
                          @NotNull GraphPresentationModel<N, E> graphPresentationModel,
                          @NotNull GraphThreadingType threadingType,
                          @Nullable EditMode editMode) {
    myProject = project;
    myGraph = graph;
    myGraph.setCurrentView(view);
    myView = view;

    // The threading type decides whether graph actions run on a dedicated graph thread or on the
    // EDT.
    if (threadingType == GraphThreadingType.GRAPH_THREAD_BASED) {
      myActionExecutor = new GraphThreadActionExecutor(project);
    } else {
      myActionExecutor = new EdtActionExecutor();
    }

    myGraphDataMaps = new GraphDataMaps<>(getActionExecutor());

    myHierarchyManager = GraphManager.getGraphManager().createHierarchyManager(getGraph());

    myUndoManager = GraphUndoService.getInstance().setupUndoManagerFor(this);

    myGraphDataModel = graphDataModel;
    myGraphPresentationModel = graphPresentationModel;
    myGraphUpdateModel = new GraphUpdateModel(graph);

    // Requests are debounced for 100 ms on the view component and run on the EDT; runLatest means
    // only the most recently queued CursorAndParams is performed when several arrive inside the
    // window.
    myUpdateQueue = DebouncedUpdates.forComponent(myView.getJComponent(), "YFiles", 100)
      .withContext(CoroutinesKt.getEDT(Dispatchers.INSTANCE))
      .runLatest(this::performGraphUpdate);

    registerDataProvider();

    // The data and presentation models are disposed together with the builder.
    Disposer.register(this, myGraphDataModel);
    Disposer.register(this, myGraphPresentationModel);

    myEditMode = editMode;
    myActiveMode = editMode;
  }

  @Override
  public @NotNull GraphActionExecutor getActionExecutor() {
    // After dispose, every method that goes through the action executor throws
    // CancellationException instead of touching the cleared graph.
    if (myIsDisposed.get()) {
      throw new CancellationException("GraphBuilder has been already disposed");
    }
    return myActionExecutor;
  }

  /**
   * <p>Initializes the view of this builder: the {@link Graph2D} is assigned to the view, the default view settings,
   * key bindings and view controllers are set up and the presentation model customizes the settings.</p>
   *
   * <p>In the case that the {@link GraphBuilder} is already initialized or was disposed previously, this method does nothing.</p>
   */
  public void initialize() {
    // The flag is set before the disposed check, so calling initialize on a disposed builder marks
    // it initialized and then does nothing.
    if (!myIsInitialized.compareAndSet(false, true)) {
      return;
    }
    if (myIsDisposed.get()) {
      return;
    }
    initializeView();
  }

  private void initializeView() {
    if (myIsDisposed.get()) {
      return;
    }

    myView.setGraph2D(getGraph());
    myView.getJComponent().setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
    GraphDataKeys.assignBuilder(myView, this);

    setDefaultViewSettings(myView);
    setupDefaultKeyBindingsForYFilesPredefinedActions(myView);
    myView.addViewMode(new GraphPopupMode<>(this));

    // A default edit mode is created only when none was passed to the constructor. It also becomes
    // the active mode.
    if (myEditMode == null) {
      myEditMode = createDefaultEditMode();
      myActiveMode = myEditMode;
    }

    setupViewControllers(myEditMode);

    getGraphPresentationModel().customizeSettings(this);
  }

  protected void setupViewControllers(@NotNull EditMode editMode) {
    MagnifierViewMode magnifier = new MagnifierViewMode();
    magnifier.setMagnifierRadius(200);
    StandardGraphViewControllerBuilder.beginSetupFor(this, myGraphBuilderDispatcher)
      .setEditMode(editMode)
      .setMagnifierViewMode(magnifier)
      .endSetup();
  }

  protected @NotNull EditMode createDefaultEditMode() {
    EditMode editMode = GraphEditModeFactory.getInstance(getProject()).createEditMode(this);
    editMode.assignNodeLabel(false);
    editMode.allowResizeNodes(true);
    editMode.allowNodeCreation(false);
    editMode.allowEdgeCreation(true);
    editMode.allowMoveLabels(true);
    editMode.allowMovePorts(true);
    editMode.allowMoveSelection(true);
    editMode.allowMovingWithPopup(true);
    editMode.showNodeTips(true);
    editMode.showEdgeTips(true);
    return editMode;
  }


  /**
   * Updates the state of the graph builder by calling {@link #updateDataModel()}
   * and {@link #updateView()}.
   * @param doLayout         <code>true</code> to start the layout otherwise <code>false</code>
   */
  public void updateGraph(boolean doLayout) {
    getActionExecutor().assertGraphThread();

    if (myIsDisposed.get()) return;

    updateGraph(doLayout, Collections.emptyList());
  }

  /**
   * Updates the state of the graph builder by calling {@link #updateDataModel()}, {@link #updateView(Layouter, Collection)}.
   * @param doLayout             <code>true</code> if you want to apply new layouting to the nodes, otherwise <code>false</code>.
   * @param nodesForSizeUpdate    nodes to be resized. Note that if {@code doLayout <code>true</code>}, the subsequent layout operation can
   *                                move/resize other nodes as well).
   */
  protected void updateGraph(boolean doLayout, @NotNull Collection<N> nodesForSizeUpdate) {
    try {
      updateDataModel();
      updateView(
        doLayout ? getGraphPresentationModel().getSettings().getCurrentLayouter() : null,
        nodesForSizeUpdate
      );
    } catch (ProcessCanceledException ignored) {
      // A cancelled update is not lost: a full reload with relayout is queued instead. If an
      // update is already pending, doQueueUpdate drops this request.
      queueUpdate();
    }
  }

  /**
   * Performs asynchronous update of the graph's state by calling {@link #updateDataModel()}, {@link #updateView(Layouter, Collection)}
   * and then performing graph layout (if a layouter is given).
   *
   * @param layouter the layouter to apply. If <code>null</code> no layout will be performed
   * @param nodesForSizeUpdate    nodes to be resized. Note that if a layouter is given, the subsequent layout operation can
   *                                move/resize other nodes as well).
   */
  protected @NotNull CompletableFuture<Void> updateGraphAsync(@Nullable Layouter layouter, @NotNull Collection<N> nodesForSizeUpdate) {
    // The data reload runs on the graph thread with no layout. Layout follows only when a layouter
    // is given, and views are refreshed on the EDT last. captureThreadContext carries the caller's
    // thread context into the layout stage.
    return getActionExecutor()
      .runGraphActionAsync(() -> updateGraph(false, nodesForSizeUpdate))
      .thenComposeAsync(ThreadContext.captureThreadContext(v -> layouter != null ? doLayoutAsync(layouter) : CompletableFuture.completedFuture(null)))
      .thenRunAsync(() -> getGraph().updateViews(), Futures.inEdt());
  }

  /**
   * Provides an interface for creating graph updates.
   * @see GraphBuilder.GraphUpdateQueryParams
   * @see #updateGraph(boolean)
   * @see #updateGraph(boolean, Collection)
   */
  @Override
  public @NotNull GraphUpdateQueryParams<N, E> queryGraphUpdate() {
    return new GraphUpdateQueryParamsImpl();
  }

  /**
   * Runs synchronously the graph update query.
   * @param params the graph update query parameter specification structure
   * @see #queryGraphUpdate()
   */
  protected void runGraphUpdate(@NotNull GraphUpdateQueryParamsImpl params) {
    if (params.shouldReloadData()) {
      // The reload path passes the layouter and the node size list of params on to updateView.
      try {
        updateDataModel();
        updateView(
          params.getLayouter(),
          params.getNodesForSizeUpdate()
        );
      } catch (ProcessCanceledException ignored) {
        queueUpdate();
      }
    } else {
      updateView(
        params.getLayouter(),
        params.getNodesForSizeUpdate()
      );
    }
  }

  /**
   * Runs asynchronously the graph update query.
   * @param params the graph update query parameter specification structure
   * @see #queryGraphUpdate()
   */
  protected @NotNull CompletableFuture<Void> runGraphUpdateAsync(@NotNull GraphUpdateQueryParamsImpl params) {
    if (params.shouldReloadData()) {
      return updateGraphAsync(
        params.getLayouter(),
        params.getNodesForSizeUpdate()
      );
    } else {
      return updateViewAsync(
        params.getLayouter(),
        params.getNodesForSizeUpdate()
      );
    }
  }

  /**
   * <p>Updates the data model by taking the {@code nodeObjects} and {@code edgeObjects} of the {@code graphDataModel}
   * and adding them to the {@link Graph2D}.</p>
   *
   * <p>In case a {@link Node} or {@link Edge} does not have a mapped object, this method will create a
   * mapping between the two in order to maintain a one-to-one relation between both. Additionally those {@link Node Nodes} and {@link Edge Edges}
   * whose objects are no longer part of the {@code graphDataModel} will be deleted afterwards.</p>
   */
  public void updateDataModel() {
    getActionExecutor().assertGraphThread();
    updateDataModelWithCustomMapping(null, null);
  }

  /**
   * <p>Updates the data model by taking the {@code nodeObjects} and {@code edgeObjects} of the {@code graphDataModel}
   * and adding them to the {@link Graph2D}.</p>
   *
   * <p>In case a {@link Node} or {@link Edge} does not have a mapped object, this
   * method will create a mapping between the two in order to maintain a one-to-one relation between both. Additionally those {@link Node Nodes}
   * and {@link Edge Edges} whose objects are no longer part of the {@code graphDataModel} will be deleted afterwards.</p>
   *
   * <p/>
   * You can pass here transformation functions for nodes and edges, to reuse
   * existing mapping of nodes and edges.
   *
   * @param nodeMapping custom node mapping function
   * @param edgeMapping custom edge mapping function
   */
  public void updateDataModelWithCustomMapping(@Nullable Function<? super N, ? extends Node> nodeMapping,
                                               @Nullable Function<? super E, ? extends Edge> edgeMapping) {
    getActionExecutor().assertGraphThread();

    // initialize the graph if not done yet
    if (!isInitialized()) {
      initialize();
    }

    GraphDataModel<N, E> dataModel = getGraphDataModel();
    HashSet<N> nodeObjects = new HashSet<>(dataModel.getNodes());
    HashSet<E> edgeObjects = new HashSet<>(dataModel.getEdges());

    // first run over the graph and (re-)create nodes
    for (N nodeObject : nodeObjects) {
      String nodeName = dataModel.getNodeName(nodeObject);
      addNode(nodeName, nodeObject, new Object[]{nodeObject}, nodeMapping);
    }

    // second run: (re-)create edges
    for (E edgeObject : edgeObjects) {
      N sourceNodeObject = dataModel.getSourceNode(edgeObject);
      N targetNodeObject = dataModel.getTargetNode(edgeObject);
      String edgeName = dataModel.getEdgeName(edgeObject);

      addEdge(sourceNodeObject, targetNodeObject, edgeName, edgeObject, new Object[]{edgeObject}, edgeMapping);
    }

    // remove nodes and edges, which have vanished from the model
    removeOutdatedNodes(getGraph(), nodeObjects);
    removeOutdatedEdges(getGraph(), edgeObjects);
  }

  private void removeOutdatedNodes(@NotNull Graph graph, @NotNull Set<N> newNodes) {
    getActionExecutor().assertGraphThread();

    // Candidates are gathered from the graph and from every data map, so a node may appear several
    // times. This also catches nodes that are left in a map but no longer in the graph.
    List<Node> nodesToRemove = Stream.of(
      Arrays.stream(graph.getNodeArray()),
      getDataMaps().getNodeObjectDataBiMap().keySet().stream(),
      getDataMaps().getNodeNameDataMap().keySet().stream(),
      getDataMaps().getNodeEqualityDataMap().keySet().stream(),
      getDataMaps().getDraggedNodesList().stream()
    ).flatMap(stream -> stream).collect(Collectors.toList());

    // A node is kept if its object is still in the model or if it is a group node. Group nodes are
    // managed by updateGroups, not by the node object set.
    nodesToRemove.removeIf(node -> newNodes.contains(getNodeObject(node)) || getGroupNodeObject(node) != null);

    getActionExecutor().runWriteAction(() -> {
      // Map entries are removed before graph nodes. The contains check skips duplicates and nodes
      // already gone from their graph, possibly an inner group graph.
      getDataMaps().removeNodes(nodesToRemove);

      for (Node node : nodesToRemove) {
        Graph nodeGraph = node.getGraph();
        if (nodeGraph != null && nodeGraph.contains(node)) {
          nodeGraph.removeNode(node);
        }
      }
    });
  }

  private void removeOutdatedEdges(@NotNull Graph graph, @NotNull HashSet<E> newEdges) {
    getActionExecutor().assertGraphThread();

    List<Edge> edgesToRemove = Stream.of(
      Arrays.stream(graph.getEdgeArray()),
      getDataMaps().getEdgeObjectDataBiMap().keySet().stream(),
      getDataMaps().getEdgeNameDataMap().keySet().stream(),
      getDataMaps().getEdgeEqualityDataMap().keySet().stream()
    ).flatMap(stream -> stream).collect(Collectors.toList());

    // Collapsed edges are kept for the same reason group nodes are: grouping owns them.
    edgesToRemove.removeIf(edge -> newEdges.contains(getEdgeObject(edge)) || getCollapsedEdgeObject(edge) != null);

    getActionExecutor().runWriteAction(() -> {
      // As with nodes, duplicates and already-removed edges are skipped by the contains check.
      getDataMaps().removeEdges(edgesToRemove);

      for (Edge edge : edgesToRemove) {
        Graph edgeGraph = edge.getGraph();
        if (edgeGraph != null && edgeGraph.contains(edge)) {
          edgeGraph.removeEdge(edge);
        }
      }
    });
  }

  /**
   * Updates the UI representation of the graph by updating the groups specified in the
   * underlying {@link GraphDataModel}, the node and edge realizers, the bridges of the crossing edges by
   * calling {@link #updateBridges()}. Additionally the grid is updated by calling {@link #updateGrid()}.
   */
  public void updateView() {
    getActionExecutor().assertGraphThread();

    updateView(null, Collections.emptyList());
  }

  /**
   * Updates the UI representation of the graph by updating the groups specified in the
   * underlying {@link GraphDataModel}, the node and edge realizers, the bridges of the crossing edges by
   * calling {@link #updateBridges()}. Additionally the grid is updated by calling {@link #updateGrid()}.
   *
   * @param layouter         the layout to apply. If <code>null</code> no layout will be performed
   * @param nodesForSizeUpdate list of nodes to be resized, if a layouter is given, the layout operation also can move/resize other nodes
   */
  protected void updateView(@Nullable Layouter layouter,
                            @NotNull Collection<N> nodesForSizeUpdate) {
    getActionExecutor().assertGraphThread();

    updateGroups();
    // Realizer updates are posted to the EDT and not awaited. They can therefore run after the
    // bridges, grid, custom updaters and layout below.
    Futures.runInEdtAsync(() -> {
      updateRealizers(false, nodesForSizeUpdate);
    });
    updateBridges();
    updateGrid();

    for (CustomGraphUpdater updater : myUpdaters) {
      updater.update(getGraph(), getView(), nodesForSizeUpdate);
    }

    if (layouter != null) {
      runLayout(layouter);
    }

    getGraph().updateViews();
  }

  /**
   * Updates the UI representation of the graph by updating the groups specified in the
   * underlying {@link GraphDataModel}, the node and edge realizers, the bridges of the crossing edges by
   * calling {@link #updateBridges()}. Additionally the grid is updated by calling {@link #updateGrid()}.
   * @param layouter         the layout to apply. If <code>null</code> no layout will be performed
   * @param nodesForSizeUpdate list of nodes to be resized, if a layouter is given, the layout operation also can move/resize other nodes
   */
  protected @NotNull CompletableFuture<Void> updateViewAsync(@Nullable Layouter layouter,
                                                             @NotNull Collection<N> nodesForSizeUpdate) {
    return getActionExecutor()
      .runGraphActionAsync(() -> {
        updateGroups();
        // As in updateView, this does not wait for the realizer update, so the layout stage may
        // start before new realizers are set.
        Futures.runInEdtAsync(() -> {
          updateRealizers(false, nodesForSizeUpdate);
        });
        updateBridges();
        updateGrid();

        for (CustomGraphUpdater updater : myUpdaters) {
          updater.update(getGraph(), getView(), nodesForSizeUpdate);
        }
      })
      .thenComposeAsync(ThreadContext.captureThreadContext(v -> layouter != null ? doLayoutAsync(layouter) : CompletableFuture.completedFuture(null)))
      .thenRunAsync(() -> getGraph().updateViews(), Futures.inEdt());
  }

  /**
   * Sets the realizer for the given {@link Node}.
   *
   * @param node             the node for which to set the realizer
   * @param newNodeRealizer  the new node realizer that should be used for <code>node</code>
   */
  @Override
  public void setNodeRealizer(@NotNull Node node, @NotNull NodeRealizer newNodeRealizer) {
    getGraph().setRealizer(node, newNodeRealizer);
    myNodeRealizers.put(
      getActionExecutor().computeReadAction(() -> getNodeIdentity(node)),
      newNodeRealizer
    );
  }

  /**
   * Returns the realizer for the given <code>node</code>
   *
   * @param node the node for which to return the realizer
   * @return the node realizer for <code>node</code>
   */
  public @Nullable NodeRealizer getNodeRealizer(@NotNull Node node) {
    return myNodeRealizers.get(
      getActionExecutor().computeReadAction(() -> getNodeIdentity(node))
    );
  }

  /**
   * Sets the realizer for the given <code>edge</code>.
   *
   * @param edge            the edge for which to set the realizer
   * @param newEdgeRealizer the new edge realizer that should be used for <code>edge</code>
   */
  @Override
  public void setEdgeRealizer(@NotNull Edge edge, @NotNull EdgeRealizer newEdgeRealizer) {
    getGraph().setRealizer(edge, newEdgeRealizer);
    myEdgeRealizers.put(
      getActionExecutor().computeReadAction(() -> getEdgeIdentity(edge)),
      newEdgeRealizer
    );
  }

  /**
   * Returns the realizer for the given <code>edge</code>.
   *
   * @param edge the edge for which to return the realizer
   * @return the edge realizer for <code>edge</code>
   */
  public @Nullable EdgeRealizer getEdgeRealizer(@NotNull Edge edge) {
    return myEdgeRealizers.get(
      getActionExecutor().computeReadAction(() -> getEdgeIdentity(edge))
    );
  }

  /**
   * Updates the realizers for nodes.
   * Copies the layout from the current realizer to the new
   * one. Copies labels from the current realizers to the new
   * one. If a node was selected, the new realizer will be
   * selected too.
   */
  @RequiresEdt
  public void updateRealizers(boolean updateAllNodes) {
    ThreadingAssertions.assertEventDispatchThread();

    updateRealizers(updateAllNodes, Collections.emptyList());
  }

  /**
   * Updates the realizers for nodes.
   * Copies the layout from the current realizer to the new
   * one. Copies labels from the current realizers to the new
   * one. If a node was selected, the new realizer will be
   * selected too.
   * @param nodesForSizeUpdate nodes whose size should be updated.
   */
  @RequiresEdt
  protected void updateRealizers(boolean updateAllNodes, @NotNull Collection<? extends N> nodesForSizeUpdate) {
    ThreadingAssertions.assertEventDispatchThread();

    // read lock assertions are suppressed while the realizers are updated on the EDT
    getActionExecutor().suppressRunnableReadLockAssertion(() -> {
      Set<Node> nodesToUpdate = getActionExecutor().computeReadAction(() -> ContainerUtil.map2SetNotNull(nodesForSizeUpdate, this::getNode));

      List<Node> nodes = getActionExecutor().computeReadAction(() -> GraphImplUtil.getNodes(getGraph()));
      for (Node node : nodes) {
        updateNodeRealizer(node, nodesToUpdate.contains(node));
      }

      List<Edge> edges = getActionExecutor().computeReadAction(() -> GraphImplUtil.getEdges(getGraph()));
      for (Edge edge : edges) {
        updateEdgeRealizer(edge);
      }
    });
  }

  /**
   * Updates the realizer for the given {@link Node} <code>node</code>.
   *
   * <p>
   *   This method is called each time data or presentation model changed.<br/>
   *   That is a node was added/removed/updated in the underlying {@link GraphDataModel} or the {@link GraphPresentationModel}.
   * </p>
   *
   * <p>
   * All user changes, editor interactions, etc. are stored in the realizers.<br/>
   * In order to maintain the realizer across updates, they should be copied here!
   * </p>
   *
   * @param node         the node
   * @param doNodeSizeUpdate <code>true</code> indicates that the size of the node is to be updated
   */
  protected void updateNodeRealizer(@NotNull Node node, boolean doNodeSizeUpdate) {
    // The old realizer must be read before setNodeRealizer replaces the stored entry. Otherwise
    // position, size, selection and labels could not be carried over.
    NodeRealizer oldRealizer = getNodeRealizer(node);
    NodeRealizer newRealizer = createNewNodeRealizer(node);
    setNodeRealizer(node, newRealizer);

    // update realizers if node existed before
    if (oldRealizer != null) {
      // --> sizes
      setRenderedNodeSizes(node, doNodeSizeUpdate ? null : oldRealizer);
      // --> location
      newRealizer.setX(oldRealizer.getX());
      newRealizer.setY(oldRealizer.getY());
      // --> selection
      newRealizer.setSelected(oldRealizer.isSelected());
      // Labels are rebuilt later on the graph thread. Right after this method returns, the new
      // realizer has no labels yet.
      getActionExecutor().runGraphActionAsync(() -> {
        updateNodeLabels(node, oldRealizer, newRealizer);
      });
    } else {
      setRenderedNodeSizes(node, null);
      getActionExecutor().runGraphActionAsync(() -> {
        updateNodeLabels(node, null, newRealizer);
      });
    }
  }

  private @NotNull NodeRealizer createNewNodeRealizer(@NotNull Node node) {
    if (GraphGroupingService.getInstance().isGroupOrFolderNode(this, node)) {
      NodeGroupDescriptor descriptor = getActionExecutor().computeReadAction(() -> GraphGroupingService.getInstance().getGroupDescriptor(this, node));
      if (descriptor != null) {
        var realizer = Objects.requireNonNullElseGet(descriptor.createGroupNodeRealizer(), () -> GraphGroupingUtil.createDefaultGroupNodeRealizer(
          descriptor.getGroupName(),
          EditorColorsManager.getInstance().getGlobalScheme().getDefaultForeground(),
          null,
          descriptor.isClosed()
        ));
        return realizer;
      }
    }
    N nodeObject = getActionExecutor().computeReadAction(() -> getNodeObject(node));
    return getGraphPresentationModel().getNodeRealizer(nodeObject);
  }

  protected void setRenderedNodeSizes(@NotNull Node node, @Nullable NodeRealizer oldRealizer) {
    Graph2D graph = getGraph();
    NodeRealizer newRealizer = graph.getRealizer(node);

    if (oldRealizer != null) {
      // If an old realizer is given, the sizes are taken from it
      graph.setSize(node, GraphManager.getGraphManager().createYDimension(oldRealizer.getWidth(), oldRealizer.getHeight()));
    } else {
      NodeCellRenderer renderer = GraphNodeRealizerService.getInstance().getNodeCellRenderer(newRealizer);
      N nodeObject = getActionExecutor().computeReadAction(() -> getNodeObject(node));
      // Without a cell renderer or a bound node object, the size stays whatever the new realizer
      // provides.
      if (renderer != null && nodeObject != null) {
        // If node realizer is provided by a delegate cell renderer, preferred node sizes are taken from it
        boolean selected = newRealizer.isSelected();
        Component component = renderer.getNodeCellRendererComponent(getView(), newRealizer, nodeObject, selected);
        Dimension dim = component.getPreferredSize();
        graph.setSize(node, GraphManager.getGraphManager().createYDimension(dim.width, dim.height));
      }

      if (newRealizer instanceof GroupNodeRealizer groupRealizer) {
        // A closed group node is sized from its label.
        if (groupRealizer.isGroupClosed()) {
          NodeLabel label = groupRealizer.getLabel();
          if (label != null) {
            // A closed group is as wide as its label and twice as tall. For example, a 80x15 label
            // gives an 80x30 node.
            graph.setSize(node, label.getWidth(), 2 * label.getHeight());
          }
        } else {
          // Calculate the size of an open group node from its contents.
          groupRealizer.updateAutoSizeBounds();
        }
      }
    }
  }

  /**
   * Updates the realizer for the given {@link Edge} <code>edge</code>.
   *
   * <p>
   *   This method is called each time data or presentation model changed.<br/>
   *   That is an edge was added/removed/updated in the underlying {@link GraphDataModel} or the {@link GraphPresentationModel}.
   * </p>
   *
   * <p>
   * All user changes, editor interactions, etc. are stored in the realizers.<br/>
   * In order to maintain the realizer across updates, they should be copied here!
   * </p>
   *
   * @param edge the edge
   */
  public void updateEdgeRealizer(@NotNull Edge edge) {
    // update realizer for the new edge
    EdgeRealizer oldRealizer = getEdgeRealizer(edge);
    EdgeRealizer newRealizer = getGraphPresentationModel().getEdgeRealizer(
      getActionExecutor().computeReadAction(() -> getEdgeObject(edge))
    );
    setEdgeRealizer(edge, newRealizer);

    // update realizers if edge existed before
    if (oldRealizer != null) {
      // --> copy layout from old edge realizer
      GraphEdgeRealizerService.getInstance().copyEdgeLayout(oldRealizer, newRealizer);
      // --> selection
      newRealizer.setSelected(oldRealizer.isSelected());

      getActionExecutor().runGraphActionAsync(() -> {
        updateEdgeLabels(edge, oldRealizer, newRealizer);
      });
    } else {
      getActionExecutor().runGraphActionAsync(() -> {
        updateEdgeLabels(edge, null, newRealizer);
      });
    }
  }

  protected void updateNodeLabels(@NotNull Node node, @Nullable NodeRealizer oldNodeRealizer, @NotNull NodeRealizer newNodeRealizer) {
    NodeLabel[] newLabels = getGraphPresentationModel().getNodeLabels(
      getNodeObject(node),
      GraphImplUtil.getNodeName(getDataMaps(), node)
    );

    // Old labels are grouped by text so that a new label with the same text inherits the old
    // label's position model. For example, with two old labels "a", the first new "a" takes the
    // model of the last old "a" and the next new "a" takes the other one.
    Map<String, List<NodeLabel>> oldLabels = GraphImplUtil.getNodeLabels(oldNodeRealizer).stream()
      .collect(Collectors.groupingBy(label -> label.getText()));

    // check labels list. If label is already available - reuse its label model
    for (NodeLabel label : newLabels) {
      List<NodeLabel> oldLabelList = oldLabels.get(label.getText());
      if (oldLabelList != null && !oldLabelList.isEmpty()) {
        NodeLabel oldLabel = oldLabelList.remove(oldLabelList.size() - 1);
        label.setLabelModel(oldLabel.getLabelModel(), oldLabel.getModelParameter());
      }
      newNodeRealizer.addLabel(label);
    }
  }

  protected void updateEdgeLabels(@NotNull Edge edge, @Nullable EdgeRealizer oldEdgeRealizer, @NotNull EdgeRealizer newEdgeRealizer) {
    // When edge labels are hidden, no labels are added to the new realizer at all.
    if (!getGraphPresentationModel().getSettings().isShowEdgeLabels()) {
      return;
    }

    EdgeLabel[] newLabels = getGraphPresentationModel().getEdgeLabels(
      getEdgeObject(edge),
      GraphImplUtil.getEdgeName(getDataMaps(), edge)
    );

    Map<String, List<@NotNull EdgeLabel>> oldLabels = GraphImplUtil.getEdgeLabels(oldEdgeRealizer).stream()
      .collect(Collectors.groupingBy(label -> label.getText()));

    // check labels list. If label is already available - reuse its label model
    for (EdgeLabel label : newLabels) {
      List<@NotNull EdgeLabel> oldLabelList = oldLabels.get(label.getText());
      if (oldLabelList != null && !oldLabelList.isEmpty()) {
        EdgeLabel oldLabel = oldLabelList.remove(oldLabelList.size() - 1);
        label.setLabelModel(oldLabel.getLabelModel(), oldLabel.getModelParameter());
      }
      newEdgeRealizer.addLabel(label);
    }
  }

  /**
   * Setup/Reset bridge distance and icon on all edges if applicable.
   */
  public void updateBridges() {
    if (getGraphPresentationModel() instanceof BasicGraphPresentationModel) {
      ((BasicGraphPresentationModel<?, ?>)getGraphPresentationModel()).setupBridgesFor(getView().getGraph2DRenderer());
    }
  }

  /**
   * Updates the view's grid.
   */
  public void updateGrid() {
    getView().setGridVisible(getGraphPresentationModel().getSettings().isShowGrid());
  }

  @Deprecated()
  private void runLayout(@Nullable Layouter layouter) {
    // Layout is skipped on an empty graph.
    if (getGraph().nodeCount() > 0) {
      GraphLayoutService.getInstance().queryLayout(this)
        .withLayouter(layouter != null ? layouter : getGraphPresentationModel().getSettings().getCurrentLayouter())
        .run();
    }
  }

  private @NotNull CompletableFuture<Void> doLayoutAsync(@Nullable Layouter layouter) {
    return GraphLayoutService.getInstance().queryLayout(this)
      .withLayouter(layouter != null ? layouter : getGraphPresentationModel().getSettings().getCurrentLayouter())
      .runAsync();
  }

  /**
   * Is used by updater pattern to verify whether it runs.
   * The behavior of all data and graphical methods are not defined
   * while the updater is running.
   * @return <code>true</code> if underlying updater is running otherwise <code>false</code>
   */
  public final boolean isUpdating() {
    return myIsUpdating.get();
  }

  /**
   * Enqueues a graph update query with data reload and relayout.
   */
  public final void queueUpdate() {
    doQueueUpdate(new GraphUpdateQueryParamsImpl()
      .withDataReload()
      .withRelayout()
    );
  }

  protected void doQueueUpdate(@NotNull GraphUpdateQueryParamsImpl params) {
    // Only the first request while no update is pending gets queued. Later calls are dropped until
    // performGraphUpdate clears myIsUpdating, so their params are lost rather than merged.
    if (myIsUpdating.compareAndSet(false, true)) {
      // The cursor is captured before the wait cursor is set, so performGraphUpdate restores the
      // cursor the user had and not the wait cursor.
      Cursor oldCursor = myView.getJComponent().getCursor();
      ApplicationManager.getApplication().invokeLater(() -> {
        myView.getJComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myUpdateQueue.queue(new CursorAndParams(oldCursor, params));
      });
    }
  }

  private void performGraphUpdate(@NotNull CursorAndParams cursorAndParams) {
    // myIsUpdating is reset after the update has run and the cursor is restored, even if
    // runGraphUpdate throws.
    try {
      runGraphUpdate(cursorAndParams.params);
    } finally {
      myView.getJComponent().setCursor(cursorAndParams.oldCursor);
      myIsUpdating.set(false);
    }
  }

  /**
   * A little helper data structure for the graph update queue method {@link #performGraphUpdate(CursorAndParams)}.
   */
  private final class CursorAndParams {
    final @NotNull Cursor oldCursor;
    final @NotNull GraphUpdateQueryParamsImpl params;

    CursorAndParams(@NotNull Cursor oldCursor, @NotNull GraphUpdateQueryParamsImpl params) {
      this.oldCursor = oldCursor;
      this.params = params;
    }
  }

  @Override
  public @NotNull GraphDataModel<N, E> getGraphDataModel() {
    return myGraphDataModel;
  }

  public @NotNull String getNodeName(@NotNull Node node) {
    return GraphImplUtil.getNodeName(getDataMaps(), node);
  }

  @Override
  public @Nullable N getNodeObject(@Nullable Node node) {
    return node != null ? getActionExecutor().computeReadAction(() -> GraphImplUtil.getNodeObject(getDataMaps(), node)) : null;
  }

  @Override
  public @Nullable E getEdgeObject(@Nullable Edge edge) {
    return edge != null ? getActionExecutor().computeReadAction(() -> GraphImplUtil.getEdgeObject(getDataMaps(), edge)) : null;
  }

  public @Nullable NodeGroupDescriptor getGroupNodeObject(@Nullable Node node) {
    return node != null ? getActionExecutor().computeReadAction(() -> GraphImplUtil.getGroupNodeObject(getDataMaps(), node)) : null;
  }

  @Override
  public @Nullable CollapsedEdge getCollapsedEdgeObject(@Nullable Edge edge) {
    return edge != null ? getActionExecutor().computeReadAction(() -> GraphImplUtil.getCollapsedEdgeObject(getDataMaps(), edge)) : null;
  }

  protected void updateGroups() {
    getActionExecutor().assertGraphThread();
    getActionExecutor().runWriteAction(() -> GraphGroupingService.getInstance().updateGroups(this, myGraphPresentationModel.getSettings().isCollapseEdgesOnGrouping()));
  }

  public void addNode(N nodeObject) {
    String name = getGraphDataModel().getNodeName(nodeObject);
    addNode(name, nodeObject);
  }

  public void addNode(@NotNull String name, N nodeObject) {
    Object[] equalityObjects = new Object[]{nodeObject};
    addNode(name, nodeObject, equalityObjects, null);
  }

  @SuppressWarnings("unchecked")
  private void addNode(@NotNull String name, N nodeObject, Object[] equalityObjects, @Nullable Function<? super N, ? extends Node> customMapping) {
    getActionExecutor().assertGraphThread();
    // The default mapping reuses a node found by name and equality objects and creates one only
    // when none exists. A new node is placed in the inner graph of its group, or at root level
    // when there is no group.
    Function<N, Node> mapping = customMapping != null
                                ? (Function<N, Node>)customMapping
                                : ((nodeObj) -> Objects.requireNonNullElseGet(
      getActionExecutor().computeReadAction(() -> GraphImplUtil.getExistedNode(getDataMaps(), name, equalityObjects)),
      () -> getActionExecutor().computeWriteAction(
        () -> GraphImplUtil.createNode(getGraph(), getGroupGraph(nodeObj), getDataMaps(), name, equalityObjects))));

    // A custom mapping that returns null fails here with NullPointerException instead of binding a
    // null node.
    Node node = Objects.requireNonNull(mapping.apply(nodeObject));

    // save name and object bindings
    getActionExecutor().runWriteAction(() -> {
      GraphImplUtil.setNodeName(getDataMaps(), node, name);
      GraphImplUtil.setNodeObject(getDataMaps(), node, nodeObject);
    });
  }

  private @Nullable Graph getGroupGraph(N nodeObject) {
    NodeGroupDescriptor descriptor = getGraphDataModel().getGroup(nodeObject);

    if (descriptor != null) {
      Node folderNode = GraphImplUtil.getOrCreateGroupNode(getGraph(), getHierarchyManager(), descriptor, getDataMaps(), getGraphDataModel());
      return getInnerGraph(folderNode);
    }
    return null;
  }

  private @Nullable Graph getInnerGraph(@NotNull Node node) {
    HierarchyManager hierarchyManager = getHierarchyManager();
    // An inner graph is returned only for folder nodes of the root graph. Anything else yields
    // null, and the node is then created at root level.
    return hierarchyManager.getRootGraph().contains(node) && hierarchyManager.isFolderNode(node)
           ? hierarchyManager.getInnerGraph(node) : null;
  }

  protected @NotNull Edge addEdge(@NotNull N nodeObject1, @NotNull N nodeObject2, @NotNull String name, E edgeObject, Object[] equalityObjects, @Nullable Function<? super E, ? extends Edge> edgeMapping) {
    // get or create the related nodes
    Node sourceNode = getOrCreateNode(nodeObject1);
    Node targetNode = getOrCreateNode(nodeObject2);

    // create and save edge
    return createEdge(sourceNode, targetNode, name, edgeObject, equalityObjects, edgeMapping);
  }

  @SuppressWarnings("unchecked")
  private @NotNull Edge createEdge(@NotNull Node node1, @NotNull Node node2, @NotNull String name, E edgeObject, Object[] equalityObjects, @Nullable Function<? super E, ? extends Edge> customMapping) {
    getActionExecutor().assertGraphThread();
    // The default edge mapping reuses an edge matching both endpoints, the name and the equality
    // objects, and creates one otherwise.
    Function<E, Edge> mapping = customMapping != null
                                ? (Function<E, Edge>)customMapping
                                : ((edgeObj) ->
      Objects.requireNonNullElseGet(
        getActionExecutor().computeReadAction(() -> GraphImplUtil.getExistedEdge(getDataMaps(), node1, node2, name, equalityObjects)),
        () -> getActionExecutor().computeWriteAction(() -> GraphImplUtil.createEdge(getHierarchyManager(), getDataMaps(), node1, node2, name, equalityObjects))
      ));
    Edge edge = Objects.requireNonNull(mapping.apply(edgeObject));
    // save edge object and bindings
    getActionExecutor().runWriteAction(() -> GraphImplUtil.setEdgeObject(getDataMaps(), edge, edgeObject));
    return edge;
  }

  private @NotNull Node getOrCreateNode(N nodeObject) {
    // A node that is missing is added and then looked up again. If it still cannot be found, an
    // error is logged and null is returned despite the NotNull annotation.
    Node node = getNode(nodeObject);
    if (node == null) {
      addNode(nodeObject);
      node = getNode(nodeObject);
    }

    if (node == null) {
      LOG.error("null node for " + nodeObject + " in " + myGraphDataModel);
    }

    return node;
  }

  @Override
  public boolean isDisposed() {
    return myIsDisposed.get();
  }

  @Override
  public void dispose() {
    // Dispose runs once. Clearing myProject makes getProject fail afterwards, even if the disposed
    // flag were not checked.
    if (myIsDisposed.compareAndSet(false, true)) {
      myProject = null;
      if (myEditMode != null) {
        Disposer.dispose(myEditMode);
      }
      myGraphDataMaps.dispose();
      myHierarchyManager.dispose();
      myUndoManager.dispose();
      clearUserData();

      GraphSelectionService.getInstance().onGraphBuilderDispose(this);
      removeAllGraphDataProviders(myGraph);
      removeAllGraphListeners(myGraph);
      removeAllGraphSelectionListeners(myGraph);
      myGraph.clear();
    }
  }

  private static void removeAllGraphDataProviders(@NotNull Graph2D graph) {
    // The keys are copied first so that removing providers does not modify the collection being
    // iterated.
    Object[] dataProviderKeys = ArrayUtil.copyOf(graph.getDataProviderKeys());
    for (Object key : dataProviderKeys) {
      graph.removeDataProvider(key);
    }
  }

  @SuppressWarnings("unchecked")
  private static void removeAllGraphListeners(@NotNull Graph2D graph) {
    ArrayList<GraphListener> tmp = new ArrayList<>();
    // Listeners are collected before removal to avoid changing the listener list while iterating.
    // Wrapped listeners are unwrapped so that the removed instance matches the registered one.
    graph.getGraphListeners().forEachRemaining(it -> {
      Object unwrapped = it instanceof GraphListener ? it : GraphBase.unwrap(it, null);
      if (unwrapped instanceof GraphListener) tmp.add((GraphListener)unwrapped);
    });

    for (GraphListener listener : tmp) graph.removeGraphListener(listener);
  }

  @SuppressWarnings("unchecked")
  private static void removeAllGraphSelectionListeners(@NotNull Graph2D graph) {
    ArrayList<Graph2DSelectionListener> tmp = new ArrayList<>();
    graph.getGraph2DSelectionListeners().forEachRemaining(it -> {
      tmp.add(it instanceof Graph2DSelectionListener ? (Graph2DSelectionListener)it : GraphBase.unwrap(it, null));
    });

    for (Graph2DSelectionListener listener : tmp) graph.removeGraph2DSelectionListener(listener);
  }

  public @Nullable String getNodeName(@Nullable N nodeObject) {
    Node node = getNode(nodeObject);
    return node == null ? null : GraphImplUtil.getNodeName(getDataMaps(), node);
  }

  public @Nullable String getEdgeName(@Nullable E edgeObject) {
    Edge edge = getEdge(edgeObject);
    return edge == null ? null : GraphImplUtil.getEdgeName(getDataMaps(), edge);
  }

  @Override
  public @Nullable Node getNode(@Nullable N nodeObject) {
    return nodeObject == null ? null : getActionExecutor().computeReadAction(() -> GraphImplUtil.getNode(getDataMaps(), nodeObject));
  }

  public @Nullable Edge getEdge(@Nullable E edgeObject) {
    return edgeObject == null ? null : getActionExecutor().computeReadAction(() -> GraphImplUtil.getEdge(getDataMaps(), edgeObject));
  }

  @Override
  public @Nullable Node getGroupNode(@Nullable NodeGroupDescriptor groupNodeObject) {
    return groupNodeObject == null ? null : getActionExecutor().computeReadAction(() -> GraphImplUtil.getGroupNode(getDataMaps(), groupNodeObject));
  }

  public @Nullable Edge getCollapsedEdge(@Nullable CollapsedEdge collapsedEdgeObject) {
    return collapsedEdgeObject == null ? null : getActionExecutor().computeReadAction(() -> GraphImplUtil.getCollapsedEdge(getDataMaps(), collapsedEdgeObject));
  }


  /**
   * Returns the graph this controller is working on.
   *
   * @return the underlying {@link Graph2D} graph
   */
  @Override
  public final @NotNull Graph2D getGraph() {
    return myGraph;
  }

  /**
   * Returns the {@link Graph2DView view component} where the produced graph resides.
   *
   * @return the view, this builder produce it's graph.
   */
  @Override
  public @NotNull Graph2DView getView() {
    return myView;
  }

  /**
   * @return the project the graph has been built for
   */
  @Override
  public @NotNull Project getProject() {
    if (myIsDisposed.get()) {
      throw new CancellationException("GraphBuilder has been already disposed");
    }
    return Objects.requireNonNull(myProject, "GraphBuilder has been already disposed");
  }

  /**
   * Use {@link GraphBuilder#queryGraphUpdate()} instead of this method.
   */
  @Deprecated
  @ApiStatus.Internal
  public @NotNull GraphUpdateModel getGraphUpdateModel() {
    return myGraphUpdateModel;
  }

  @Override
  public @NotNull GraphPresentationModel<N, E> getGraphPresentationModel() {
    return myGraphPresentationModel;
  }

  public double getZoom() {
    return getView().getZoom();
  }

  @Override
  @RequiresEdt
  public void setZoom(double zoom) {
    ThreadingAssertions.assertEventDispatchThread();

    setZoom(zoom, true);
  }

  @RequiresEdt
  public void setZoom(double zoom, boolean fireEvents) {
    ThreadingAssertions.assertEventDispatchThread();

    setZoom(zoom, fireEvents, () -> {});
  }

  @RequiresEdt
  public void setZoom(double zoom, boolean fireEvents, ZoomChangedEvent zoomChangedEvent) {
    ThreadingAssertions.assertEventDispatchThread();

    // Zoom is clamped to [Float.MIN_VALUE, 20]. Zero or a negative value becomes the smallest
    // positive float, and 35 becomes 20.
    double clampedZoom = MathUtil.clamp(zoom, Float.MIN_VALUE, 20);
    GraphZoomManager.getInstance(myProject).setZoom(this, clampedZoom,
                                                    () -> {
                                                      if (fireEvents) {
                                                        fireEvent(GraphBuilderEvent.ZOOM_CHANGED, true);
                                                      }
                                                      return Unit.INSTANCE;
                                                    },
                                                    () -> {
                                                      // zoomChangedEvent runs only when events are fired.
                                                      // It is invoked after the ZOOM_CHANGED after-event.
                                                      if (fireEvents) {
                                                        fireEvent(GraphBuilderEvent.ZOOM_CHANGED, false);
                                                        zoomChangedEvent.execute();
                                                      }
                                                      return Unit.INSTANCE;
                                                    }
    );
  }

  @RequiresEdt
  public void fitContent(boolean animated) {
    ThreadingAssertions.assertEventDispatchThread();

    fireEvent(GraphBuilderEvent.ZOOM_CHANGED, true);

    Graph2DView v = getView();
    GraphAnimationService.getInstance().fitContent(v, animated);
    v.updateView();

    fireEvent(GraphBuilderEvent.ZOOM_CHANGED, false);
  }

  protected void fireEvent(@NotNull GraphBuilderEvent event, boolean before) {
    // The dispatcher is locked so that firing cannot interleave with adding or removing listeners
    // from other threads.
    synchronized (myGraphBuilderDispatcher) {
      if (before) {
        myGraphBuilderDispatcher.getMulticaster().beforeActionPerformed(this, event);
      } else {
        myGraphBuilderDispatcher.getMulticaster().actionPerformed(this, event);
      }
    }
  }

  private boolean isInitialized() {
    return myIsInitialized.get();
  }

  private void registerDataProvider() {
    GraphDataKeys.addDataProvider(getView(), dataId -> {
      if (DeleteProvider.DELETE_PROVIDER.is(dataId)) {
        return getGraphPresentationModel().getDeleteProvider();
      } else if (GraphDataKeys.GRAPH_BUILDER.is(dataId)) {
        return this;
      }
      return null;
    });
  }

  @Override
  public @NotNull HierarchyManager getHierarchyManager() {
    return myHierarchyManager;
  }

  /**
   * Replaces the hierarchy manager of this builder.
   * @param hierarchyManager Hierarchy manager for replacement
   */
  public void setHierarchyManager(@NotNull HierarchyManager hierarchyManager) {
    myHierarchyManager = hierarchyManager;
  }

  @Override
  public @NotNull Graph2DUndoManager getUndoManager() {
    return myUndoManager;
  }

  @Override
  public void addCustomUpdater(@NotNull CustomGraphUpdater updater) {
    myUpdaters.add(updater);
  }

  public void removeCustomUpdater(@NotNull CustomGraphUpdater updater) {
    myUpdaters.remove(updater);
  }

  @Override
  public @NotNull EditMode getEditMode() {
    return myEditMode;
  }

  public @NotNull ViewMode getActiveMode() {
    // This assertion is met once initialize has run or an edit mode was passed in, because both
    // paths set myActiveMode.
    assert myActiveMode != null;
    return myActiveMode;
  }

  public void setActiveMode(@NotNull ViewMode activeMode) {
    myActiveMode = activeMode;
  }

  public boolean isCellEditing() {
    // myEditMode is null only when none was passed in and initialize has not run yet.
    assert myEditMode != null;
    ViewMode editNodeMode = myEditMode.getEditNodeMode();
    return (editNodeMode instanceof CellEditorMode) && ((CellEditorMode)editNodeMode).isCellEditing();
  }

  @ApiStatus.Internal
  public @NotNull EventDispatcher<GraphBuilderListener> getGraphBuilderDispatcher() {
    return myGraphBuilderDispatcher;
  }

  public @NotNull GraphDataMaps<N, E> getDataMaps() {
    return myGraphDataMaps;
  }

  public @NotNull Collection<N> getNodeObjects() {
    return getActionExecutor().computeReadAction(() -> Collections.unmodifiableCollection(getDataMaps().getNodeObjectDataBiMap().values()));
  }

  public @NotNull Collection<E> getEdgeObjects() {
    return getActionExecutor().computeReadAction(() -> Collections.unmodifiableCollection(getDataMaps().getEdgeObjectDataBiMap().values()));
  }

  public @NotNull Collection<NodeGroupDescriptor> getGroupNodeObjects() {
    return getActionExecutor().computeReadAction(() -> Collections.unmodifiableCollection(getDataMaps().getGroupNodeDataMap().values()));
  }

  public @NotNull Collection<CollapsedEdge> getCollapsedEdgeObjects() {
    return getActionExecutor().computeReadAction(() -> Collections.unmodifiableCollection(getDataMaps().getCollapsedEdgeDataMap().values()));
  }

  public boolean removeNode(@Nullable N nodeObject) {
    getActionExecutor().assertGraphThread();
    Node nodeToRemove = getNode(nodeObject);
    if (nodeToRemove != null) {
      // The node is removed from its own graph, which may be a group's inner graph and not the
      // root graph.
      nodeToRemove.getGraph().removeNode(nodeToRemove);
      getDataMaps().removeNode(nodeToRemove);
      return true;
    }

    return false;
  }

  public boolean removeEdge(@Nullable E edgeObject) {
    getActionExecutor().assertGraphThread();
    Edge edgeToRemove = getEdge(edgeObject);
    if (edgeToRemove != null) {
      getGraph().removeEdge(edgeToRemove);
      getDataMaps().removeEdge(edgeToRemove);
      return true;
    }

    return false;
  }

  public void addGraphBuilderListener(@NotNull GraphBuilderListener listener, @NotNull Disposable parent) {
    synchronized (myGraphBuilderDispatcher) {
      myGraphBuilderDispatcher.addListener(listener, parent);
    }
  }

  public void removeGraphBuilderListener(@NotNull GraphBuilderListener listener) {
    synchronized (myGraphBuilderDispatcher) {
      myGraphBuilderDispatcher.removeListener(listener);
    }
  }

  /**
   * Installs the default key bindings for the predefined view actions.
   *
   * @param view the {@link Graph2DView} to install the actions for.
   */
  private static void setupDefaultKeyBindingsForYFilesPredefinedActions(@NotNull Graph2DView view) {
    var actions = GraphManager.getGraphManager().createGraph2DViewActions(view);
    actions.install(view, 1);
  }

  /**
   * Configures the given {@link Graph2DView view} with default parameter.
   *
   * @param view the given view for settings up default view parameters.
   */
  private static void setDefaultViewSettings(@NotNull Graph2DView view) {
    view.setAntialiasedPainting(Registry.is("diagrams.rendering.antialiasing"));
    view.setFitContentOnResize(true);

    view.setBackgroundRenderer(GraphManager.getGraphManager().createDefaultBackgroundRenderer(view));
    view.setGridVisible(false);
    view.setGridResolution(20);
    view.setGridColor(Gray._239);
    view.setGridType(View2DConstants.GRID_NONE);
  }

  private class GraphUpdateQueryParamsImpl implements GraphUpdateQueryParams<N, E> {
    private final @NotNull List<N> myNodesForSizeUpdate = new ArrayList<>();
    private boolean myDoReloadData = false;
    private @Nullable Layouter myLayouter;

    private boolean mySealed = false;

    @Override
    public @NotNull GraphUpdateQueryParamsImpl withDataReload() {
      Checks.check(!mySealed);
      myDoReloadData = true;
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsImpl withRelayout() {
      Checks.check(!mySealed);
      // The current layouter is captured at call time, so later settings changes do not affect
      // this query.
      myLayouter = getGraphPresentationModel().getSettings().getCurrentLayouter();
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsImpl withRelayout(@NotNull Layouter layouter) {
      Checks.check(!mySealed);
      myLayouter = layouter;
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsImpl withAllNodeSizeUpdate() {
      Checks.check(!mySealed);
      // The node objects are snapshotted now. Nodes added before the query runs are not included.
      ContainerUtil.addAll(myNodesForSizeUpdate, getNodeObjects());
      return this;
    }

    @Override
    public @NotNull GraphUpdateQueryParamsImpl withNodeSizeUpdate(N @NotNull ... nodes) {
      Checks.check(!mySealed);
      ContainerUtil.addAll(myNodesForSizeUpdate, nodes);
      return this;
    }

    private boolean shouldReloadData() {
      return myDoReloadData;
    }

    private @NotNull List<N> getNodesForSizeUpdate() {
      return myNodesForSizeUpdate;
    }

    private @Nullable Layouter getLayouter() {
      return myLayouter;
    }

    @Override
    public void run() {
      // After run or runAsync the params are sealed. Any further with* call fails the check.
      mySealed = true;
      runGraphUpdate(this);
    }

    public @NotNull CompletableFuture<Void> runAsync() {
      mySealed = true;
      return runGraphUpdateAsync(this).whenComplete(Futures.logIfFailed(GraphBuilderImpl.class));
    }
  }
}
