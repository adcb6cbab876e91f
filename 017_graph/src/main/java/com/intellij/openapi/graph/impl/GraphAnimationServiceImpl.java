/*
 * Moves and zooms a graph view and runs layout changes, either at once or as eased animations.
 * Every focus and zoom entry point works out a target zoom and center and ends in the
 * four-argument focusView, which may first play an animation through performAnimation and then
 * sets the final center and zoom directly. performAnimation runs the player on the event dispatch
 * thread and raises two volatile flags that other code can poll while the player runs. Global
 * switches and the layout duration live in volatile fields, and turning off zoom animation for one
 * builder is stored as user data on that builder.
 */
package com.intellij.openapi.graph.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.anim.AnimationFactory;
import com.intellij.openapi.graph.anim.AnimationObject;
import com.intellij.openapi.graph.anim.AnimationPlayer;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.GraphLayout;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.DefaultMutableValue2D;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.LayoutMorpher;
import com.intellij.openapi.util.Key;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public final class GraphAnimationServiceImpl implements GraphAnimationService {

  /**
   * Holds Boolean.TRUE on a builder whose zoom animation is turned off; a builder with no value
   * set counts as enabled.
   */
  private static final

  @NotNull Key<Boolean> ZOOM_ANIMATION_DISABLED_KEY =
      Key.create("com.intellij.openapi.graph.services.GraphAnimationService#ZOOM_ANIMATION_DISABLED_KEY");

  /**
   * World-unit margin added to content width and height when zoom and center are computed.
   */
  private static final double CONTENT_PADDINGS = 20.0;
  private static final int ANIMATION_PLAYER_FPS = 1200;
  private static final long FOCUS_VIEW_DURATION_MILLIS = 800;

  private volatile int myLayoutDurationMillis = 1500;
  private volatile boolean myIsAnimationEnabledGlobally = true;

  /**
   * Both flags are true only while performAnimation runs the player and are cleared straight after
   * it returns.
   */
  private volatile boolean myIsAnimationPerformingNow = false;
  private volatile boolean myIsAnimationChangingZoomPerformingNow = false;

  public boolean isAnimationEnabledGlobally() {
    return myIsAnimationEnabledGlobally;
  }

  public void setAnimationEnabledGlobally(boolean isEnabled) {
    myIsAnimationEnabledGlobally = isEnabled;
  }

  @Override
  public int getLayoutAnimationDuration() {
    return myLayoutDurationMillis;
  }

  public void setLayoutAnimationDuration(int durationMillis) {
    myLayoutDurationMillis = durationMillis;
  }

  public boolean isAnimationPerformingNow() {
    return myIsAnimationPerformingNow;
  }

  private void setAnimationPerformingNow(boolean isPerforming) {
    myIsAnimationPerformingNow = isPerforming;
  }

  public boolean isAnimationChangingZoomPerformingNow() {
    return myIsAnimationChangingZoomPerformingNow;
  }

  private void setAnimationChangingZoomPerformingNow(boolean isChangingZoom) {
    myIsAnimationChangingZoomPerformingNow = isChangingZoom;
  }

  public boolean isZoomAnimationEnabledFor(@NotNull GraphBuilder<?, ?> builder) {
    // Reference comparison works because autoboxing in setZoomAnimationEnabledFor gives the cached
    // Boolean.TRUE, and a null value (never set) counts as enabled.
    return builder.getUserData(ZOOM_ANIMATION_DISABLED_KEY) != Boolean.TRUE;
  }

  public void setZoomAnimationEnabledFor(@NotNull GraphBuilder<?, ?> builder, boolean isEnabled) {
    builder.putUserData(ZOOM_ANIMATION_DISABLED_KEY, !isEnabled);
  }

  @Override
  public void fitContent(@NotNull final Graph2DView view, final boolean animated) {

    if (animated && isAnimationEnabledGlobally()) {

      // Policies are saved so that only the ones that were AS_NEEDED are switched and later
      // restored; any other policy is left as it was.
      int vBarPolicy = view.getVerticalScrollBarPolicy();
      int hBarPolicy = view.getHorizontalScrollBarPolicy();

      // temporary switch of scroll bar policies
      if (vBarPolicy == JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED) view.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      if (hBarPolicy == JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) view.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      // Animates to the fitting zoom and the content center, then fits the world rectangle to the
      // view.
      focusView(view, calcFitContentZoom(view), calcContentCenter(view, view.calculateContentBounds()), true);
      view.fitWorldRect();

      // set back to initial state
      if (vBarPolicy == JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED) view.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      if (hBarPolicy == JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) view.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    } else {
      // Without animation, or when animation is off globally, the view's own fitContent is used
      // instead.
      view.fitContent();
    }
  }

  /**
   * Returns 1.0 when the unpadded content already fits, which means this method never zooms in.
   * Otherwise it compares aspect ratios to find the limiting side: with an 800x400 viewport (ratio
   * 2) and 580x580 content padded to 600x600 (ratio 1), height limits and zoom = 400/600 ≈ 0.67.
   */
  private static double calcFitContentZoom(@NotNull Graph2DView view) {
    final double vpWidth = view.getJComponent().getWidth();
    final double vpHeight = view.getJComponent().getHeight();
    final Rectangle graphBounds = view.calculateContentBounds();

    if (graphBounds.getWidth() <= vpWidth && graphBounds.getHeight() <= vpHeight) {
      return 1.0;
    }
    return
        vpWidth / vpHeight > (graphBounds.getWidth() + CONTENT_PADDINGS) / (graphBounds.getHeight() + CONTENT_PADDINGS)
        ? vpHeight / (graphBounds.getHeight() + CONTENT_PADDINGS)
        : vpWidth / (graphBounds.getWidth() + CONTENT_PADDINGS);
  }

  /**
   * Empty content that fits leaves the center at (0,0).
   */
  @NotNull
  private static Point2D.Double calcContentCenter(@NotNull Graph2DView view, @NotNull Rectangle content) {
    final Point2D.Double newViewCenter = new Point2D.Double(0, 0);
    final double vpWidth = view.getJComponent().getWidth();
    final double vpHeight = view.getJComponent().getHeight();

    // calculate new view coordinates by graph bounds
    if (content.getWidth() <= vpWidth && content.getHeight() <= vpHeight) {
      if (content.getWidth() > 0 && content.getHeight() > 0) {
        newViewCenter.setLocation(content.getX() + 0.5 * content.getWidth(), content.getY() + 0.5 * content.getHeight());
      }
    } else {
      // The padded form reduces to the midpoint, for example x=100, width=1000 gives 100 - 10 +
      // 510 = 600 = 100 + 500.
      newViewCenter.setLocation(content.getX() - CONTENT_PADDINGS / 2.0 + 0.5 * (content.getWidth() + CONTENT_PADDINGS),
                                content.getY() - CONTENT_PADDINGS / 2.0 + 0.5 * (content.getHeight() + CONTENT_PADDINGS));
    }

    return newViewCenter;
  }

  public <N> void focusViewOnModelNodes(@NotNull GraphBuilder<N, ?> builder, @NotNull Collection<N> nodes, boolean animated) {
    // Model objects for which the builder returns no node are dropped before focusing.
    focusViewOnNodes(builder,
                     ContainerUtil.mapNotNull(nodes, builder::getNode),
                     animated);
  }

  public void focusViewOnNodes(@NotNull GraphBuilder<?, ?> builder,
                               @NotNull Collection<Node> nodes,
                               boolean animated) {
    final Graph2D graph = builder.getGraph();

    // No nodes does nothing, one node only recenters at the current zoom, and two or more nodes
    // zoom to their combined bounds.
    switch (nodes.size()) {
      case 0:
        return;

      case 1:
        final Node node = nodes.iterator().next();
        final Point2D.Double newCenter = new Point2D.Double(graph.getCenterX(node), graph.getCenterY(node));
        final Rectangle2D nodeBounds =
            new Rectangle2D.Double(newCenter.getX(), newCenter.getY(), graph.getWidth(node), graph.getHeight(node));

        // The view is moved only when this rectangle is not fully inside the visible area.
        if (!builder.getView().getVisibleRect2D().contains(nodeBounds)) {
          focusView(builder.getView(), newCenter, animated);
        }
        return;

      default:
        // With at least two nodes the streams are never empty, so orElse(0.0) is not reached here.
        final double top = nodes.stream().mapToDouble(n -> graph.getY(n)).min().orElse(0.0);
        final double left = nodes.stream().mapToDouble(n -> graph.getX(n)).min().orElse(0.0);
        final double bottom = nodes.stream().mapToDouble(n -> graph.getY(n) + graph.getHeight(n)).max().orElse(0.0);
        final double right = nodes.stream().mapToDouble(n -> graph.getX(n) + graph.getWidth(n)).max().orElse(0.0);

        final Rectangle2D area = new Rectangle2D.Double(left, top, right - left, bottom - top);
        // Zooming happens only when the nodes' combined bounds are not fully visible already.
        if (!builder.getView().getVisibleRect2D().contains(area)) {
          zoomToArea(builder.getView(), top, left, bottom, right, animated);
        }
    }
  }

  @Override
  public void zoomToArea(@NotNull Graph2DView view,
                         double topLeftY,
                         double topLeftX,
                         double bottomRightY,
                         double bottomRightX,
                         boolean animated) {
    final Dimension vpSize = view.getViewSize();
    // Padding is added once to each size, so the zoom leaves room for the margin.
    final double newVectorWidth = bottomRightX - topLeftX + CONTENT_PADDINGS;
    final double newVectorHeight = bottomRightY - topLeftY + CONTENT_PADDINGS;

    // Zoom fits both sides but is capped at 1.5, and it falls back to 1 if the viewport has a zero
    // side. Example: viewport 1000x500 and area 480x230 give padded 500x250, ratios 2 and 2, so
    // zoom 1.5.
    final double result = ((vpSize.width == 0 || vpSize.height == 0)) ?
                          1 :
                          Math.min(Math.min(vpSize.getWidth() / newVectorWidth, vpSize.getHeight() / newVectorHeight), 1.5);
    // Reports the viewport size and corners when the zoom is not positive, which happens when an
    // area's right or bottom edge lies before its left or top edge.
    Logger.getInstance(GraphAnimationServiceImpl.class)
        .assertTrue(result > 0, Arrays.asList(vpSize, topLeftY, topLeftX, bottomRightY, bottomRightX));
    // The center is the top-left corner plus half the padded size, for example left 0, right 480
    // gives x = 250.
    focusView(view, result, new Point2D.Double(topLeftX + newVectorWidth / 2.0, topLeftY + newVectorHeight / 2.0), animated);
  }

  @Override
  public void updateWorldRect(@NotNull Graph2DView view) {
    final Rectangle2D bb = view.getGraph2D().getBoundingBox();
    // Grows the bounding box by 20 on each side; the int casts truncate toward zero.
    view.setWorldRect((int)bb.getX() - 20, (int)bb.getY() - 20, (int)bb.getWidth() + 40, (int)bb.getHeight() + 40);
  }

  public void focusView(@NotNull Graph2DView view, boolean animated) {
    // Centers on all content and keeps the current zoom.
    focusView(view, calcContentCenter(view, view.calculateContentBounds()), animated);
  }

  @Override
  public void focusView(@NotNull Graph2DView view, @NotNull Rectangle focusArea, boolean animated) {
    focusView(view, calcContentCenter(view, focusArea), animated);
  }

  public void focusView(@NotNull Graph2DView view, @NotNull Point2D newViewCenter, boolean animated) {
    focusView(view, view.getZoom(), newViewCenter, animated);
  }

  public void focusView(@NotNull Graph2DView view, double targetZoom, @NotNull Point2D newViewCenter, boolean animated) {
    GraphBuilder<?, ?> builder = GraphDataKeys.getBuilder(view);
    // Zoom differences of 0.01 or less count as no change.
    final boolean zoomChanged = Math.abs(view.getZoom() - targetZoom) > 0.01;
    // Animation is blocked when it is off globally, or when the zoom changes and the view's
    // builder has zoom animation turned off; in that case the view jumps.
    final boolean animateZoom =
        isAnimationEnabledGlobally() && (!zoomChanged || builder == null || isZoomAnimationEnabledFor(builder));

    if (animated && animateZoom) {
      performAnimation(view, createFocusViewAnimationObject(view, targetZoom, newViewCenter), zoomChanged);
    }

    // Runs after any animation so that the final center and zoom are exact, and the non-animated
    // path uses the same steps.
    view.setCenter(newViewCenter.getX(), newViewCenter.getY());
    // When a builder exists the zoom goes through it so that its stored zoom stays the same as the
    // view's.
    if (builder != null) {
      builder.setZoom(targetZoom);
    } else {
      view.setZoom(targetZoom);
    }
  }

  public void performAnimatedLayout(@NotNull GraphBuilder<?, ?> builder, @NotNull GraphLayout layout) {
    performAnimatedLayout(builder, layout, getLayoutAnimationDuration());
  }

  @Override
  public void performAnimatedLayout(@NotNull GraphBuilder<?, ?> builder, @NotNull GraphLayout layout, int durationMillis) {
    // With animation off the layout is applied at once; otherwise it is applied only through the
    // morpher animation.
    if (!isAnimationEnabledGlobally()) {
      GraphLayoutService.getInstance().applyLayout(builder, layout);
    }
    else {
      performAnimation(builder.getView(), createLayoutAnimationObject(builder.getView(), layout, durationMillis), false);
    }
  }

  @NotNull
  private static AnimationObject createFocusViewAnimationObject(@NotNull Graph2DView view,
                                                                double newZoom,
                                                                @NotNull Point2D targetCanvasCenter) {
    // Wraps the view's focus animation in easing, with a fixed duration of
    // FOCUS_VIEW_DURATION_MILLIS.
    return AnimationFactory.Statics.createEasedAnimation(
        GraphManager.getGraphManager().createViewAnimationFactory(view).focusView(newZoom,
                                                                                  DefaultMutableValue2D.Statics
                                                                                      .createView(targetCanvasCenter),
                                                                                  FOCUS_VIEW_DURATION_MILLIS));
  }

  @NotNull
  private static AnimationObject createLayoutAnimationObject(@NotNull Graph2DView view,
                                                             @NotNull GraphLayout layout,
                                                             int durationMillis) {
    LayoutMorpher layoutMorpher = GraphManager.getGraphManager().createLayoutMorpher(view, layout);
    layoutMorpher.setPreferredDuration(durationMillis);
    // Zoom is kept during morphing, which is why performAnimatedLayout passes zoomChanged as
    // false.
    layoutMorpher.setKeepZoomFactor(true);
    return AnimationFactory.Statics.createEasedAnimation(layoutMorpher);
  }

  @RequiresEdt
  private void performAnimation(@NotNull Graph2DView view, @NotNull AnimationObject animationObject, boolean zoomChanged) {
    // Fails at once off the event dispatch thread, because the player changes Swing components.
    ThreadingAssertions.assertEventDispatchThread();

    AnimationPlayer animationPlayer = GraphManager.getGraphManager().createAnimationPlayer();
    // The view is registered as listener of the player's animation events.
    animationPlayer.addAnimationListener(view);
    animationPlayer.setFps(ANIMATION_PLAYER_FPS);

    GraphBuilder<?, ?> builder = GraphDataKeys.getBuilder(view);

    setAnimationPerformingNow(true);
    setAnimationChangingZoomPerformingNow(zoomChanged);
    // The flags are cleared right after this call, so they are expected to stay set for as long as
    // the call runs.
    animationPlayer.animate(animationObject);
    // The animation changed the view's zoom directly, so the builder is given that zoom to match.
    if (builder != null && zoomChanged) {
      builder.setZoom(view.getZoom());
    }
    setAnimationChangingZoomPerformingNow(false);
    setAnimationPerformingNow(false);
  }
}
