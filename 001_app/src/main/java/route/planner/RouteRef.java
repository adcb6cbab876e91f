/*
 * Wraps an owner object and a sweep handler with a kind tag, so that sweep hits can be traced back
 * to their owner. Bounds are always resolved from the inner handler.
 */
package route.planner;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.layout2.PathStep;

class RouteRef implements SweepHandler
   {
   /**
    * Marks the role of the reference as start, middle, end or loop; this class only stores the
    * value.
    */
   static final byte KIND_START = 0, KIND_MIDDLE = 1, KIND_END = 2, KIND_LOOP = 3;

   private Object owner;
   private SweepHandler inner;
   private byte kind;
   private PathStep segment;
   private DoubleRect bound;

   /**
    * This constructor leaves segment and bound null, so getSegment and getBound return null.
    */
   RouteRef(Object owner, SweepHandler sub, byte kind)
      {
      this.owner = owner;
      this.inner = sub;
      this.kind = kind;
      this.segment = null;
      }

   RouteRef(Object owner, PathStep segment, byte kind)
      {
      this.owner = owner;
      this.segment = segment;
      this.inner = segment.asSweepHandler();
      this.kind = kind;
      }

   /**
    * The bound replaces the segment's own handler as inner, so getBounds reports the bound while
    * getSegment still returns the segment.
    */
   public RouteRef(Object owner, PathStep segment, byte kind, DoubleRect bound)
      {
      this(owner, segment, kind);
      this.bound = bound;
      this.inner = bound.asSweepHandler();
      }

   public Object getOwner()
      {
      return owner;
      }

   public SweepHandler getInner()
      {
      return inner;
      }

   public byte getKind()
      {
      return kind;
      }

   public PathStep getSegment()
      {
      return segment;
      }

   public DoubleRect getBound()
      {
      return bound;
      }

   public Rect getBounds()
      {
      return inner.resolve();
      }

   }
