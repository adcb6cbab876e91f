/*
 * Places tick labels along the sides of chart nodes. layoutTicks walks every node, keeps label
 * items that already have a position and collects the sides asked for by the rest. For a node with
 * more than one label it calls addTickLabels, which finds where arc end segments meet each side.
 * pickTicks then splits the side at those crossings and shares a tick budget among the gaps by
 * their counted capacity. generateTicks fills each gap, and countTicks uses the same spacing
 * model: snapped to the axis gap in compact mode, otherwise based on edge spacing.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.ItemList;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Router;
import app.layout2.Wrapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class TickGenerator {
    /**
     * When set, pickTicks makes each gap's share odd, and generateTicks and countTicks work
     * outward from a centre tick.
     */
    private boolean niceTicks;
    /**
     * Caps how many ticks pickTicks makes for one side, whatever the requested count.
     */
    private int maxTicks;
    /**
     * Multiplies a node's label count to give the requested tick count.
     */
    private int spacing;
    private final Axis axis;
    
    TickGenerator(Axis axis) {
      this.axis = axis;
        niceTicks = true;
        maxTicks = 20;
        spacing = 3;
    }
    
    void layoutTicks(TickLayoutContext context) {
      Attributes slotAccess = context.getGraph().getAttributes(ItemList.ITEM_LIST);
      NodeIterator nc = context.nodes();
      
      while (nc.ok()) {
        Node v = nc.node();
        int labelWidth = context.getLabels(nc.node()).size();
        int nodeDirections = 0;
        ItemList tickLabels = new ItemList();
        
        // A node with no item list gets every side flag (0xFF). With at most one label nothing is
        // generated, so its slot list stays empty.
        if (slotAccess == null || slotAccess.get(v) == null) {
          nodeDirections = 0xFF;
        } else {
          for (Iterator it = ((ItemList) slotAccess.get(v)).iterator(); it.hasNext();) {
            Router pls = ((Wrapper) it.next()).getNode();

            // Items with a fixed position are kept as they are, and so is every item when the node
            // has at most one label. Otherwise only the item's side is recorded for generation.
            if (pls.hasPosition() || labelWidth <= 1) {
              tickLabels.add(pls, true);
            } else {
              nodeDirections |= pls.getSide();
            }
          }
        }
        
        // The requested count is labels times spacing; for example, 4 labels with spacing 3 ask
        // for 12 ticks before the maxTicks cap.
        if (labelWidth > 1) {
          addTickLabels(context.getGraph(), v, labelWidth * spacing, nodeDirections, tickLabels);
        }

        // The collected list is handed to the context even when it is empty.
        context.setSlots(v, tickLabels);
        nc.next();
      }
    }

    void addTickLabels(LayoutGraph graph, Node node, int labelWidth, int nodeDirections, ItemList tickLabels) {
      List originals = new ArrayList();
      Arc a = node.firstOutEdge();
      RouteSegment n1 = null;
      RouteSegment n2 = null;
      
      // collect the end segments of all arcs at the node
      while(a != null) {
        // Out-arcs call endSegment with true and in-arcs with false. Segments that come back null
        // are skipped, and the rest are normalized before collection.
        n1 = GeometryUtils.endSegment(graph.getEdgeRoute(a).getPoints(), true);
        n2 = n1;
        if ((n1 != null) && (n2 != null)) {
          originals.add(GeometryUtils.normalize(n1));
        }
        a = a.nextOut();
      }
      
      a = node.firstInEdge();
      while(a != null) {
        n1 = GeometryUtils.endSegment(graph.getEdgeRoute(a).getPoints(),false);
        n2 = n1;
        if ((n1 != null) && (n2 != null)) {
          originals.add(GeometryUtils.normalize(n1));
        }
        a = a.nextIn();
      }
      
      NodeLayout nl = graph.getNodeLayout(node);
      Distance o = graph.getCenter(node);
      RouteSegment[] faces = GeometryUtils.getSides(nl);
      
      // Only sides whose Axis.sideFlags entry is set in nodeDirections get ticks; flag index i
      // pairs with face i from getSides.
      for(int i = 0; i < faces.length; i++) {
        if ((nodeDirections & Axis.sideFlags()[i]) != 0) {
          RouteSegment nfl = GeometryUtils.normalize(faces[i]);
          // A side with equal y at both ends is horizontal, so ticks vary in x and the fixed
          // coordinate is y.
          boolean alongX = (nfl.getStartY() == nfl.getEndY());

          // the fixed coordinate along which we're generating
          double pc = GeometryUtils.coordinateOf(nfl.getStart(), !alongX) - GeometryUtils.coordinateOf(o, !alongX);
          // minimum and maximum coordinates along which we can generate ticks
          double minC = GeometryUtils.round(GeometryUtils.coordinateOf(nfl.getStart(), alongX));
          double maxC = GeometryUtils.round(GeometryUtils.coordinateOf(nfl.getEnd(), alongX));

          // Tick weight l is 0.2 plus 0.2 times the tick's distance from the centre over the side
          // length. For example, a 100-long side with a tick 30 from the centre gives 0.26.
          double iL = 0.20 / (maxC - minC);
          // Positions are chosen between the coordinates where the collected segments cross this
          // side, keeping an edge spacing away from each crossing.
          List ticks = pickTicks(labelWidth, GeometryUtils.crossingCoordinates(nfl, originals), minC, maxC, alongX);
          
          for (Iterator cI = ticks.iterator(); cI.hasNext();) {
            double c = ((Double) cI.next()).doubleValue();
            // Tick positions are made relative to the node centre, like pc, before they are passed
            // to Router.of.
            c -= GeometryUtils.coordinateOf(o, alongX);
            double l = iL*Math.abs(c) + 0.2;
            if (alongX) {
              tickLabels.add(Router.of(c, pc, Axis.sideFlags()[i], l), true);
            } else {
              tickLabels.add(Router.of(pc, c, Axis.sideFlags()[i], l), true);
            }
          }
        }
      }
    }

    /**
     * Expects lines in ascending order between m and M. Gap i runs from the previous boundary to
     * lines[i], and the last gap runs from the last line to M.
     */
    private ArrayList pickTicks(final int desiredTickCount, final double[] lines, final double m, final double M, final boolean isOriented) {
      // here count all tick values that occur in the regions bounded by lines, and M and m
      int[] counts = countIntervals(lines, m, M, isOriented);
      
      int totalTicks = 0, availableTicks;	// availableTicks first includes all ticks in [m, M], then gets decremented by number of ticks being considered
      
      for (int j = 0; j < counts.length; j++) {
        totalTicks += counts[j];
      }
          
      // compute how many ticks we can generate (it's at most totalTicks, obviously)
      availableTicks = Math.min(totalTicks, Math.min(this.maxTicks, desiredTickCount));
      ArrayList ticks = new ArrayList(availableTicks);

      // compute how many ticks we're going to generate in every subinterval
      double lb = m;
      for (int i = 0; i < lines.length; i++) {
        // Stops once no capacity is left, which also keeps the division below from using a zero
        // total.
        if (totalTicks <= 0) {
          break;
        }
        double ub = lines[i];
        // Each gap gets its share of the remaining budget, rounded up. For example, capacities 4
        // and 4 with a budget of 6 give the first gap ceil(3) = 3 and leave 3 for the last gap.
        double u = (double)(availableTicks * counts[i]) / totalTicks;
        int mj = (int)Math.ceil(u);
        // In nice mode an even share is raised to odd, so the gap can hold a centred tick with
        // pairs around it; this may exceed the share by one.
        if (niceTicks && ((mj & 0x01) == 0)) {
          ++mj;
        }
        // The gap ends one edge spacing before the line, and the next gap starts one edge spacing
        // after it. The budget drops by the ticks actually made, not by the share.
        Collection llData = generateTicks(mj, lb, ub - axis.getEdgeSpacing(), isOriented);
        ticks.addAll(llData);
        availableTicks -= llData.size();
        totalTicks -= counts[i];
        lb = ub + axis.getEdgeSpacing();
      }
      // The remaining budget goes to the final gap after the last line, or to the whole range when
      // there are no lines.
      ticks.addAll(generateTicks(availableTicks, lb, M, isOriented));
      return ticks;
    }
    
    /**
     * Returns at most count positions within [m, M], or an empty list for an inverted range or a
     * count that is not positive.
     */
    ArrayList generateTicks(final int count, double m, double M, final boolean isOriented) {
      if ((M < m) || (count <= 0)) {
        return new ArrayList(1);
      }

      ArrayList ticks = new ArrayList(count);

      if (axis.isCompact()) {
        // ia is the port model's x or y, truncated to int and chosen by isOriented, and is passed
        // to snapToLane.
        int ia = (int)(isOriented ? this.axis.getPort().getModel().getX() : this.axis.getPort().getModel().getY());
        double[] ll = computeBounds(m, M, isOriented);
        double ival = ll[0];
        double lower = ll[1];
        double upper = ll[2];

        if (upper < lower) {
          return ticks;
        }
        
        // total is the capacity from countTicks; it stretches the step so the ticks spread across
        // the range.
        int total = countTicks(m, M, isOriented);
        double val;
        
        if (niceTicks) {
          double target = 0.5*(m+M);
          // The midpoint is snapped with snapToLane between the snapped bounds; NaN means no lane
          // fits, and nothing is generated.
          target = GeometryUtils.snapToLane(target, ia, axis.getGap(), lower, upper);
          if (Double.isNaN(target)) {
            return ticks;
          }
          ticks.add(new Double(target));
          // The step is ival times the capacity slots available per requested tick on one side.
          // For example, total 11 and count 3 give floor(5 / 1) = 5, so ticks sit 5 intervals
          // apart.
          double step = (count == 1) ? ival : ival * Math.max(1, Math.floor(Math.floor(0.5 * (total - 1)) / Math.ceil(0.5 * (count - 1))));
          for(int it = 1; ticks.size() < count; ++it) {
            val = target - step * it;
            if (m <= val) {
              ticks.add(new Double(Math.floor(val + 0.5)));
            }
            double upperVal = target + step * it;
            if ((upperVal <= M) && (ticks.size() < count)) {
              ticks.add(new Double(Math.floor(upperVal + 0.5)));
            }
            // Ticks alternate below and above the centre, each rounded to the nearest whole. The
            // loop ends once count is reached or both candidates fall outside [m, M].
            if ((val < m) && (M < upperVal)) {
              break;
            }
          }
        } else {
          // Plain compact mode walks up from lower in steps of ival times floor((total - 1) /
          // (count - 1)); for example, total 11 and count 4 give 3 intervals. A count of 1 uses
          // ival, which avoids dividing by zero.
          double step = (count == 1) ? ival : ival * Math.max(1, Math.floor((double) (total - 1) / (count - 1)));
          
          for(val = lower; (ticks.size() < count) && (val <= upper); val += step) {
            ticks.add(new Double(Math.floor(val+0.5)));
          }
        }
      } else {
        // Outside compact mode the bounds pass through lowerBound and upperBound, and no lane
        // snapping happens.
        m = GeometryUtils.lowerBound(m);
        M = GeometryUtils.upperBound(M);
        if (niceTicks) {
          double target = 0.5*(m + M);
          ticks.add(new Double(GeometryUtils.round(target)));
          // The range is split into count parts, but the step is never below the edge spacing.
          // Ticks go above and then below the rounded centre while the offset stays within half
          // the range.
          double step = Math.max(Math.floor((M - m) / count), axis.getEdgeSpacing());
          double end = 0.5*(M - m);
          for(double it = step; (ticks.size() < count) && (it <= end); it += step) {
            ticks.add(new Double(GeometryUtils.round(target+it)));
            if (ticks.size() < count) {
              ticks.add(new Double(GeometryUtils.round(target-it)));
            }
          }
        } else {
          double step = (count == 1) ? axis.getEdgeSpacing() : Math.max(Math.floor((M - m) / (count - 1)), axis.getEdgeSpacing());
          // The first tick is shifted by half the rounded remainder of the range modulo step,
          // which centres the run. For example, 0 to 100 with count 4 gives step 33 and start 0.5,
          // then 33.5, 66.5 and 99.5 before rounding.
          for(double val = m + 0.5*GeometryUtils.round((M - m) % step); (ticks.size() < count) && (val <= M); val += step) {
            ticks.add(new Double(GeometryUtils.round(val)));
          }
        }
      }
      return ticks;
    }
    
    /**
     * Slot i counts capacity from the previous boundary to one step before lines[i], and the next
     * range starts one step after that line. The last slot covers the range up to M, and the step
     * is the edge spacing but at least 1.
     */
    int[] countIntervals (final double[] lines, final double m, final double M, final boolean isOriented) {
      double step = Math.max(axis.getEdgeSpacing(), 1);
      // count ticks on [start, lines[0]]
      int out[] = new int[lines.length + 1];
      
      double start = m;
      for(int i = 0; i < lines.length; ++i) {
        double ub = lines[i];
        out[i] += countTicks(start, ub - step, isOriented);
        start = ub + step;
      }
      out[out.length-1] += countTicks(start, M, isOriented);
      return out;
    }
    
    /**
     * Gives the capacity of [m, M] under the same rules generateTicks uses, and zero for an
     * inverted range.
     */
    int countTicks(double m, double M, final boolean isOriented) {
        if (M < m) {
          return 0;
        }

        if (axis.isCompact()) {
            
            double[] ll = computeBounds(m, M, isOriented);
            double ival = ll[0];
            double lower = ll[1];
            double upper = ll[2];
            
            if (upper < lower) {
              return 0;
            }
            
            if (niceTicks) {
                double t = 0.5*(m+M);

                int ia = (int)(isOriented?this.axis.getPort().getModel().getX():this.axis.getPort().getModel().getY()); 
                t = GeometryUtils.snapToLane(t, ia , axis.getGap(), lower, upper);
                if (Double.isNaN(t)) {
                  return 0;
                }

                // Counts the snapped centre plus whole intervals on each side; for example, lower
                // 0, upper 20, centre 10 and ival 6 give 1 + 1 + 1 = 3.
                return 1 + (int)Math.floor((upper - t) / ival) + (int)Math.floor((t - lower) / ival);
            }

            return 1 + (int)Math.floor((upper - lower) / ival);
        }
        if (niceTicks) {
          // Nice capacity is always odd, a centre plus matching pairs: a range of 100 with spacing
          // 30 gives 3, while the plain count below gives 4.
          return 1 + 2*(int)Math.floor(0.5*(M-m) / axis.getEdgeSpacing());
        }
        return 1 + (int)Math.floor((M - m) / axis.getEdgeSpacing());
    }
    
    /**
     * Returns the interval, then m and M passed through snapEdge (true for the lower end, false
     * for the upper). The interval is the edge spacing rounded up to a multiple of gap and at
     * least 1; for example, spacing 5 and gap 2 give 6.
     */
    private double[] computeBounds(final double m, final double M, final boolean isOriented) {
      int af = (int)(isOriented?this.axis.getPort().getModel().getX():this.axis.getPort().getModel().getY()); 
      return new double[]{Math.max(1, Math.ceil(axis.getEdgeSpacing() / axis.getGap()) * axis.getGap()), 
      GeometryUtils.snapEdge(m, af, axis.getGap(), true), 
      GeometryUtils.snapEdge(M, af, axis.getGap(), false)};
    }

    /**
     * Each of these static setters returns the value it stores.
     */
    static boolean setNiceTicks(TickGenerator generator, boolean niceTicks) {
      generator.niceTicks = niceTicks;
      return niceTicks;
    }

    static int setMaxTicks(TickGenerator generator, int maxTicks) {
      generator.maxTicks = maxTicks;
      return maxTicks;
    }

    static int setSpacing(TickGenerator generator, int spacing) {
      generator.spacing = spacing;
      return spacing;
    }

}
