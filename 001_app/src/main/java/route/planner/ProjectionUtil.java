/*
 * Finds the point of a path nearest to a marker. It walks the segments, projects the marker onto
 * each one, clamps the projection to the segment ends, and keeps the closest result.
 */
package route.planner;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Interval;
import app.geom.PathCursor;
import app.geom.RouteQuery;
import app.geom.SweepInput;

class ProjectionUtil
   {
   private ProjectionUtil()
      {
      }

   // Returns x, y, distance, segment index, position on the segment and
   // relative position on the path of the path point closest to the marker,
   // or null for an empty path.
   static double[] projectOntoPath(RouteQuery path, Distance marker)
      {
      boolean fast = LabelPlacerBase.fastPath;

      // out starts at the path's first point, so a marker nearest the start keeps segment index 0
      // and position 0.
      double[] out = new double[6];
      double idx = 0d;

      PathCursor it = path.openCursor();
      if (!it.hasNext()) return null;

      Distance pp = it.current().getStart();

      double bestRatio = 0;
      double bestT = 0;
      double dist0 = Distance.distance(marker.x(), marker.y(), pp.x(), pp.y());
      out[0] = pp.x();
      out[1] = pp.y();
      out[2] = dist0;
      out[3] = 0.0;
      out[4] = 0.0;
      out[5] = 0.0;
      double dist = dist0;
      double length = 0.d;
      double prevLength = 0.d;
      int sign = 0;
      while (it.hasNext())
         {
         SweepInput s = it.current();

         Distance q = s.getStart();
         Distance p = s.getEnd();

         Interval v = new Interval(p, q);
         double len = v.length();
         length += len;
         // v is scaled to unit length, so dot products with it give distances along the segment.
         v = Interval.unit(v);
         double vl = v.length();

         // Where the marker is projected onto the segment.
         Distance pm = Geometry.projectToSegment(marker.x(), marker.y(), q.x(), q.y(), p.x(), p.y());
         Interval qpm = new Interval(pm, q);
         // qp is the segment length along v, and qpm_v is the projection's offset from q. For a
         // segment of length 10 with the projection 4 along it, ratio becomes 0.4.
         double qp = Interval.dot(new Interval(p, q), v);
         double qpm_v = Interval.dot(qpm, v);
         sign = (qpm_v < 0) ? -1 : ((qpm_v == 0) ? 0 : 1);
         if (fast) break;

         Distance mmin; // Target point.
         double d_mmin; // Distance to target point.
         double ratio; // Coefficient for actual position.
         // A projection before q clamps to q with ratio 0, and one at or past p clamps to p with
         // ratio 1.
         if (sign <= 0)
            {
            mmin = q;
            d_mmin = Distance.distance(marker, q);
            ratio = 0;
            }
         else if (qpm_v >= qp)
            {
            mmin = p;
            d_mmin = Distance.distance(marker, p);
            ratio = 1;
            }
         else
            {
            mmin = pm;
            d_mmin = Distance.distance(marker, pm);
            ratio = qpm_v / qp;
            }
         // Check to see if we have the min.
         if (d_mmin < dist)
            {
            // Only a strictly smaller distance replaces the best, so on a tie the earlier segment
            // is kept.
            bestRatio = ratio;
            dist = d_mmin;
            pp = mmin;
            bestT = len * bestRatio;
            out[0] = pp.x();
            out[1] = pp.y();
            out[2] = dist;
            out[3] = idx;
            out[4] = bestRatio;
            // At this point out[5] is an absolute distance: the offset within this segment plus
            // the lengths of all earlier segments.
            out[5] = bestT + prevLength;
            }
         idx += 1.0d;
         prevLength = length;
         it.advance();
         }
      // A path of total length zero leaves sign at 0, so out[5] is set to 0 rather than divided by
      // zero.
      if (!fast) sign = (length > 0.0d) ? 1 : ((length == 0.0d) ? 0 : -1);
      if (sign > 0)
         {
         // Dividing by the total length turns the offset into a fraction; an offset of 15 on a
         // path of length 60 gives 0.25.
         out[5] = out[5] / length;
         if (!fast) return out;
         }
      out[5] = 0.0d;
      return out;
      }
   }
