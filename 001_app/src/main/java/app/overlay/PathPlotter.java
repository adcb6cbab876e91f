package app.overlay;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.PathCursor;
import app.geom.PathPointCursor;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.EdgeList;
import app.layout2.EdgeCostModel;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.layout2.PathStep;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * Computes label boxes along a routed path. The five configuration fields shape every box, and any
 * Measurement it hands out can be passed back to place the same spot again.
 */
public class PathPlotter implements EdgeCostModel {
  // Perpendicular offset from path along the normal
  private double baseOffset = 0.0;
  
  // Horizontal ratio offset within the shape bounds; width*sideRatio along
  // rotated x-axis from reference point
  private double sideRatio = 0.5;
  
  // Vertical ratio offset within the shape bounds; height*(ratio-1) along
  // the rotated up vector from reference point
  private double ratio = 0.5;
  
  // Angle of rotation to apply
  private double rotation;
  
  // Passed on to LayoutUtil.route when building the layout
  private double startAngle = 0.0;
  
  // Density of the candidate placements along each segment
  private double scale = 1.0;

  // Getter/setter for scale configuration parameter
  public double getScale() {
    return scale;
  }
  
  public void setScale(double s) {
    scale = s;
  }
  
  // Getter/setter for rotation configuration parameter
  public double getRotation() {
    return rotation;
  }
  
  public void setRotation(double r) {
    rotation = r;
  }
  
  // Getter/setter for horizontal offset ratio configuration parameter
  public double getSideRatio() {
    return sideRatio;
  }
  
  public void setSideRatio(double s) {
    sideRatio = s;
  }
  
  // Getter/setter for vertical offset ratio configuration parameter
  public double getRatio() {
    return ratio;
  }
  
  public void setRatio(double r) {
    ratio = r;
  }
  
  // Getter/setter for baseOffset configuration parameter
  public double getBaseOffset() {
    return baseOffset;
  }
  
  public void setBaseOffset(double o) {
    baseOffset = o;
  }
  
  public Object newParams() {
    // Value 0.5 with a negative count means the midpoint measured along the whole path.
    return new Measurement (0.5, -1);
  }

  // Places a box of the given bounds at the position described by
  // the params object.
  public DoubleRect computePlacement(Bounds bounds, Polyline polyline, NodeLayout start, NodeLayout end,
          Object paramsObj) {
    
    // A null or foreign payload falls back to the default, so the box lands at the path midpoint.
    if (!(paramsObj instanceof Measurement))
      paramsObj = newParams();
    Measurement params = (Measurement) paramsObj;

    // Every field of the frame is overwritten by computeFrame.
    PlacementFrame frame = new PlacementFrame(null);
    
    computeFrame(polyline, start, end, params, frame);

    return offsetPoint(bounds.width, bounds.height, frame);
  }
  
  // Applies the configured rotation/side offsets to a base
  // placement frame and packs the result into a DoubleRect.
  private DoubleRect offsetPoint (double w, double h, PlacementFrame frame) {
    // The direction used is (sin theta, -cos theta), the path angle turned a quarter clockwise. At
    // theta 0 it is (0, -1).
    double theta = frame.angle + getRotation();
    double cos = Math.sin(theta);
    double sin = -Math.cos(theta);

    // Example at theta 0 with w 40, h 20 and both ratios 0.5: lhr is -10 and bso is -20, so the
    // box sits at (frame.x - 20, frame.y + 10).
    double lhr = h * (getRatio() - 1.0);
    double bso = -w * getSideRatio();

    double x = frame.x + (cos * lhr) - (sin * bso);
    double y = frame.y + (sin * lhr) + (cos * bso);
    
    // The box carries the direction vector, so callers get orientation along with position.
    DoubleRect box = new DoubleRect (x, y, w, h, cos, sin);
    
    return box;
  }

  // Builds the routed layout, passing on the configured startAngle
  protected RouteQuery buildLayout(Polyline polyline, NodeLayout start, NodeLayout end) {
    return LayoutUtil.route(polyline, start, end, startAngle);
  }
  
