/*
 * Exposes bend editing through SimpleBendHandler by forwarding each call to a
 * SimpleBendHandlerDelegate. Each method takes an edge realizer, and every method except
 * getMinBendCount also takes that edge's bend list. These and any Bend arguments are unwrapped to
 * delegate types before the call, and returned bends are wrapped back into Bend. The handler keeps
 * no edge of its own, so the caller must pass a matching realizer and list on every call.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.Bend;
import com.intellij.openapi.graph.view.BendList;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.SimpleBendHandler;

import graphlib.view.BendDelegate;
import graphlib.view.BendListDelegate;
import graphlib.view.EdgeRealizerDelegate;
import graphlib.view.SimpleBendHandlerDelegate;

public class SimpleBendHandlerImpl extends GraphBase implements SimpleBendHandler {
  private final SimpleBendHandlerDelegate _delegee;

  public SimpleBendHandlerImpl(final SimpleBendHandlerDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * The minimum count is whatever the delegate computes for the unwrapped realizer.
   */
  public int getMinBendCount(final EdgeRealizer er) {
    return _delegee.getMinBendCount((EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class));
  }

  /**
   * previous and followedBy are forwarded unchanged, so the delegate decides where the new bend
   * goes in the list.
   */
  public Bend createBend(final EdgeRealizer er, final BendList bends, final double x, final double y, final Bend previous, final int followedBy) {
    return (Bend) GraphBase.wrap(_delegee.createBend(
        (EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class),
        (BendListDelegate) GraphBase.unwrap(bends, BendListDelegate.class),
        x,
        y,
        (BendDelegate) GraphBase.unwrap(previous, BendDelegate.class),
        followedBy
    ), Bend.class);
  }

  public void reInsertBend(final EdgeRealizer er, final BendList bends, final Bend fst, final Bend snd, final int followedBy) {
    // fst and snd are unwrapped separately and passed in the order given, together with
    // followedBy.
    _delegee.reInsertBend(
        (EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class),
        (BendListDelegate) GraphBase.unwrap(bends, BendListDelegate.class),
        (BendDelegate) GraphBase.unwrap(fst, BendDelegate.class),
        (BendDelegate) GraphBase.unwrap(snd, BendDelegate.class),
        followedBy
    );
  }

  public Bend insertBend(final EdgeRealizer er, final BendList bends, final double x, final double y) {
    // The new bend, created at x and y, comes back as a delegate and is wrapped into a Bend.
    return (Bend) GraphBase.wrap(_delegee.insertBend((EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class), (BendListDelegate) GraphBase.unwrap(bends, BendListDelegate.class), x, y), Bend.class);
  }

  public void bendChanged(final EdgeRealizer er, final BendList bends, final Bend bend, final double newx, final double newy) {
    // The bend is unwrapped so the delegate sees its own bend object, and newx and newy are passed
    // through unchanged.
    _delegee.bendChanged(
        (EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class),
        (BendListDelegate) GraphBase.unwrap(bends, BendListDelegate.class),
        (BendDelegate) GraphBase.unwrap(bend, BendDelegate.class),
        newx,
        newy
    );
  }

  public Bend removeBend(final EdgeRealizer er, final BendList bends, final Bend bd) {
    // The delegate's returned bend is wrapped back into Bend before it reaches the caller.
    return (Bend) GraphBase.wrap(_delegee.removeBend((EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class), (BendListDelegate) GraphBase.unwrap(bends, BendListDelegate.class), (BendDelegate) GraphBase.unwrap(bd, BendDelegate.class)), Bend.class);
  }
}
