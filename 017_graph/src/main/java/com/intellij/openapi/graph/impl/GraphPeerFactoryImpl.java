/*
 * Creates the implementation peer for each interaction mode of the graph view, with one factory
 * method per mode type and constructor shape. Every method follows the same protocol. It stores
 * the requesting mode object in the static GraphBase._currentPeer, builds the matching
 * implementation, and then, in a finally block, asserts that the field still holds that mode
 * before clearing it to null. Arguments typed by the public API (ViewContainer, DataMap,
 * DataProvider, NodeCellEditor) go through GraphBase.unwrap with a target class and are cast to
 * that class before reaching the constructor. Many modes have two overloads, with and without a
 * ViewContainer, which pick matching constructor overloads of the same implementation class.
 */
package com.intellij.openapi.graph.impl;

import com.intellij.openapi.graph.GraphPeerFactory;
import com.intellij.openapi.graph.base.DataMap;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.impl.view.AbstractSelectionBoxModePeerImpl;
import com.intellij.openapi.graph.impl.view.AreaZoomModePeerImpl;
import com.intellij.openapi.graph.impl.view.AutoDragViewModePeerImpl;
import com.intellij.openapi.graph.impl.view.CellEditorModePeerImpl;
import com.intellij.openapi.graph.impl.view.CreateChildEdgeModePeerImpl;
import com.intellij.openapi.graph.impl.view.CreateEdgeModePeerImpl;
import com.intellij.openapi.graph.impl.view.EditModePeerImpl;
import com.intellij.openapi.graph.impl.view.HotSpotModePeerImpl;
import com.intellij.openapi.graph.impl.view.InteractiveViewModePeerImpl;
import com.intellij.openapi.graph.impl.view.MouseInputModePeerImpl;
import com.intellij.openapi.graph.impl.view.MoveLabelModePeerImpl;
import com.intellij.openapi.graph.impl.view.MoveNodePortModePeerImpl;
import com.intellij.openapi.graph.impl.view.MovePortModePeerImpl;
import com.intellij.openapi.graph.impl.view.MoveSelectionModePeerImpl;
import com.intellij.openapi.graph.impl.view.MoveViewPortModePeerImpl;
import com.intellij.openapi.graph.impl.view.MyMagnifierViewModeImpl;
import com.intellij.openapi.graph.impl.view.NavigationModePeerImpl;
import com.intellij.openapi.graph.impl.view.OrthogonalMoveBendsModePeerImpl;
import com.intellij.openapi.graph.impl.view.PopupModePeerImpl;
import com.intellij.openapi.graph.impl.view.PortAssignmentMoveSelectionModePeerImpl;
import com.intellij.openapi.graph.impl.view.SelectionBoxModePeerImpl;
import com.intellij.openapi.graph.impl.view.TooltipModePeerImpl;
import com.intellij.openapi.graph.impl.view.ViewModePeerImpl;
import com.intellij.openapi.graph.view.AbstractSelectionBoxMode;
import com.intellij.openapi.graph.view.AreaZoomMode;
import com.intellij.openapi.graph.view.AutoDragViewMode;
import com.intellij.openapi.graph.view.CellEditorMode;
import com.intellij.openapi.graph.view.CreateChildEdgeMode;
import com.intellij.openapi.graph.view.CreateEdgeMode;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.HotSpotMode;
import com.intellij.openapi.graph.view.InteractiveViewMode;
import com.intellij.openapi.graph.view.MagnifierViewMode;
import com.intellij.openapi.graph.view.MouseInputMode;
import com.intellij.openapi.graph.view.MoveLabelMode;
import com.intellij.openapi.graph.view.MoveNodePortMode;
import com.intellij.openapi.graph.view.MovePortMode;
import com.intellij.openapi.graph.view.MoveSelectionMode;
import com.intellij.openapi.graph.view.MoveViewPortMode;
import com.intellij.openapi.graph.view.NavigationMode;
import com.intellij.openapi.graph.view.NodeCellEditor;
import com.intellij.openapi.graph.view.OrthogonalMoveBendsMode;
import com.intellij.openapi.graph.view.PopupMode;
import com.intellij.openapi.graph.view.PortAssignmentMoveSelectionMode;
import com.intellij.openapi.graph.view.SelectionBoxMode;
import com.intellij.openapi.graph.view.TooltipMode;
import com.intellij.openapi.graph.view.ViewContainer;
import com.intellij.openapi.graph.view.ViewMode;