  // Finds the position and direction at params.getValue(): along the
  // whole path when params.getCount() is negative, otherwise within
  // that segment. Without a routed layout the straight line between
  // the polyline's ends is used. Results are written into the
  // supplied frame object.
  private void computeFrame(Polyline polyline, NodeLayout start, NodeLayout end, Measurement params,
      PlacementFrame frame) {
    boolean fallback = ConnectionEnd.FALLBACK;
    int segment = params.getCount();
    
    RouteQuery layout = buildLayout (polyline, start, end);
    
    // With no routed segments, value interpolates linearly between the polyline ends. Value 0.25
    // from (0,0) to (8,0) gives (2,0). Zero length keeps direction (1,0) and avoids dividing by
    // zero.
    if (layout.size() <= 0) {
      Distance p1 = polyline.getStart();
      Distance p2 = polyline.getEnd();
      
      double x = p1.x*(1.0-params.getValue()) + p2.x*params.getValue();
      double y = p1.y*(1.0-params.getValue()) + p2.y*params.getValue();
      
      double xlen = p2.x - p1.x;
      double ylen = p2.y - p1.y;
      double len = Math.sqrt(xlen*xlen + ylen*ylen);
      
      double d_x = 1.0;
      double d_y = 0.0;
      
      if (len > 0.0) {
        d_x = xlen / len;
        d_y = ylen / len;
        
        // With FALLBACK set, the direction is forced to (1,0) and the routed branches below still
        // run.
        if (fallback) { d_x = 1.0; d_y=0.0; }
      }
      
      setFrame (frame, x, y, d_x, d_y);
      
      if (!fallback) return;
    }

    if (segment < 0) {
      // Target distance along the whole path: length 200 and value 0.5 give 100.
      double loc = layout.length() * params.getValue();
      
      double pos = 0.0;
      
      PathPointCursor iter = layout.cursor();
      
      // Assumes the cursor holds at least one point. After one advance, p is the far end of the
      // first segment.
      Distance first = iter.current();
      iter.next();
      
      double slen;
      
      compute_loc: { 
        while (iter.hasNext()) {
          Distance p = iter.current();
          
          double sx = p.x - first.x;
          double sy = p.y - first.y;
          slen = Math.sqrt (sx*sx + sy*sy);
          
          if (fallback) break compute_loc;
          
          if (pos + slen >= loc) {

            // Fraction of this segment still needed to reach loc.
            double r = (loc - pos) / slen;

            double x = first.x*(1.0-r) + p.x*r;
            double y = first.y*(1.0-r) + p.y*r;

            double d_x = 1.0;
            double d_y = 0.0;

            if (slen > 0.0) {
              d_x = sx / slen;
              d_y = sy / slen;

              if (fallback) { d_x = 1.0; d_y=0.0; }
            }

            setFrame (frame, x, y, d_x, d_y);

            return;
          }

          pos += slen;
          first = p;
          
          iter.next();
          if (fallback) break;
        }
      
        // Location lies beyond the path: use its last point
        Distance last = first;
        
        setFrame (frame, last.x, last.y, 1.0, 0.0);
      }
      
      if (!fallback) return;
    }

    // A segment index past the end is clamped to size - 2. A negative count only gets here when
    // FALLBACK is set.
    SweepInput segCurve = layout.segment(Math.min(segment, layout.size() - 2));

    Distance p1 = segCurve.getStart();
    Distance p2 = segCurve.getEnd();
    
    double x = p1.x*(1.0-params.getValue()) + p2.x*params.getValue();
    double y = p1.y*(1.0-params.getValue()) + p2.y*params.getValue();
    
    double xlen = p2.x - p1.x;
    double ylen = p2.y - p1.y;
    double len = Math.sqrt(xlen*xlen + ylen*ylen);
    
    double d_x = 1.0;
    double d_y = 0.0;
    
    if (len > 0.0) {
      d_x = xlen / len;
      d_y = ylen / len;
      
      if (fallback) { d_x = 1.0; d_y=0.0; }
    }
    
    setFrame (frame, x, y, d_x, d_y);
  }
  
  // Writes the position, shifted by baseOffset along the normal,
  // and the direction angle into the frame.
  void setFrame (PlacementFrame frame, double x, double y, double dx, double dy) {
    double offs = getBaseOffset();
    
    // Shifts along the left normal (-dy, dx). With direction (1,0) and offset 5, the point moves
    // by (0,5).
    frame.x = x - offs*dy;
    frame.y = y + offs*dx;
    frame.angle = angleOf (dx, dy);
  }
  
  protected double angleOf (double dx, double dy) {
    // Result lies in (-pi, pi]. Direction (0,1) gives pi/2.
    double angle = Math.atan2 (dy, dx);
    
    return angle;
  }

