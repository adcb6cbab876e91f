/*
 * Converts objects in both directions between the openapi graph interfaces and the y-side objects
 * from the z packages, with GraphBase also serving as the base for wrappers that hold one y object
 * as their delegate. Static wrap finds an implementation class for a y object's class and builds
 * it reflectively around that object, and OUR_Y2IMPL_CACHE remembers each lookup across threads.
 * Unwrap goes the other way: it returns peers, delegates, mapped classes or the map behind a
 * WrappingMap. An object implementing an openapi interface is instead adapted by one of the
 * private proxy classes, which implement a y interface and wrap every y argument back before
 * calling the openapi object. The static initializer calls YBundlesInitializer.init once, when the
 * class is first initialized, so it runs before any wrap or unwrap here.
 */
package com.intellij.openapi.graph.impl;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.PeerWrapper;
import com.intellij.openapi.graph.base.Command;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.GraphEvent;
import com.intellij.openapi.graph.base.GraphListener;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.impl.builder.YBundlesInitializer;
import com.intellij.openapi.graph.layout.LayoutGraph;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.Drawable;
import com.intellij.openapi.graph.view.GenericNodeRealizer;
import com.intellij.openapi.graph.view.Graph2DEvent;
import com.intellij.openapi.graph.view.Graph2DListener;
import com.intellij.openapi.graph.view.Graph2DSelectionEvent;
import com.intellij.openapi.graph.view.Graph2DSelectionListener;
import com.intellij.openapi.graph.view.Graph2DUndoManager;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.ModelViewManager;
import com.intellij.openapi.graph.view.NodeCellEditor;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.View;
import com.intellij.openapi.graph.view.ViewChangeListener;
import com.intellij.openapi.graph.view.ViewMode;
import com.intellij.openapi.graph.view.hierarchy.HierarchyManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import z.F.FK;
import z.F.RU;
import z.F.Ri;
import z.F.WH;
import z.F.gQ;
import z.F.gn;
import z.F.gq;
import z.F.k3;
import z.F.kq;
import z.F.l0;
import z.F.lW;
import z.F.lb;
import z.F.wo;
import z.F.ws;
import z.F.z.l;
import z.F.zw;
import z.T.E;
import z.T.H;
import z.T.I;
import z.T.M;
import z.T.j;
import z.T.o;
import z.T.y;
import z.l.z2;
import z.l.zI;
import z.z.W;

public class GraphBase {
  /**
   * These four constants drive name-based lookup, for example
   * com.intellij.openapi.graph.view.NodeRealizer maps to
   * com.intellij.openapi.graph.impl.view.NodeRealizerImpl, while JAVA_LANG marks classes that wrap
   * passes through untouched.
   */
  @NotNull @NonNls private static final String GRAPH_OPENAPI_PACKAGE = "com.intellij.openapi.graph";
  @NotNull @NonNls private static final String GRAPH_IMPL_PACKAGE = "com.intellij.openapi.graph.impl";
  @NotNull @NonNls private static final String JAVA_LANG = "java.lang";
  @NotNull @NonNls private static final String IMPL_SUFFIX = "Impl";

  static {                //activates bundle initializer
    YBundlesInitializer.init();
  }

  /**
   * Maps a y class to the result of its last impl lookup, where an empty Optional records a miss;
   * getImplClass reuses an entry only when it is present and assignable to the expected class,
   * otherwise it looks up again and overwrites it.
   */
  private static final @NotNull Map<Class<?>, Optional<Class<?>>> OUR_Y2IMPL_CACHE = ConcurrentCollectionFactory.createConcurrentMap();
  
  /**
   * Declared volatile so a value written by one thread is visible to readers on other threads
   * without further locking.
   */
  public static volatile Object _currentPeer;
  
  /**
   * The y object this wrapper stands for; equals and hashCode use it alone, and _unwrap hands it
   * back when a GraphBase is passed toward the y side.
   */
  final @NotNull Object myDelegate;

  public GraphBase(@NotNull final Object delegate) {
    myDelegate = delegate;
  }
  