import z.F.ws;
import z.F.zk;
import z.T.X;
import z.T.o;

/**
 * Subclass of GraphPeerFactory with no instance fields. The only state its methods touch is the
 * static GraphBase._currentPeer, so one create call must finish before another begins, as the
 * check in each finally block shows.
 */
public class GraphPeerFactoryImpl extends GraphPeerFactory {

  /**
   * Assigning the field before the constructor runs means it already holds _peer while
   * ViewModePeerImpl is being built. The finally block clears it whether the constructor returns
   * or throws, so after the call no mode object stays referenced from the static field.
   */
  public ViewMode.ViewModePeer createViewModePeer(ViewMode _peer) {
    GraphBase._currentPeer = _peer;
    try {
      return new ViewModePeerImpl(_peer);
    } finally {
      // This check runs only when the JVM has assertions enabled. If the constructor had called
      // another create method of this class, that inner call's finally would already have set the
      // field to null, so the check would fail. Its AssertionError would then replace the normal
      // return value or any exception thrown by the constructor.
      assert GraphBase._currentPeer == _peer;
      // The reset runs even with assertions off. A mode left in a static field would stay
      // reachable and would be seen by whatever reads the field next.
      GraphBase._currentPeer = null;
    }
  }

  /**
   * OrthogonalMoveBendsMode has only this single-argument factory here, so its implementation
   * never receives a view container from this class.
   */
  public OrthogonalMoveBendsMode.OrthogonalMoveBendsModePeer createOrthogonalMoveBendsModePeer (OrthogonalMoveBendsMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new OrthogonalMoveBendsModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * The container is passed through GraphBase.unwrap(viewContainer, zk.class) and then cast to zk.
   * The cast is checked at run time: if unwrap returned an object of another type, a
   * ClassCastException would leave the method, and the finally block would still clear the field.
   */
  public HotSpotMode.HotSpotModePeer createHotSpotModePeer (HotSpotMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new HotSpotModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * InteractiveViewMode has no container overload. The mode object is the constructor's only
   * input.
   */
  public InteractiveViewMode.InteractiveViewModePeer createInteractiveViewModePeer (InteractiveViewMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new InteractiveViewModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Container-taking overload of createAbstractSelectionBoxModePeer. The single-argument form
   * further down builds the same implementation class without a container.
   */
  public AbstractSelectionBoxMode.AbstractSelectionBoxModePeer createAbstractSelectionBoxModePeer (AbstractSelectionBoxMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new AbstractSelectionBoxModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Same unwrap-and-cast of the container as the other container overloads. The result goes to the
   * two-argument MoveLabelModePeerImpl constructor.
   */
  public MoveLabelMode.MoveLabelModePeer createMoveLabelModePeer (MoveLabelMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveLabelModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * The DataProvider is unwrapped to o and the DataMap to X, in parameter order. The overload that
   * takes a NodeCellEditor in place of the DataProvider reaches a different CellEditorModePeerImpl
   * constructor, chosen at compile time by the ws cast.
   */
  public CellEditorMode.CellEditorModePeer createCellEditorModePeer (CellEditorMode _peer,DataProvider dataProvider,DataMap dataMap){
    GraphBase._currentPeer = _peer;
    try {
      return new CellEditorModePeerImpl (_peer,(o)GraphBase.unwrap(dataProvider, o.class),(X)GraphBase.unwrap(dataMap, X.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Container overload of the selection box factory. Java picks between this and the one-argument
   * form by argument count.
   */
  public SelectionBoxMode.SelectionBoxModePeer createSelectionBoxModePeer (SelectionBoxMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new SelectionBoxModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * EditModePeerImpl receives the unwrapped container as its second argument. The one-argument
   * overload omits it.
   */
  public EditMode.EditModePeer createEditModePeer (EditMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new EditModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Same implementation class as the container overload above. Callers that pass only the mode
   * land here and get the one-argument SelectionBoxModePeerImpl constructor.
   */
  public SelectionBoxMode.SelectionBoxModePeer createSelectionBoxModePeer (SelectionBoxMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new SelectionBoxModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * One-argument MovePortMode factory. The container variant appears near the end of the class.
   */
  public MovePortMode.MovePortModePeer createMovePortModePeer (MovePortMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MovePortModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * AutoDragViewMode has only this overload in this class. The mode is the sole constructor
   * argument.
   */
  public AutoDragViewMode.AutoDragViewModePeer createAutoDragViewModePeer(AutoDragViewMode _peer) {
    GraphBase._currentPeer = _peer;
    try {
      return new AutoDragViewModePeerImpl(_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Both DataMap arguments are unwrapped to X and passed on in the order received. Because they
   * share one type, swapping dataMap and dataMap2 at a call site would still compile and would
   * hand the maps to the constructor in swapped roles.
   */
  public PortAssignmentMoveSelectionMode.PortAssignmentMoveSelectionModePeer createPortAssignmentMoveSelectionModePeer (PortAssignmentMoveSelectionMode _peer,DataMap dataMap,DataMap dataMap2){
    GraphBase._currentPeer = _peer;
    try {
      return new PortAssignmentMoveSelectionModePeerImpl (_peer,(X)GraphBase.unwrap(dataMap, X.class),(X)GraphBase.unwrap(dataMap2, X.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Most methods build a class named after the mode plus PeerImpl, but this one constructs
   * MyMagnifierViewModeImpl. It still compiles as a MagnifierViewModePeer return, so that class
   * must implement the peer interface.
   */
  public MagnifierViewMode.MagnifierViewModePeer createMagnifierViewModePeer(MagnifierViewMode _peer) {
    GraphBase._currentPeer = _peer;
    try {
      return new MyMagnifierViewModeImpl(_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * TooltipMode has no container overload here. Only the mode reaches TooltipModePeerImpl.
   */
  public TooltipMode.TooltipModePeer createTooltipModePeer(TooltipMode _peer) {
    GraphBase._currentPeer = _peer;
    try {
      return new TooltipModePeerImpl(_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * One-argument CreateEdgeMode factory. A later overload adds the unwrapped container.
   */
  public CreateEdgeMode.CreateEdgeModePeer createCreateEdgeModePeer (CreateEdgeMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new CreateEdgeModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Navigation peer built from the mode alone. The two-argument overload passes the container as
   * well.
   */
  public NavigationMode.NavigationModePeer createNavigationModePeer (NavigationMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new NavigationModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * MouseInputMode has only this single-argument factory in this class.
   */
  public MouseInputMode.MouseInputModePeer createMouseInputModePeer (MouseInputMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MouseInputModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * PopupModePeerImpl gets the container after unwrap and the zk cast. The later one-argument
   * overload skips both steps.
   */
  public PopupMode.PopupModePeer createPopupModePeer (PopupMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new PopupModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Mode-only counterpart of the container overload above. No unwrap happens, so no cast can fail
   * here.
   */
  public AbstractSelectionBoxMode.AbstractSelectionBoxModePeer createAbstractSelectionBoxModePeer (AbstractSelectionBoxMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new AbstractSelectionBoxModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * EditMode without a container. This reaches the one-argument EditModePeerImpl constructor.
   */
  public EditMode.EditModePeer createEditModePeer (EditMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new EditModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * CreateChildEdgeModePeerImpl receives the container unwrapped to zk. The mode-only form appears
   * a few methods later.
   */
  public CreateChildEdgeMode.CreateChildEdgeModePeer createCreateChildEdgeModePeer (CreateChildEdgeMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new CreateChildEdgeModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * MoveSelectionMode without a container. The overload with a container follows further down.
   */
  public MoveSelectionMode.MoveSelectionModePeer createMoveSelectionModePeer (MoveSelectionMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveSelectionModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Two-argument navigation factory. The container's unwrap and cast both sit inside the try, so a
   * failure in either still clears the field.
   */
  public NavigationMode.NavigationModePeer createNavigationModePeer (NavigationMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new NavigationModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * MoveNodePortMode with container. The implementation gets the mode first and the unwrapped zk
   * second.
   */
  public MoveNodePortMode.MoveNodePortModePeer createMoveNodePortModePeer (MoveNodePortMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveNodePortModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Mode-only variant for child-edge creation. This uses the single-argument
   * CreateChildEdgeModePeerImpl constructor.
   */
  public CreateChildEdgeMode.CreateChildEdgeModePeer createCreateChildEdgeModePeer (CreateChildEdgeMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new CreateChildEdgeModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Two-argument counterpart of the first createViewModePeer. Because the container is unwrapped
   * and cast inside the try block, a failure there still reaches the finally that resets
   * GraphBase._currentPeer.
   */
  public ViewMode.ViewModePeer createViewModePeer (ViewMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new ViewModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Widest overload in the class. The container comes first, then the two DataMaps, each unwrapped
   * on its own. Java evaluates constructor arguments left to right, so if the container's unwrap
   * or cast throws, the maps are never unwrapped.
   */
  public PortAssignmentMoveSelectionMode.PortAssignmentMoveSelectionModePeer createPortAssignmentMoveSelectionModePeer (PortAssignmentMoveSelectionMode _peer,ViewContainer viewContainer,DataMap dataMap,DataMap dataMap2){
    GraphBase._currentPeer = _peer;
    try {
      return new PortAssignmentMoveSelectionModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class),(X)GraphBase.unwrap(dataMap, X.class),(X)GraphBase.unwrap(dataMap2, X.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Mode-only HotSpotMode factory, paired with the container overload near the top of the class.
   */
  public HotSpotMode.HotSpotModePeer createHotSpotModePeer(HotSpotMode _peer) {
    GraphBase._currentPeer = _peer;
    try {
      return new HotSpotModePeerImpl(_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * AreaZoomMode is created only from the mode object here. No container overload exists in this
   * class.
   */
  public AreaZoomMode.AreaZoomModePeer createAreaZoomModePeer (AreaZoomMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new AreaZoomModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Container variant of createCreateEdgeModePeer. It uses the two-argument CreateEdgeModePeerImpl
   * constructor.
   */
  public CreateEdgeMode.CreateEdgeModePeer createCreateEdgeModePeer (CreateEdgeMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new CreateEdgeModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * MoveViewPortMode has just this one-argument factory in this class.
   */
  public MoveViewPortMode.MoveViewPortModePeer createMoveViewPortModePeer (MoveViewPortMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveViewPortModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * MoveSelectionModePeerImpl is built with the unwrapped container. The mode-only form precedes
   * it.
   */
  public MoveSelectionMode.MoveSelectionModePeer createMoveSelectionModePeer (MoveSelectionMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveSelectionModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * One-argument MoveLabelMode factory. The container overload appears earlier in the class.
   */
  public MoveLabelMode.MoveLabelModePeer createMoveLabelModePeer (MoveLabelMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveLabelModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * NodeCellEditor variant. The editor is unwrapped to ws where the other overload unwraps a
   * DataProvider to o, while the DataMap is unwrapped to X in both.
   */
  public CellEditorMode.CellEditorModePeer createCellEditorModePeer (CellEditorMode _peer,NodeCellEditor nodeCellEditor,DataMap dataMap){
    GraphBase._currentPeer = _peer;
    try {
      return new CellEditorModePeerImpl (_peer,(ws)GraphBase.unwrap(nodeCellEditor, ws.class),(X)GraphBase.unwrap(dataMap, X.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Mode-only MoveNodePortMode factory, paired with the container overload above.
   */
  public MoveNodePortMode.MoveNodePortModePeer createMoveNodePortModePeer (MoveNodePortMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new MoveNodePortModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * PopupMode without a container. Only the mode reaches the one-argument PopupModePeerImpl
   * constructor.
   */
  public PopupMode.PopupModePeer createPopupModePeer (PopupMode _peer){
    GraphBase._currentPeer = _peer;
    try {
      return new PopupModePeerImpl (_peer);
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

  /**
   * Container overload for MovePortMode and the last factory in the class. It follows the same
   * set, construct, assert and clear sequence as every method above.
   */
  public MovePortMode.MovePortModePeer createMovePortModePeer (MovePortMode _peer,ViewContainer viewContainer){
    GraphBase._currentPeer = _peer;
    try {
      return new MovePortModePeerImpl (_peer,(zk)GraphBase.unwrap(viewContainer, zk.class));
    } finally {
      assert GraphBase._currentPeer == _peer;
      GraphBase._currentPeer = null;
    }
  }

}