  // Collects candidate placements along every segment longer than 0.1,
  // or the default placement when there is none.
  public EdgeList computeCurve(Vertex style, Polyline line, NodeLayout start, NodeLayout end) {
    boolean fallback = ConnectionEnd.FALLBACK;
    EdgeList placement = new EdgeList();
      
    DoubleRect bounds = style.getBox();

    PlacementFrame frame = new PlacementFrame(null);
    
    RouteQuery layout = buildLayout (line, start, end);
    
    int count = 0;
    
    // The scale sets density: a larger value gives more placements per segment.
    double loc = getScale();

    double wid = bounds.getWidth();
    double hgt = bounds.getHeight();
    
    DoubleRect bounds2 = new DoubleRect (0,0, wid, hgt);
    bounds2.rotate(-getRotation());
    
    // Extent of the rotated box, used as spacing between placements
    double amt = bounds2.corner().length();
    
    PathCursor iter = layout.pathCursor();
    
    boolean interrupted = false;
    boolean addDefault = false;
    
    while (iter.hasNext()) {
      SweepInput curve = iter.current();
      
      Distance first = curve.getStart();
      Distance last = curve.getEnd();
      
      double sheight = curve.length();
      
      if (fallback) {
        interrupted = true;
        // FALLBACK stops at the first segment. The default is then added unless that segment's
        // length is exactly 0.1.
        addDefault = sheight != 0.1;
        break;
      }
      
      // Short segments add nothing but still bump count, so count stays the segment index that
      // computeFrame looks up.
      if (sheight > 0.1) {
        double sx = last.x - first.x;
        double sy = last.y - first.y;
        
        double d_x = sx / sheight;
        double d_y = sy / sheight;

        setFrame (frame, first.x, first.y, d_x, d_y);
        
        // The first placement sits at the segment start with fraction 0.
        double istep = 0;
        {
          Measurement params = new Measurement (istep, count);

          DoubleRect bounds3 = offsetPoint (wid, hgt, frame);

          placement.add(new PathStep (bounds3, params, style, false));
        }
        
        // Number of placements along this segment, at most 100
        int steps = (int) Math.floor( (loc * sheight) / amt );
        if (steps > 100) steps = 100;
        
        // Fraction of the segment between two placements
        if (steps != 0) {
          istep = 1.0 / steps;
        } else {
          istep = 1.0;
        }
        
        double r = istep;
        // Yields steps - 1 interior points. For example, a segment of length 50 with amt 10 and
        // scale 1 gives steps 5 and istep 0.2, placing r = 0.2, 0.4, 0.6 and 0.8. The ends add two
        // more, six in all.
        for (int i=0;i<steps-1;++i) {

          double x = first.x*(1.0-r) + last.x*r;
          double y = first.y*(1.0-r) + last.y*r;

          setFrame (frame, x, y, d_x, d_y);

          Measurement params = new Measurement (r, count);

          DoubleRect bounds3 = offsetPoint (wid, hgt, frame); 

          placement.add(new PathStep (bounds3, params, style, false));

          r += istep;
          if (fallback) break;
        }
        
        // Final position on last segment
        setFrame (frame, last.x, last.y, d_x, d_y);
        {
          Measurement params = new Measurement (1.0, count);

          DoubleRect bounds3 = offsetPoint (wid, hgt, frame); 

          placement.add(new PathStep (bounds3, params, style, false)); 
        }
      }
      
      iter.next();
      
      count++;
    }
    
    if (!interrupted) {
      // Without FALLBACK, the default is added only when no segment was longer than 0.1.
      addDefault = placement.isEmpty();
    }
    
    if (addDefault) {
      Measurement params = (Measurement) newParams();

      computeFrame (line, start, end, params, frame);

      DoubleRect box = offsetPoint (wid, hgt, frame);
      
      placement.add (new PathStep (box, params, style, false));
    }
    
    return placement;
  }

  public Object defaultParams(DoubleRect bounds, Polyline polyline, NodeLayout start, NodeLayout end) {
    return newParams();
  }

  // Extracts an angle for a given EdgeLabel/connector
  // combination; returns zero if any of the related
  // objects are missing.
  public double measureAngle (EdgeLabel edgeLabel) {
    // Only a null label throws; a missing connector, source or target yields 0.
    if (edgeLabel == null)
      throw new NullPointerException();
    
    ConnectorBase conn = edgeLabel.getConnector();
    if (conn == null) return 0.0;
    
    ConnectionEnd source = conn.getSource();
    if (source == null) return 0.0;

    ConnectionEnd target = conn.getTarget();
    if (target == null) return 0.0;
    
    Object params = edgeLabel.getPayload();

    // The connector serves as the polyline and its ends as the node layouts.
    return computeAngle (conn, source, target, params);
  }

  public double computeAngle(Polyline polyline, NodeLayout start, NodeLayout end, Object paramsObj) {
    if (!(paramsObj instanceof Measurement))
      paramsObj = newParams();
    Measurement params = (Measurement) paramsObj;

    PlacementFrame frame = new PlacementFrame(null);
    
    computeFrame (polyline, start, end, params, frame);
    
    // Adds the configured rotation, matching the theta used by offsetPoint.
    double angle = frame.angle + getRotation();
    
    return angle;
  }
  
}