  /**
   * Two wrappers are equal when their delegates are equal, whatever their concrete subclasses, so
   * separately created wrappers of one y object compare equal and hash alike.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;

    if (!(o instanceof GraphBase)) return false;

    final GraphBase that = (GraphBase)o;

    if (!myDelegate.equals(that.myDelegate)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myDelegate.hashCode();
  }

  @Nullable
  public static Object wrap(@Nullable Object yObject, @NotNull Class<?> newClass) {
    if (yObject == null) return null;

    if (newClass.equals(Map.class)) {
      return new WrappingMap((Map<Object, Object>)yObject);
    }

    if (yObject instanceof PeerWrapper) {
      return ((PeerWrapper)yObject)._getPeer();
    }

    // startsWith also matches subpackages such as java.lang.reflect, so those objects pass through
    // unwrapped as well.
    if (yObject.getClass().getName().startsWith(JAVA_LANG)) {
      return yObject;
    }

    // Every failure inside, including the IllegalStateException from require, is rethrown as an
    // IllegalArgumentException that names both classes and keeps the cause.
    try {
      Class<?> implClass = getImplClass(yObject.getClass(), newClass, true);
      if (implClass == null && newClass.equals(Object.class)) {
        return yObject;
      }
      require(implClass != null, () -> "can't wrap " + yObject);
      // ViewMode targets are not built from the impl class directly; wrapViewMode creates the
      // ViewMode and attaches a peer built from the impl class.
      return ViewMode.class.isAssignableFrom(newClass)
             ? wrapViewMode(yObject, implClass, newClass) : getSingleArgumentConstructor(implClass, yObject.getClass()).newInstance(yObject);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error while wrapping: " + yObject.getClass() + " into: " + newClass, e);
    }
  }

  @Nullable
  private static Class<?> getImplClass(@NotNull Class<?> yClass, @NotNull Class<?> expectedClass, boolean checkBases) {
    if (OUR_Y2IMPL_CACHE.containsKey(yClass)) {
      Optional<Class<?>> clazz = OUR_Y2IMPL_CACHE.get(yClass);
      if (clazz.isPresent() && expectedClass.isAssignableFrom(clazz.get())) {
        return clazz.get();
      }
    }
    Class<?> res = findImplClass(yClass, expectedClass, checkBases);
    // Optional.ofNullable lets a failed lookup be stored as an empty value instead of a null
    // entry.
    OUR_Y2IMPL_CACHE.put(yClass, Optional.ofNullable(res)); 
    return res;
  }

  @Nullable
  private static Class<?> findImplClass(@NotNull Class<?> yClass, @NotNull Class<?> requiredClass, boolean checkAncestors) {
    // The ancestor walk always ends at Object, which never has a mapping of its own.
    if (yClass.getName().equals("java.lang.Object")) return null;

    Class<?> c = getGraphImplClassFor(yClass, requiredClass);

    if (c != null) {
      String apiName = c.getName();
      require(apiName.startsWith(GRAPH_OPENAPI_PACKAGE));
      // Only the last segment gets the suffix here, so a nested API class Outer$Inner in package
      // view becomes impl.view.Outer$InnerImpl, unlike the per-segment rule used further down.
      String implName = GRAPH_IMPL_PACKAGE + apiName.substring(GRAPH_OPENAPI_PACKAGE.length()) + IMPL_SUFFIX;
      try {
        // A missing impl class is silently skipped so that the ancestor and required-class
        // strategies still get their chance.
        return Class.forName(implName);
      }
      catch (ClassNotFoundException ignored) {
      }
    }

    if (checkAncestors) {
      // The list starts with yClass itself and then goes breadth-first, so the first ancestor with
      // a usable impl wins; passing false stops each nested lookup from walking ancestors again,
      // and every result goes through the cache.
      Optional<Class<?>> aClass = getBaseClassesAndInterfaces(yClass).stream()
                               .<Class<?>>map(c0 -> getImplClass(c0, requiredClass, false))
                               .filter(Objects::nonNull)
                               .findFirst();
      if (aClass.isPresent()) return aClass.get();
    }

    // Falls back to the requested type itself; a non-openapi requirement such as Object returns
    // null here, which lets wrap pass the y object through.
    String name = requiredClass.getName();
    if (!name.startsWith(GRAPH_OPENAPI_PACKAGE)) return null;

    // Each $-separated segment gets Impl, e.g.
    // com.intellij.openapi.graph.view.GenericNodeRealizer$UserDataHandler becomes
    // com.intellij.openapi.graph.impl.view.GenericNodeRealizerImpl$UserDataHandlerImpl.
    String implClassName = StringUtil.join(StringUtil.surround((GRAPH_IMPL_PACKAGE + "." + name.substring(GRAPH_OPENAPI_PACKAGE.length() + 1)).split("\\$"), "", IMPL_SUFFIX), "$");
    try {
      return Class.forName(implClassName);
    }
    catch (ClassNotFoundException e) {
      // Logs the derived name and returns null, after which wrap fails through require because the
      // target is not Object.
      Logger.getInstance(GraphBase.class).error("Cannot find class " + implClassName);
      return null;
    }
  }

  @Nullable
  private static Class<?> getGraphImplClassFor(@NotNull Class<?> yClass, @NotNull Class<?> requiredClass) {
    Class<?> resultClass = GraphManagerImpl.Y2I_CLASSES.get(yClass);
    // an EdgeCursor is required but the mapped class is not one: fall back to the plain edge cursor mapping
    if (requiredClass.equals(EdgeCursor.class) && (resultClass == null || !EdgeCursor.class.isAssignableFrom(resultClass))) {
      resultClass = GraphManagerImpl.Y2I_CLASSES.get(M.class);
    }
    return resultClass;
  }

  @NotNull
  private static List<Class<?>> getBaseClassesAndInterfaces(@NotNull Class<?> cls) {
    ArrayList<Class<?>> baseClasses = new ArrayList<>();
    baseClasses.add(cls);
    for (int i = 0; i < baseClasses.size(); i++) {
      Class<?> aClass = baseClasses.get(i);
      Collections.addAll(baseClasses, aClass.getInterfaces());
      Class<?> superclass = aClass.getSuperclass();
      if (superclass != null) baseClasses.add(superclass);
    }
    return baseClasses;
  }

  @NotNull
  private static Object wrapViewMode(@NotNull Object yObject, @NotNull Class<?> peerClass, @NotNull Class<?> viewModeClass) {
    Constructor<?> viewModeConstructor = getSingleArgumentConstructor(peerClass, yObject.getClass());

    try {
      Object peer = viewModeConstructor.newInstance(yObject);
      Object viewMode = ReflectionUtil.newInstance(viewModeClass);

      //access _setPeer
      Method setPeer = Objects.requireNonNull(ReflectionUtil.getDeclaredMethod(ViewMode.class, "_setPeer", Object.class));
      setPeer.invoke(viewMode, peer);
      return viewMode;
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error while wrapping " + yObject.getClass() + " into view mode: " + viewModeClass, e);
    }
  }

  @NotNull
  private static Constructor<?> getSingleArgumentConstructor(@NotNull Class<?> carrier, @Nullable Class<?> delegate) {
    Constructor<?> viewModeConstructor = ContainerUtil.find(carrier.getConstructors(), c -> c.getParameterCount() == 1 &&
                                                                                           (delegate == null || c.getParameterTypes()[0].isAssignableFrom(delegate)));
    require(viewModeConstructor != null, () -> "Cannot find appropriate constructor in " + carrier);
    return viewModeConstructor;
  }


  /**
   * Every element is wrapped to the component type of the expected array class, and the result
   * array has that component type; for Node[].class each element is wrapped as Node, and null
   * elements stay null.
   */
  public static Object @NotNull [] wrap(Object @NotNull [] yObjects, @NotNull Class<?> expectedArrayClass) {
    Class<?> componentClass = expectedArrayClass.getComponentType();
    return ContainerUtil.map2Array(yObjects, componentClass, o -> wrap(o, componentClass));
  }

  @Nullable
  public static Object unwrap(@Nullable Object iObject, @Nullable Class<?> requiredClass) {
    return iObject != null ? _unwrap(iObject) : null;
  }

  @Nullable
  public static Object unwrap(Object @Nullable [] iObjects, @Nullable Class<?> preferredClass) {
    Class<?> compClass = preferredClass != null ? preferredClass.getComponentType() : null;
    return iObjects != null ? ContainerUtil.map2Array(iObjects, compClass != null ? compClass : Object.class, o -> unwrap((Object)o, compClass)) : null;
  }

  /**
   * PeerWrapper is checked before GraphBase, so an object that is both yields its peer. Class
   * objects are translated through I2Y_CLASSES and fail with a NullPointerException when unmapped.
   * A WrappingMap gives back the exact map it wraps. Anything else is handled by unwrapClass.
   */
  private static Object _unwrap(@NotNull Object iObject) {
    if (iObject instanceof PeerWrapper) {
      return ((PeerWrapper)iObject)._getPeer();
    }
    if (iObject instanceof GraphBase) {
      return ((GraphBase)iObject).myDelegate;
    }
    if (iObject instanceof Class) {
      return Objects.requireNonNull(GraphManagerImpl.I2Y_CLASSES.get((Class<?>)iObject), "Can't unwrap: " + iObject);
    }

    if (iObject instanceof WrappingMap) {
      return ((WrappingMap)iObject).myDelegee;
    }

    return unwrapClass(iObject.getClass(), iObject);
  }

  @NotNull
  private static Object unwrapClass(@NotNull Class<?> aClass, @NotNull Object iObject) {
    // A top-level class whose name ends with UmlGraphBuilder is returned unchanged before any
    // interface search.
    if (aClass == iObject.getClass() && aClass.getName().endsWith("UmlGraphBuilder")) {
      return iObject;
    }

    // The first openapi interface in breadth-first order decides the proxy, so for a class
    // implementing two openapi interfaces the one listed first in its implements clause wins.
    for (Class<?> c : getBaseClassesAndInterfaces(aClass)) {
      if (c.isInterface() && c.getName().startsWith(GRAPH_OPENAPI_PACKAGE)) {
        return unwrapToInterface(c, iObject);
      }
    }


    Class<?> superclass = aClass.getSuperclass();
    // When no openapi interface is found, the search climbs superclasses and finally returns the
    // object unchanged, which is how plain values such as strings pass through.
    return superclass != null ? unwrapClass(superclass, iObject) : iObject;
  }

  @NotNull
  private static Object unwrapToInterface(@NotNull Class<?> anInterface, @NotNull Object iObject) {
    Class<?> iClass = getYClass(anInterface);

    require(iClass.isInterface(), () -> "Not an interface: " + iClass);

    if (iClass.equals(o.class)) {
      return new DataProviderProxy((DataProvider)iObject);
    }

    if (iClass.equals(RU.class)) {
      return new NodeCellRendererProxy((NodeCellRenderer)iObject);
    }

    if (iClass.equals(ws.class)) {
      return new NodeCellEditorProxy((NodeCellEditor)iObject);
    }

    if (iClass.equals(WH.class)) {
      return new Graph2dUndoManagerListenerProxy((Graph2DUndoManager.UndoListener)iObject);
    }

    if (iClass.equals(E.class)) {
      return new CommandProxy((Command)iObject);
    }

    if (iClass.equals(lW.class)) {
      return new Graph2DSelectionListenerProxy((Graph2DSelectionListener)iObject);
    }

    if (iClass.equals(H.class)) {
      return new GraphListenerProxy((GraphListener)iObject);
    }

    if (iClass.equals(zw.class)) {
      return new Graph2DListenerProxy((Graph2DListener)iObject);
    }

    if (iClass.equals(l0.class)) {
      return new ViewChangeListenerProxy((ViewChangeListener)iObject);
    }

    if (iClass.equals(wo.class)) {
      return new DrawableProxy((Drawable)iObject);
    }

    if (iClass.equals(z2.class)) {
      return new LayouterProxy((Layouter)iObject);
    }

    if (iClass.equals(gq.class)) {
      return new GenericNodeRealizer_UserDataHandlerProxy((GenericNodeRealizer.UserDataHandler)iObject);
    }

    if (iClass.equals(lb.class)) {
      return new GenericNodeRealizer_GenericSizeConstraintsProviderProxy((GenericNodeRealizer.GenericSizeConstraintProvider)iObject);
    }

    if (iClass.equals(k3.class)) {
      return new ModelViewManager_FilterProxy((ModelViewManager.Filter)iObject);
    }
  
    if (iClass.equals(l.class)) {
      return new HierarchyManager_NodeVisitorProxy((HierarchyManager.NodeVisitor)iObject);
    }

    throw new IllegalArgumentException("Can't unwrap interface: " + iClass);
  }

  @NotNull
  private static Class<?> getYClass(@NotNull Class<?> iClass) {
    return GraphManagerImpl.I2Y_CLASSES.get(iClass);
  }

  /**
   * Unwraps each element with no required class into a new array.
   */
  public static Object @NotNull [] unwrap(Object @NotNull [] iObjects) {
    return ContainerUtil.map2Array(iObjects, o -> unwrap(o, null));
  }

  /**
   * The message supplier is evaluated only on failure, so the string is never built on the normal
   * path.
   */
  private static void require(boolean condition, @NotNull Supplier<String> message) {
    if (!condition) {
      throw new IllegalStateException(message.get());
    }
  }
  private static void require(boolean condition) {
    if (!condition) {
      throw new IllegalStateException();
    }
  }

  @SuppressWarnings("ALL")
  private static class DataProviderProxy implements PeerWrapper, o {
    @NotNull private final DataProvider myDataProvider;

    DataProviderProxy(@NotNull DataProvider dataProvider) {
      myDataProvider = dataProvider;
    }

    @Override
    public Object _getPeer() {
      return myDataProvider;
    }

    @Override
    @Nullable
    public Object get(Object id) {
      Object res = myDataProvider.get(GraphBase.wrap(id, Object.class));
      return GraphBase.unwrap(res, Object.class);
    }

    @Override
    public int getInt(Object id) {
      return myDataProvider.getInt(GraphBase.wrap(id, Object.class));
    }

    @Override
    public double getDouble(Object id) {
      return myDataProvider.getDouble(GraphBase.wrap(id, Object.class));
    }

    @Override
    public boolean getBool(Object id) {
      return myDataProvider.getBool(GraphBase.wrap(id, Object.class));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DataProviderProxy proxy = (DataProviderProxy)o;

      if (!myDataProvider.equals(proxy.myDataProvider)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myDataProvider.hashCode();
    }
  }

  @SuppressWarnings("ALL")
  private static class NodeCellRendererProxy implements PeerWrapper, RU {
    private final NodeCellRenderer myNodeCellEditor;

    NodeCellRendererProxy(NodeCellRenderer nodeCellEditor) {
      myNodeCellEditor = nodeCellEditor;
    }

    @Override
    public Object _getPeer() {
      return myNodeCellEditor;
    }

    @Override
    public JComponent getNodeCellRendererComponent(FK graph2DView, kq nodeRealizer, Object value, boolean isSelected) {
      return myNodeCellEditor.getNodeCellRendererComponent(
        (Graph2DView)GraphBase.wrap(graph2DView, Graph2DView.class),
        (NodeRealizer)GraphBase.wrap(nodeRealizer, NodeRealizer.class),
        GraphBase.wrap(value, Object.class),
        isSelected
      );
    }
  }

  @SuppressWarnings("ALL")
  private static class NodeCellEditorProxy implements PeerWrapper, ws {
    private final NodeCellEditor myNodeCellEditor;

    NodeCellEditorProxy(NodeCellEditor nodeCellEditor) {
      myNodeCellEditor = nodeCellEditor;
    }

    @Override
    public Object _getPeer() {
      return myNodeCellEditor;
    }

    @Override
    public JComponent getNodeCellEditorComponent(FK graph2DView, kq nodeRealizer, Object value, boolean isSelected) {
      return myNodeCellEditor.getNodeCellEditorComponent(
        (Graph2DView)GraphBase.wrap(graph2DView, Graph2DView.class),
        (NodeRealizer)GraphBase.wrap(nodeRealizer, NodeRealizer.class),
        GraphBase.wrap(value, Object.class),
        isSelected
      );
    }

    @Override
    @Nullable
    public Object getCellEditorValue() {
      // The value produced by the openapi editor is unwrapped so the y side receives its own
      // objects.
      return GraphBase.unwrap(myNodeCellEditor.getCellEditorValue(), Object.class);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
      return myNodeCellEditor.isCellEditable(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
      return myNodeCellEditor.shouldSelectCell(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
      return myNodeCellEditor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
      myNodeCellEditor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
      myNodeCellEditor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
      myNodeCellEditor.removeCellEditorListener(l);
    }
  }

  @SuppressWarnings("ALL")
  private static class Graph2DSelectionListenerProxy implements PeerWrapper, lW {
    private final Graph2DSelectionListener mySelectionListener;

    Graph2DSelectionListenerProxy(Graph2DSelectionListener selectionListener) {
      mySelectionListener = selectionListener;
    }

    @Override
    public Object _getPeer() {
      return mySelectionListener;
    }

    public void onGraph2DSelectionEvent(gQ e) {
      // Both the wrapping of the event and the listener call happen inside
      // WriteIntentReadAction.run, so the listener runs under that action.
      WriteIntentReadAction.run(() -> mySelectionListener.onGraph2DSelectionEvent((Graph2DSelectionEvent)GraphBase.wrap(e, Graph2DSelectionEvent.class)));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Graph2DSelectionListenerProxy that = (Graph2DSelectionListenerProxy)o;
      if (!mySelectionListener.equals(that.mySelectionListener)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return mySelectionListener.hashCode();
    }
  }

  @SuppressWarnings("ALL")
  private static class DrawableProxy implements PeerWrapper, wo {
    private final Drawable myDrawable;

    DrawableProxy(Drawable drawable) {
      myDrawable = drawable;
    }

    @Override
    public Object _getPeer() {
      return myDrawable;
    }

    @Override
    public void paint(Graphics2D graphics2D) {
      myDrawable.paint(graphics2D);
    }

    @Override
    public Rectangle getBounds() {
      return myDrawable.getBounds();
    }
  }

  @SuppressWarnings("ALL")
  private static class LayouterProxy implements PeerWrapper, z2 {
    private final Layouter myLayouter;

    LayouterProxy(final Layouter layouter) {
      myLayouter = layouter;
    }

    @Override
    public boolean canLayout(final zI layoutGraph) {
      return myLayouter.canLayout((LayoutGraph)GraphBase.wrap(layoutGraph, zI.class));
    }

    @Override
    public void doLayout(final zI layoutGraph) {
      myLayouter.doLayout((LayoutGraph)GraphBase.wrap(layoutGraph, zI.class));
    }

    @Override
    public Object _getPeer() {
      return null;
    }
  }

  @SuppressWarnings("ALL")
  private static class GraphListenerProxy implements PeerWrapper, H {
    private final GraphListener myListener;

    GraphListenerProxy(GraphListener listener) {
      myListener = listener;
    }

    @Override
    public Object _getPeer() {
      return myListener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GraphListenerProxy proxy = (GraphListenerProxy)o;

      if (!myListener.equals(proxy.myListener)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myListener.hashCode();
    }

    public void onGraphEvent(I e) {
      myListener.onGraphEvent((GraphEvent)GraphBase.wrap(e, GraphEvent.class));
    }
  }


  @SuppressWarnings("ALL")
  private static class Graph2dUndoManagerListenerProxy implements PeerWrapper, WH {
    @NotNull private final Graph2DUndoManager.UndoListener myListener;

    Graph2dUndoManagerListenerProxy(@NotNull Graph2DUndoManager.UndoListener listener) {
      myListener = listener;
    }

    @Override
    public void commandAdded(E command) {
      // The command is wrapped inside the lambda, so the wrapping happens whenever
      // Futures.runInEdtAsync runs the task, not when commandAdded is called.
      Futures.runInEdtAsync(() -> myListener.commandAdded((Command)GraphBase.wrap(command, Command.class)));
    }

    @Override
    public Object _getPeer() {
      return myListener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Graph2dUndoManagerListenerProxy proxy = (Graph2dUndoManagerListenerProxy)o;

      if (!myListener.equals(proxy.myListener)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myListener.hashCode();
    }
  }


  @SuppressWarnings("ALL")
  private static class ModelViewManager_FilterProxy implements PeerWrapper, k3 {
    @NotNull private final ModelViewManager.Filter myFilter;

    ModelViewManager_FilterProxy(@NotNull ModelViewManager.Filter filter) {
      myFilter = filter;
    }

    @Override
    public boolean acceptInsertion(j node) {
      return myFilter.acceptInsertion((Node)GraphBase.wrap(node, Node.class));
    }

    @Override
    public boolean acceptInsertion(y edge) {
      return myFilter.acceptInsertion((Edge)GraphBase.wrap(edge, Edge.class));
    }

    @Override
    public boolean acceptRemoval(j node) {
      return myFilter.acceptRemoval((Node)GraphBase.wrap(node, Node.class));
    }

    @Override
    public boolean acceptRemoval(y edge) {
      return myFilter.acceptRemoval((
        Edge)GraphBase.wrap(edge, Edge.class));
    }

    @Override
    public boolean acceptRetention(j node) {
      return myFilter.acceptRetention((Node)GraphBase.wrap(node, Node.class));
    }

    @Override
    public boolean acceptRetention(y edge) {
      return myFilter.acceptRetention((Edge)GraphBase.wrap(edge, Edge.class));
    }

    @Override
    public Object _getPeer() {
      return myFilter;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ModelViewManager_FilterProxy proxy = (ModelViewManager_FilterProxy)o;

      if (!myFilter.equals(proxy.myFilter)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myFilter.hashCode();
    }
  }


  @SuppressWarnings("ALL")
  private static class GenericNodeRealizer_UserDataHandlerProxy implements PeerWrapper, gq {
    @NotNull private final GenericNodeRealizer.UserDataHandler myHandler;

    GenericNodeRealizer_UserDataHandlerProxy(@NotNull GenericNodeRealizer.UserDataHandler handler) {
      myHandler = handler;
    }

    @Override
    public void storeUserData(kq context, Object data, ObjectOutputStream out) throws IOException {
      myHandler.storeUserData(
        (NodeRealizer)GraphBase.wrap(context, NodeRealizer.class),
        data,
        out
      );
    }

    @Override
    public Object readUserData(kq context, ObjectInputStream in) throws IOException {
      return myHandler.readUserData((NodeRealizer)GraphBase.wrap(context, NodeRealizer.class), in);
    }

    @Override
    public Object copyUserData(kq src, Object userData, kq copy) {
      return myHandler.copyUserData(
        (NodeRealizer)GraphBase.wrap(src, NodeRealizer.class),
        userData,
        (NodeRealizer)GraphBase.wrap(copy, NodeRealizer.class)
      );
    }

    @Override
    public Object _getPeer() {
      return myHandler;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GenericNodeRealizer_UserDataHandlerProxy proxy = (GenericNodeRealizer_UserDataHandlerProxy)o;

      if (!myHandler.equals(proxy.myHandler)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myHandler.hashCode();
    }
  }

  @SuppressWarnings("ALL")
  private static class GenericNodeRealizer_GenericSizeConstraintsProviderProxy implements PeerWrapper, lb {
    @NotNull private final GenericNodeRealizer.GenericSizeConstraintProvider myHandler;

    GenericNodeRealizer_GenericSizeConstraintsProviderProxy(@NotNull GenericNodeRealizer.GenericSizeConstraintProvider handler) {
      myHandler = handler;
    }

    @Override
    public Object _getPeer() {
      return myHandler;
    }

    @Override
    public W getMinimumSize(final kq context) {
      return (W)GraphBase.unwrap(myHandler.getMinimumSize((NodeRealizer)GraphBase.wrap(context, NodeRealizer.class)),
                                                  W.class);
    }

    @Override
    public W getMaximumSize(final kq context) {
      return (W)GraphBase.unwrap(myHandler.getMaximumSize((NodeRealizer)GraphBase.wrap(context, NodeRealizer.class)),
                                                  W.class);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GenericNodeRealizer_GenericSizeConstraintsProviderProxy proxy = (GenericNodeRealizer_GenericSizeConstraintsProviderProxy)o;

      if (!myHandler.equals(proxy.myHandler)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Objects.hash of one value differs numerically from that value's own hashCode but stays
      // consistent with equals, which compares only myHandler.
      return Objects.hash(myHandler);
    }
  }

  @SuppressWarnings("ALL")
  private static class CommandProxy implements PeerWrapper, E {
    @NotNull private final Command myCommand;

    CommandProxy(@NotNull Command command) {
      myCommand = command;
    }

    @Override
    public void execute() {
      myCommand.execute();
    }

    @Override
    public void undo() {
      myCommand.undo();
    }

    @Override
    public void redo() {
      myCommand.redo();
    }

    @Override
    public Object _getPeer() {
      return myCommand;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CommandProxy proxy = (CommandProxy)o;
      if (!myCommand.equals(proxy.myCommand)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myCommand.hashCode();
    }
  }

  @SuppressWarnings("ALL")
  private static class Graph2DListenerProxy implements PeerWrapper, zw {
    private final Graph2DListener myGraph2DListener;

    Graph2DListenerProxy(Graph2DListener listener) {
      myGraph2DListener = listener;
    }

    public void onGraph2DEvent(gn e) {
      myGraph2DListener.onGraph2DEvent((Graph2DEvent)GraphBase.wrap(e, Graph2DSelectionEvent.class));
    }

    @Override
    public Object _getPeer() {
      return myGraph2DListener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Graph2DListenerProxy proxy = (Graph2DListenerProxy)o;

      if (!myGraph2DListener.equals(proxy.myGraph2DListener)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myGraph2DListener.hashCode();
    }
  }

  @SuppressWarnings("ALL")
  private static class ViewChangeListenerProxy implements PeerWrapper, l0 {
    private final ViewChangeListener myViewChangeListener;

    ViewChangeListenerProxy(ViewChangeListener viewChangeListener) {
      myViewChangeListener = viewChangeListener;
    }

    @Override
    public Object _getPeer() {
      return myViewChangeListener;
    }

    public void currentViewChanged(Ri view) {
      // The view is wrapped to View before the listener sees it.
      myViewChangeListener.currentViewChanged((View)GraphBase.wrap(view, View.class));
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final ViewChangeListenerProxy proxy = (ViewChangeListenerProxy)o;
      return Objects.equals(myViewChangeListener, proxy.myViewChangeListener);
    }

    @Override
    public int hashCode() {
      return myViewChangeListener != null
             ? myViewChangeListener.hashCode()
             : 0;
    }
  }


  private static class HierarchyManager_NodeVisitorProxy implements PeerWrapper, l {
    /**
     * Each visited node is wrapped to Node; equality follows the wrapped visitor and tolerates
     * null.
     */
    private final HierarchyManager.NodeVisitor myNodeVisitor;

    private HierarchyManager_NodeVisitorProxy(final HierarchyManager.NodeVisitor nodeVisitor) {
      myNodeVisitor = nodeVisitor;
    }

    @Override
    public Object _getPeer() {
      return myNodeVisitor;
    }

    @Override
    public void visitNode(final j node) {
      myNodeVisitor.visitNode((Node)GraphBase.wrap(node, Node.class));
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final HierarchyManager_NodeVisitorProxy proxy = (HierarchyManager_NodeVisitorProxy)o;
      return Objects.equals(myNodeVisitor, proxy.myNodeVisitor);
    }

    @Override
    public int hashCode() {
      return myNodeVisitor != null
             ? Objects.hash(myNodeVisitor)
             : 0;
    }
  }

  /**
   * Presents a y-side map to openapi code: keys and values are unwrapped on the way in and results
   * wrapped with target Object on the way out. For example, get on an openapi wrapper looks up
   * that wrapper's delegate and wraps what it finds. Bulk views and putAll throw
   * UnsupportedOperationException.
   */
  private static class WrappingMap implements Map<Object, Object> {
    /**
     * _unwrap returns this exact map, so passing a WrappingMap back to the y side yields the
     * original map.
     */
    private final Map<Object, Object> myDelegee;

    WrappingMap(final Map<Object, Object> m) {
      myDelegee = m;
    }

    @Override
    public int size() {
      return myDelegee.size();
    }

    @Override
    public boolean isEmpty() {
      return myDelegee.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
      return myDelegee.containsKey(GraphBase.unwrap(key, null));
    }

    @Override
    public boolean containsValue(final Object value) {
      return myDelegee.containsValue(GraphBase.unwrap(value, null));
    }

    @Override
    public @Nullable Object get(final Object key) {
      return GraphBase.wrap(myDelegee.get(GraphBase.unwrap(key, null)), Object.class);
    }

    @Override
    public @Nullable Object put(final Object key, final Object value) {
      // The previous value is returned wrapped, and a null previous value stays null.
      return GraphBase.wrap(myDelegee.put(GraphBase.unwrap(key, null), GraphBase.unwrap(value, null)), Object.class);
    }

    @Override
    public @Nullable Object remove(final Object key) {
      return GraphBase.wrap(myDelegee.remove(GraphBase.unwrap(key, null)), Object.class);
    }

    @Override
    public void putAll(final Map t) {
      throw new UnsupportedOperationException("putAll is not implemented in : " + getClass());
    }

    @Override
    public void clear() {
      // Clears the y-side map itself, since no copy is held here.
      myDelegee.clear();
    }

    @Override
    public Set<Object> keySet() {
      throw new UnsupportedOperationException("keySet is not implemented in : " + getClass());
    }

    @Override
    public Collection<Object> values() {
      throw new UnsupportedOperationException("values is not implemented in : " + getClass());
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
      throw new UnsupportedOperationException("entrySet is not implemented in : " + getClass());
    }
  }
}
