/*
 * Splits the arcs at one node into left, right, bottom and top lists and then sets each arc's port
 * anchor and its label's location, side, offset and spacing. The four lists and the margin are
 * state shared across calls: clear empties the lists, and updateMargin sets the margin that
 * sideOffset later reads, so it should run for a node before that node's labels are placed.
 * assignSides sorts arcs by their preferred side. It moves arcs that overflow the node width onto
 * the left or right lists, drops low-ratio labels through selectFitting if they still overflow,
 * and then places the bottom list (primary) or top list (secondary). Each anchor is written to
 * nodeLayout and reported to edgeRouter with a side code.
 */
package layout.ports.placement;

import java.util.Collection;
import java.util.HashSet;

class PortLabelPlacer {
  
  private final LabelPlacer owner;
  /**
   * The four side lists grow across assignSides calls and are emptied only by clear.
   */
  private final z.T.N leftPorts;
  private final z.T.N rightPorts;
  private final z.T.N topPorts;
  private final z.T.N bottomPorts;
  private final z.l.zI nodeLayout;
  /**
   * Read by sideOffset, so a stale value from the previous node stays in use until updateMargin
   * runs again.
   */
  private z.l.gS margin;
  private final z.T.o sideMap;
  private final z.T.o labelBoxes;
  private final LabelInfo portInfo;
  private final SideRecorder edgeRouter;
  
  
  private PortLabelPlacer(LabelPlacer owner, z.l.zI nodeLayout,
                          LabelInfo portInfo, SideRecorder edgeRouter) {
    this.owner = owner;
    this.leftPorts = new z.T.N();
    this.rightPorts = new z.T.N();
    this.topPorts = new z.T.N();
    this.bottomPorts = new z.T.N();
    this.margin = z.l.gS.w;
    this.nodeLayout = nodeLayout;
    this.portInfo = portInfo;
    this.edgeRouter = edgeRouter;
    // Both lookups may yield null, and updateMargin checks for that before using them.
    this.sideMap = nodeLayout.z_4(z.l.gS.W);
    this.labelBoxes = nodeLayout.z_4(z.l.z1.z_3);
  }
  
  
  void clear() {
    leftPorts.clear();
    rightPorts.clear();
    topPorts.clear();
    bottomPorts.clear();
  }
  
  
  /**
   * Takes the node's own margin and widens it so that the node's label boxes fit.
   */
  void updateMargin(z.l.zI nodeLayout, z.T.j node) {
    // A per-node entry in sideMap overrides the default margin, and a missing entry resets it so
    // that no value carries over from the previous node.
    if (sideMap != null && sideMap.get(node) != null) {
      margin = (z.l.gS) sideMap.get(node);
    }
    else {
      margin = z.l.gS.w;
    }
    
    if (labelBoxes != null) {
      z.l.lS[] boxes = (z.l.lS[]) labelBoxes.get(node);
      if (boxes != null) {
        double bottom = 0;
        double left = 0;
        double top = 0;
        double right = 0;
        // The label boxes are shifted by half the node's size before they are compared with the
        // node's extent, so their coordinates are taken as relative to the node's centre.
        z.l.p nodeBox = nodeLayout.z_8(node);
        for (int i = 0; i < boxes.length; i++) {
          z.l.lS box = boxes[i];
          z.z.k r = new z.z.k(
              box.g() + nodeBox.g() * 0.5,
              box.z_4() + nodeBox.l() * 0.5,
              box.l(),
              box.w());
          
          // Each side keeps the largest overflow over all boxes, either past the node's far edge
          // or below zero at its near edge. For example, a box that starts at -5 adds 5 to the
          // near side, and one that ends 3 past the far edge adds 3 to the far side.
          right = Math.max(right, Math.max(0,
              r.l() + r.z_4() - nodeBox.l()));
          left = Math.max(left,
              r.l() < 0 ? Math.abs(r.l()) : 0);
          
          bottom = Math.max(bottom, Math.max(0,
              r.w() + r.g() - nodeBox.g()));
          top = Math.max(top,
              r.w() < 0 ? Math.abs(r.w()) : 0);
        }
        // The node's own margin is only ever widened here, never shrunk: each side takes whichever
        // is larger, the configured value or the box overflow.
        margin = z.l.gS.z(
            Math.max(margin.l, left),
            Math.max(margin.T, top),
            Math.max(margin.g, right),
            Math.max(margin.z, bottom));
      }
    }
  }
  
  
  /**
   * Distributes the arcs over the sides of the node and places them.
   * Returns false if the remaining labels do not fit on the node.
   */
  boolean assignSides(z.T.N arcs, z.T.j node,
                      z.T.o edgeLabels, z.T.i slotAssignment,
                      boolean primary) {
    // With no arcs there is nothing to fit, so this counts as success.
    if (arcs.isEmpty()) {
      return true;
    }
    z.T.N xarcs1 = new z.T.N();
    z.T.N xarcs2 = new z.T.N();
    z.T.N xarcs3 = new z.T.N();
    // The first pass sorts arcs into three buckets: xarcs2 for the left side, xarcs3 for the right
    // side and xarcs1 for the bottom or top. Arcs that already have a slot assignment are skipped.
    for (z.T.M arcs1 = arcs.z_12(); arcs1.z_6(); arcs1.W()) {
      z.T.y e = arcs1.z_5();
      if (slotAssignment.get(e) != null) {
        continue;
      }
      ArcPorts ports = portInfo.get(e);
      // Primary calls read the arc's first-side constraint and secondary calls read its
      // second-side constraint.
      z.l.zT cand = primary ?
          ports.getFirstSide() : ports.getSecondSide();
      
      // Without a side constraint, the layer and order geometry of the arc decides the bucket, and
      // the strict first-pass rules of hasBetterSide and hasWorseSide apply.
      if (cand == null) {
        if (hasBetterSide(e, node, true)) {
          xarcs2.add(e);
        }
        else if (hasWorseSide(e, node, true)) {
          xarcs3.z(e);
        }
        else {
          xarcs1.add(e);
        }
      }
      else if (!cand.w()) {
        if (cand.z_4()) {
          xarcs2.add(e);
        }
        else if (cand.T()) {
          xarcs3.z(e);
        }
        else {
          xarcs1.add(e);
        }
      }
    }
    if (!xarcs2.isEmpty()) {
      if (primary) {
        leftPorts.z(xarcs2);
      }
      else {
        for (z.T.M cursor = xarcs2.z_12(); cursor.z_6(); cursor.W()) {
          leftPorts.z(cursor.z_5());
        }
      }
    }
    if (!xarcs3.isEmpty()) {
      if (primary) {
        rightPorts.z(xarcs3);
      }
      else {
        for (z.T.M cursor = xarcs3.z_12(); cursor.z_6(); cursor.W()) {
          rightPorts.z(cursor.z_5());
        }
      }
    }
    
    // The middle arcs go entirely to one side when there is only one of them or when their
    // combined label width fits within the node width.
    if (!xarcs1.isEmpty()) {
      double nodeWidth = nodeLayout.T_3(node);
      
      if ((xarcs1.size() == 1) ||
          (nodeWidth >= LabelPlacer.totalWidth(owner, xarcs1, edgeLabels, portInfo))) {
        if (primary) {
          bottomPorts.z(xarcs1);
          placeBottomPorts(node, edgeLabels);
        }
        else {
          topPorts.z(xarcs1);
          placeTopPorts(node, edgeLabels);
        }
      }
      else {
        // The array s keeps the original order. Index i moves forward as arcs leave the front for
        // the left side, j moves backward as arcs leave the back for the right side, and xarcs1 is
        // shrunk in step with each move.
        z.T.y[] s = xarcs1.z_14();
        double nodeHeight = nodeLayout.W(node);
        
        // Room on the left starts as the node height combined with the sideLength of what
        // leftPorts already holds.
        double availableLen = nodeHeight +
            LabelPlacer.sideLength(owner, leftPorts, edgeLabels, portInfo,
                primary, true);
        int i = 0;
        while (availableLen > 0 &&
            i < s.length) {
          z.T.y e = s[i];
          double len = LabelPlacer.labelExtent(owner, e, edgeLabels,
              portInfo, primary, true);
          // Every arc after the first on a side costs 3 extra for the gap between neighbours.
          if (!leftPorts.isEmpty()) {
            len += 3;
          }
          // This greedy front pass stops at the first arc that either does not fit or has no
          // geometric reason to go left, so later arcs are never tried out of order.
          if (availableLen - len > 0 &&
              hasBetterSide(e, node, false)) {
            availableLen -= len;
            leftPorts.z(e);
            xarcs1.T();
            i++;
          }
          else {
            break;
          }
        }
        // The right side gets the same treatment, working inward from the back of s but never past
        // index i, so no arc is taken twice.
        double availableRightLen = nodeHeight +
            LabelPlacer.sideLength(owner, rightPorts, edgeLabels,
                portInfo, primary, false);
        int j = s.length - 1;
        while (availableRightLen > 0 &&
            j >= i) {
          z.T.y e = s[j];
          double len = LabelPlacer.labelExtent(owner, e, edgeLabels,
              portInfo, primary, false);
          if (!rightPorts.isEmpty()) {
            len += 3;
          }
          if (availableRightLen - len > 0 &&
              hasWorseSide(e, node, false)) {
            availableRightLen -= len;
            rightPorts.z(e);
            xarcs1.w();
            j--;
          }
          else {
            break;
          }
        }
        
        // If the remaining middle arcs are still wider than the node, arcs are taken alternately
        // from both ends. Here the side choice is checked through canPlaceOn slot masks rather
        // than through geometry.
        double totalWidth = LabelPlacer.totalWidth(owner, xarcs1,
            edgeLabels, portInfo);
        boolean leftTurn = availableLen > 0;
        boolean rightTurn = availableRightLen > 0;
        boolean turn = leftTurn;
        // alternately move arcs from the ends to the left and right side
        while (totalWidth > nodeWidth &&
            xarcs1.size() > 1 &&
            (leftTurn || rightTurn) &&
            i <= j) {
          // turn true takes from the front for the left side, and false takes from the back for
          // the right side.
          z.T.y e = s[turn ? i : j];
          double extent = LabelPlacer.labelExtent(owner, e,
              edgeLabels, portInfo, primary, turn);
          if (turn) {
            if (!leftPorts.isEmpty()) {
              extent += 3;
            }
            // The extent is subtracted before the check, so a failed attempt leaves availableLen
            // reduced. Because that side is then closed, the value is not used again.
            availableLen -= extent;
            if ((availableLen >= 0) &&
                canPlaceOn(e, portInfo, primary, 8)) {
              leftPorts.z(e);
              xarcs1.T();
              totalWidth = LabelPlacer.totalWidth(owner, xarcs1,
                  edgeLabels, portInfo);
              i++;
            }
            else {
              leftTurn = false;
            }
          }
          else {
            if (!rightPorts.isEmpty()) {
              extent += 3;
            }
            availableRightLen -= extent;
            if ((availableRightLen >= 0) &&
                canPlaceOn(e, portInfo, primary, 4)) {
              rightPorts.z(e);
              xarcs1.w();
              totalWidth = LabelPlacer.totalWidth(owner, xarcs1,
                  edgeLabels, portInfo);
              j--;
            }
            else {
              rightTurn = false;
            }
          }
          // Once one side is closed, every later step uses the other side. While both stay open
          // the sides alternate, for example left, right, left.
          if (!leftTurn) {
            turn = false;
            continue;
          }
          if (!rightTurn) {
            turn = true;
            continue;
          }
          turn = !turn;
        }
        // When moving arcs aside still does not help, labels are dropped instead. Each label is
        // weighted by priority over width, and its cost is its width less the port extent.
        if ((xarcs1.size() != 1) &&
            (totalWidth > nodeWidth)) {
          
          z.T.f edgeList = new z.T.f();
          z.T.X x = z.W.e.z_11();
          z.T.X fx = z.W.e.z_11();
          for (z.T.M cursor = xarcs1.z_12(); cursor.z_6(); cursor.W()) {
            z.T.y e = cursor.z_5();
            PortLabel l = LabelPlacer.findLabel(e, portInfo, edgeLabels);
            if (l != null) {
              edgeList.add(l);
              x.z(l, l.getPriority() / l.getWidth());
              double width = l.getWidth();
              // The first arc's label is charged without its margin and the last arc's label
              // without its overhang, since those parts can reach past the node's ends.
              if (l.getEdge() == xarcs1.g_8()) {
                width -= l.getMargin();
              }
              else if (l.getEdge() == xarcs1.l_3()) {
                width -= l.getOverhang();
              }
              fx.z(l, width -
                  LabelPlacer.portExtent(l.getEdge(), portInfo));
            }
          }
          availableLen = nodeWidth;
          // n arcs need n-1 gaps of 3, so 4 arcs reserve 9 before totalGap is also taken off the
          // node width.
          double gaps = (xarcs1.size() - 1) * 3.0;
          HashSet selection = selectFitting(edgeList, x, fx,
              availableLen - gaps - LabelPlacer.totalGap(xarcs1, portInfo));
          // drop the labels that did not fit
          for (z.T.T itt = edgeList.z_8(); itt.z_6(); itt.W()) {
            PortLabel l = (PortLabel) itt.z_4();
            if (!selection.contains(l)) {
              l.unplace();
              l.clearSide();
            }
          }
          
          totalWidth = LabelPlacer.totalWidth(owner, xarcs1,
              edgeLabels, portInfo);
          // On failure, xarcs1 is placed on neither the top nor the bottom. Arcs already moved
          // into leftPorts or rightPorts stay there.
          if (totalWidth > nodeWidth) {
            return false;
          }
        }
        if (primary) {
          bottomPorts.z(xarcs1);
          placeBottomPorts(node, edgeLabels);
        }
        else {
          topPorts.z(xarcs1);
          placeTopPorts(node, edgeLabels);
        }
      }
    }
    return true;
  }
  
  
  /**
   * Tells whether one of the arc's free slots allows the given position.
   */
  boolean canPlaceOn(z.T.y e,
                     LabelInfo portInfo, boolean primary, int position) {
    // Arcs in the owner's skipped set never qualify, nor do arcs without slots for this end.
    if (LabelPlacer.skippedArcs(owner).contains(e)) {
      return false;
    }
    ArcPorts ports = portInfo.get(e);
    Collection slots = primary ?
        ports.getSlotsA() :
        ports.getSlotsB();
    if (slots == null) {
      return false;
    }
    for (Object o : slots) {
      z.l.zQ slot = (z.l.zQ) o;
      // The slot's allowed sides are reduced to a bit mask through the owner's side mask. The code
      // uses 8 for left and 4 for right, so a mask of 12 allows both.
      int sides = slot.z_8(
          LabelPlacer.getSideMask(owner));
      boolean blocked = slot.z_4();
      // A slot counts only if it is not blocked and shares a bit with the requested position. The
      // first such slot decides the result.
      if (!blocked && ((sides & position) != 0)) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Puts one arc on the top or bottom side at the horizontal middle of the node. It returns
   * without setting an anchor when the arc has no label or that side is not allowed.
   */
  void placeOnSide(z.T.j node, z.T.y e,
                   z.T.o edgeLabels, boolean underside) {
    PortLabel label = LabelPlacer.findLabel(e, portInfo, edgeLabels);
    if (label == null) {
      return;
    }
    if (!LabelPlacer.isSideAllowed(portInfo.get(e), underside)) {
      return;
    }
    z.l.p box = nodeLayout.z_8(node);
    // mx is the horizontal midpoint of the node box, and the anchor sits on the bottom or top edge
    // at that point.
    double mx = box.z() + box.g() * 0.5;
    double ax;
    double ay;
    double x;
    double y;
    z.l.zT info;
    label.setOffset(LabelPlacer.labelOffset(owner, e, portInfo));
    if (underside) {
      label.setSide((byte) 2);
      ax = mx;
      ay = box.w() + box.l();
      // Shifting the label by its margin aligns the label's margin point with the anchor instead
      // of its left edge.
      x = mx - label.getMargin();
      y = ay + sideOffset(label);
      info = z.l.zT.z((byte) 2, true);
    }
    else {
      label.setSide((byte) 0);
      ax = mx;
      ay = box.w();
      x = mx - label.getMargin();
      // On the top side, the label sits above the edge by its full height plus the side offset.
      y = ay - label.getHeight() - sideOffset(label);
      info = z.l.zT.z((byte) 1, true);
    }
    z.z.d p = new z.z.d(ax, ay);
    // Underside anchors go through nodeLayout.l and top anchors through nodeLayout.z. The
    // edgeRouter receives code 2 or 1 to match.
    if (underside) {
      nodeLayout.l(e, p);
    }
    else {
      nodeLayout.z(e, p);
    }
    edgeRouter.record(e, underside, info);
    label.setLocation(x, y);
    label.setAnchor(p);
    label.setSpacing(LabelPlacer.labelSpacing(owner));
  }
  
  
  /**
   * Puts one arc at the vertical middle of the left or right edge. The anchor is set and recorded
   * even when the arc has no label.
   */
  private void placeLabel(z.T.j node, z.T.y e,
                          z.T.o edgeLabels, boolean primary, boolean left) {
    PortLabel l = LabelPlacer.findLabel(e, portInfo, edgeLabels);
    z.l.p box = nodeLayout.z_8(node);
    if (l != null) {
      l.setOffset(LabelPlacer.portLabelOffset(owner, e, portInfo,
          primary, left));
      l.setSide(left ? (byte) 3 : (byte) 1);
    }
    z.z.d p;
    z.l.zT side;
    // Left anchors are reported with code 8 and right anchors with code 4, the same bits that
    // canPlaceOn tests.
    if (left) {
      p = new z.z.d(box.z(),
          box.w() + box.l() * 0.5);
      side = z.l.zT.z((byte) 8, true);
    }
    else {
      p = new z.z.d(box.z() + box.g(),
          box.w() + box.l() * 0.5);
      side = z.l.zT.z((byte) 4, true);
    }
    if (primary) {
      nodeLayout.l(e, p);
    }
    else {
      nodeLayout.z(e, p);
    }
    edgeRouter.record(e, primary, side);
    if (l != null) {
      // A left label ends sideOffset before the anchor, and a right label starts sideOffset after
      // it.
      double x = left ?
          p.g() - l.getWidth() - sideOffset(l) : p.g() + sideOffset(l);
      
      // Moving the label up by its margin puts its margin point level with the anchor.
      l.setLocation(x, p.z() - l.getMargin());
      l.setAnchor(p);
      l.setSpacing(LabelPlacer.labelSpacing(owner));
    }
  }
  
  
  /**
   * Distance between the node and a label on the label's side, at least 1.
   */
  private double sideOffset(PortLabel l) {
    // The label's side code picks one margin field: code 0 reads margin.l, 1 reads margin.z, 2
    // reads margin.g and 3 reads margin.T.
    double offset = 0.0d;
    switch (l.getSide()) {
      case 0:
        offset += margin.l;
        break;
      case 1:
        offset += margin.z;
        break;
      case 2:
        offset += margin.g;
        break;
      case 3:
        offset += margin.T;
        break;
      default:
        break;
    }
    // Enforcing a floor of 1 keeps a label one unit away even when the margin is zero, so it never
    // sits on the node edge.
    return Math.max(offset, 1.0d);
  }
  
  
  /**
   * Picks labels in comparator order as long as their lengths fit into the given length.
   */
  private HashSet selectFitting(z.T.f edgeList,
                                z.T.X x, z.T.X fx,
                                double length) {
    // Sorting happens in place, so the caller's later pass over edgeList also sees comparator
    // order.
    edgeList.sort(new RatioComparator(this, x));
    HashSet selection = new HashSet();
    double availableLen = length;
    // The selection does not stop at the first label that fails to fit: later, shorter labels can
    // still fill the leftover room. For example, with length 10 and lengths 6, 5 and 3 in that
    // order, it takes 6 and 3.
    for (z.T.T itt = edgeList.z_8(); itt.z_6(); itt.W()) {
      Object o = itt.z_4();
      double len = fx.getDouble(o);
      if (len <= availableLen) {
        availableLen -= len;
        selection.add(o);
      }
    }
    return selection;
  }
  
  
  /**
   * Spaces the left-side arcs down the node height, with each label to the left of the node. If
   * the labels cannot be made to fit, it returns before setting any anchor.
   */
  private void placeLeftPorts(z.T.j node,
                              z.T.i edgeLabels1, z.T.i edgeLabels2) {
    if (leftPorts.isEmpty()) {
      return;
    }
    double nodeHeight = nodeLayout.W(node);
    double totalHeight = LabelPlacer.nodeSideLength(owner, node, leftPorts, edgeLabels1,
        edgeLabels2, portInfo, true);
    // A single arc is centred with placeLabel when it has no label or when both its overhang and
    // its margin fit within half the node height. Otherwise it falls through to the general
    // spacing, but only if its total height fits.
    if (leftPorts.size() == 1) {
      z.T.y e = leftPorts.g_8();
      boolean source = e.g_4() == node;
      PortLabel label = LabelPlacer.findLabel(e, portInfo,
          source ? edgeLabels1 : edgeLabels2);
      if ((label == null) ||
          ((label.getOverhang() <= nodeHeight * 0.5) && (label.getMargin() <= nodeHeight * 0.5))) {
        placeLabel(node, e, source ? edgeLabels1 : edgeLabels2, source, true);
        return;
      }
      if (totalHeight > nodeHeight) {
        return;
      }
    }
    // When the side is too tall, labels are dropped as in assignSides, costed by height instead of
    // width.
    if (totalHeight > nodeHeight) {
      
      z.T.f edgeList = new z.T.f();
      
      z.T.X x = z.W.e.z_11();
      z.T.X fx = z.W.e.z_11();
      z.T.M arcs = leftPorts.z_12();
      
      while (true)
      {
        if (!arcs.z_6()) break;
        z.T.y e = arcs.z_5();
        boolean source = e.g_4() == node;
        PortLabel l = LabelPlacer.findLabel(e, portInfo,
            source ? edgeLabels1 : edgeLabels2);
        if (l != null) {
          edgeList.add(l);
          x.z(l, l.getPriority() / l.getWidth());
          fx.z(l, l.getHeight() -
              LabelPlacer.portExtent(l.getEdge(), portInfo));
        }
        arcs.W();
      }
      double availableLen = nodeHeight;
      double gaps = (leftPorts.size() - 1) * 3.0;
      HashSet selection = selectFitting(edgeList, x, fx,
          availableLen - gaps - LabelPlacer.totalGap(leftPorts, portInfo));
      
      for (z.T.T itt = edgeList.z_8(); itt.z_6(); itt.W()) {
        PortLabel l = (PortLabel) itt.z_4();
        if (!selection.contains(l)) {
          l.unplace();
          l.clearSide();
        }
      }
      totalHeight = LabelPlacer.nodeSideLength(owner, node, leftPorts, edgeLabels1,
          edgeLabels2, portInfo, true);
      if (totalHeight > nodeHeight) {
        return;
      }
    }
    // gap is a factor from portGap, not a length. It scales how much of the free space goes before
    // the first arc and after the last.
    double gap = LabelPlacer.portGap(owner, portInfo, node, 3);
    // The free height is split into n-1 inner spaces plus gap units at each end. For example,
    // height 100, total 70, 3 arcs and gap 0.5 give len = 30/(2+1) = 10, and the first arc starts
    // 5 below the top.
    double len =
        (nodeHeight - totalHeight) / (leftPorts.size() - 1 + 2 * gap);
    double ax = nodeLayout.l_5(node);
    double ay = nodeLayout.z_35(node) + len * gap;
    z.T.M arcs = leftPorts.z_12();
    while (arcs.z_6()) {
      z.T.y e = arcs.z_5();
      boolean source = e.g_4() == node;
      PortLabel label = LabelPlacer.findLabel(e, portInfo,
          source ? edgeLabels1 : edgeLabels2);
      boolean hasLabel = label != null;
      double anchorY = ay;
      if (hasLabel) {
        label.setOffset(LabelPlacer.portLabelOffset(owner, e, portInfo,
            source, true));
        label.setSide((byte) 3);
        double x = ax - label.getWidth() - sideOffset(label);
        double y = ay;
        label.setLocation(x, y);
        // A labelled arc's anchor lies at its label's margin, and the cursor moves on by the label
        // height.
        ay += label.getHeight();
        anchorY += label.getMargin();
        label.setSpacing(LabelPlacer.labelSpacing(owner));
      }
      // An unlabelled arc is centred on half its port extent, and the cursor moves on by the full
      // extent, added in two halves.
      double extent = LabelPlacer.portExtent(e, portInfo) * 0.5;
      if (!hasLabel) {
        anchorY += extent;
      }
      z.z.d p = new z.z.d(ax, anchorY);
      if (source) {
        nodeLayout.l(e, p);
      }
      else {
        nodeLayout.z(e, p);
      }
      // Each arc also advances the cursor by the fixed gap of 3 and by the spacing len.
      ay += 3;
      if (!hasLabel) {
        ay += extent;
      }
      edgeRouter.record(e, source, z.l.zT.z((byte) 8, true));
      if (label != null) {
        label.setAnchor(p);
      }
      ay += len;
      arcs.W();
    }
  }
  
  
  /**
   * Mirrors placeLeftPorts for the right side. The anchors are offset by the node width and each
   * label starts sideOffset to the right of the anchor.
   */
  private void placeRightPorts(z.T.j node,
                               z.T.i edgeLabels1, z.T.i edgeLabels2) {
    if (rightPorts.isEmpty()) {
      return;
    }
    double nodeHeight = nodeLayout.W(node);
    double totalHeight = LabelPlacer.nodeSideLength(owner, node, rightPorts, edgeLabels1,
        edgeLabels2, portInfo, false);
    if (rightPorts.size() == 1) {
      z.T.y e = rightPorts.g_8();
      boolean source = e.g_4() == node;
      PortLabel label = LabelPlacer.findLabel(e, portInfo,
          source ? edgeLabels1 : edgeLabels2);
      if ((label == null) ||
          ((label.getOverhang() <= nodeHeight * 0.5) && (label.getMargin() <= nodeHeight * 0.5))) {
        placeLabel(node, e, source ? edgeLabels1 : edgeLabels2, source, false);
        return;
      }
      if (totalHeight > nodeHeight) {
        return;
      }
    }
    if (totalHeight > nodeHeight) {
      
      z.T.f edgeList = new z.T.f();
      
      z.T.X x = z.W.e.z_11();
      z.T.X fx = z.W.e.z_11();
      z.T.M arcs = rightPorts.z_12();
      
      while (true)
      {
        if (!arcs.z_6()) break;
        z.T.y e = arcs.z_5();
        boolean source = e.g_4() == node;
        PortLabel l = LabelPlacer.findLabel(e, portInfo,
            source ? edgeLabels1 : edgeLabels2);
        if (l != null) {
          edgeList.add(l);
          x.z(l, l.getPriority() / l.getWidth());
          fx.z(l, l.getHeight() -
              LabelPlacer.portExtent(l.getEdge(), portInfo));
        }
        arcs.W();
      }
      double availableLen = nodeHeight;
      double gaps = (rightPorts.size() - 1) * 3.0;
      HashSet selection = selectFitting(edgeList, x, fx,
          availableLen - gaps - LabelPlacer.totalGap(rightPorts, portInfo));
      
      for (z.T.T itt = edgeList.z_8(); itt.z_6(); itt.W()) {
        PortLabel l = (PortLabel) itt.z_4();
        if (!selection.contains(l)) {
          l.unplace();
          l.clearSide();
        }
      }
      totalHeight = LabelPlacer.nodeSideLength(owner, node, rightPorts, edgeLabels1,
          edgeLabels2, portInfo, false);
      if (totalHeight > nodeHeight) {
        return;
      }
    }
    double gap = LabelPlacer.portGap(owner, portInfo, node, 1);
    double len =
        (nodeHeight - totalHeight) / (rightPorts.size() - 1 + 2 * gap);
    // The anchor x is offset by the node width from the value that placeLeftPorts uses.
    double ax = nodeLayout.l_5(node) + nodeLayout.T_3(node);
    double ay = nodeLayout.z_35(node) + len * gap;
    z.T.M arcs = rightPorts.z_12();
    while (arcs.z_6()) {
      z.T.y e = arcs.z_5();
      boolean source = e.g_4() == node;
      PortLabel label = LabelPlacer.findLabel(e, portInfo,
          source ? edgeLabels1 : edgeLabels2);
      boolean hasLabel = label != null;
      double anchorY = ay;
      if (hasLabel) {
        label.setOffset(LabelPlacer.portLabelOffset(owner, e, portInfo,
            source, false));
        label.setSide((byte) 1);
        
        double x = ax + sideOffset(label);
        double y = ay;
        label.setLocation(x, y);
        ay += label.getHeight();
        anchorY += label.getMargin();
        label.setSpacing(LabelPlacer.labelSpacing(owner));
      }
      double extent = LabelPlacer.portExtent(e, portInfo) * 0.5;
      if (!hasLabel) {
        anchorY += extent;
      }
      z.z.d p = new z.z.d(ax, anchorY);
      if (source) {
        nodeLayout.l(e, p);
      }
      else {
        nodeLayout.z(e, p);
      }
      ay += 3;
      if (!hasLabel) {
        ay += extent;
      }
      edgeRouter.record(e, source, z.l.zT.z((byte) 4, true));
      if (label != null) {
        label.setAnchor(p);
      }
      ay += len;
      arcs.W();
    }
  }
  
  
  /**
   * Spaces the top-side arcs across the node width using the same len and gap formula as the
   * vertical sides. A lone arc goes to the middle through placeOnSide instead.
   */
  private void placeTopPorts(z.T.j node, z.T.o edgeLabels) {
    if (topPorts.isEmpty()) {
      return;
    }
    if (topPorts.size() == 1) {
      placeOnSide(node, topPorts.g_8(), edgeLabels, false);
      return;
    }
    double totalWidth = LabelPlacer.
        totalWidth(owner, topPorts, edgeLabels, portInfo);
    double nodeWidth = nodeLayout.T_3(node);
    double gap = LabelPlacer.portGap(owner, portInfo, node, 0);
    double len =
        (nodeWidth - totalWidth) / (topPorts.size() - 1 + 2 * gap);
    double ay = nodeLayout.z_35(node);
    double ax = nodeLayout.l_5(node) + len * gap;
    z.T.M arcs = topPorts.z_12();
    while (arcs.z_6()) {
      z.T.y e = arcs.z_5();
      // Arcs not allowed on the top side are skipped without moving the cursor, yet they still
      // count in the spacing computed above.
      if (LabelPlacer.isSideAllowed(portInfo.get(e), false)) {
        PortLabel label = LabelPlacer.
            findLabel(e, portInfo, edgeLabels);
        double extent;
        if (label != null) {
          label.setOffset(LabelPlacer.
              labelOffset(owner, e, portInfo));
          label.setSide((byte) 0);
          double x;
          double y;
          label.setSpacing(LabelPlacer.labelSpacing(owner));
          // The first label is shifted back by its margin so that its anchor stays at the start
          // position. Every later label starts at the cursor, and its anchor moves forward by the
          // margin.
          if (e == topPorts.g_8()) {
            x = ax - label.getMargin();
            y = ay - label.getHeight() - sideOffset(label);
            label.setLocation(x, y);
          }
          else {
            x = ax;
            y = ay - label.getHeight() - sideOffset(label);
            label.setLocation(x, y);
            
            ax += label.getMargin();
          }
          // After the anchor, the cursor moves on by the label's overhang, then by len and 3.
          extent = label.getOverhang();
        }
        else {
          // An unlabelled arc is centred on its port extent, with half added before the anchor and
          // half after.
          extent =
              LabelPlacer.portExtent(e, portInfo) * 0.5;
          ax += extent;
        }
        z.z.d p = new z.z.d(ax, ay);
        nodeLayout.z(e, p);
        edgeRouter.record(e, false, z.l.zT.z((byte) 1, true));
        ax += extent;
        ax += len;
        ax += 3;
        if (label != null) {
          label.setAnchor(p);
        }
      }
      arcs.W();
    }
  }
  
  
  /**
   * Mirrors placeTopPorts for the bottom. The anchors lie on the bottom edge, go through
   * nodeLayout.l with code 2, and labels hang below by sideOffset.
   */
  private void placeBottomPorts(z.T.j node, z.T.o edgeLabels) {
    if (bottomPorts.isEmpty()) {
      return;
    }
    if (bottomPorts.size() == 1) {
      placeOnSide(node, bottomPorts.g_8(), edgeLabels, true);
      return;
    }
    double totalWidth = LabelPlacer.
        totalWidth(owner, bottomPorts, edgeLabels, portInfo);
    double nodeWidth = nodeLayout.T_3(node);
    double gap = LabelPlacer.portGap(owner, portInfo, node, 2);
    double len =
        (nodeWidth - totalWidth) / (bottomPorts.size() - 1 + 2 * gap);
    double ay = nodeLayout.z_35(node) + nodeLayout.W(node);
    double ax = nodeLayout.l_5(node) + len * gap;
    z.T.M arcs = bottomPorts.z_12();
    while (arcs.z_6()) {
      z.T.y e = arcs.z_5();
      if (LabelPlacer.isSideAllowed(portInfo.get(e), true)) {
        PortLabel label = LabelPlacer.
            findLabel(e, portInfo, edgeLabels);
        double extent;
        if (label != null) {
          label.setOffset(LabelPlacer.
              labelOffset(owner, e, portInfo));
          label.setSide((byte) 2);
          double x;
          double y;
          label.setSpacing(LabelPlacer.labelSpacing(owner));
          if (e == bottomPorts.g_8()) {
            x = ax - label.getMargin();
            y = ay + sideOffset(label);
            label.setLocation(x, y);
          }
          else {
            x = ax;
            y = ay + sideOffset(label);
            label.setLocation(x, y);
            
            ax += label.getMargin();
          }
          extent = label.getOverhang();
        }
        else {
          extent =
              LabelPlacer.portExtent(e, portInfo) * 0.5;
          ax += extent;
        }
        z.z.d p = new z.z.d(ax, ay);
        nodeLayout.l(e, p);
        edgeRouter.record(e, true, z.l.zT.z((byte) 2, true));
        ax += extent;
        ax += len;
        ax += 3;
        if (label != null) {
          label.setAnchor(p);
        }
      }
      arcs.W();
    }
  }
  
  
  /**
   * Checks whether this end of the arc should go on the left, the list that assignSides fills from
   * a true result.
   */
  private boolean hasBetterSide(z.T.y e, z.T.j node, boolean first) {
    z.T.y ref = z.l.Y.O.z(e, portInfo);
    NodeLayerInfo srcInfo = portInfo.getNodeInfo(ref.g_4());
    NodeLayerInfo tgtInfo = portInfo.getNodeInfo(ref.z_6());
    // Only an arc whose reference ends lie in the same layer can qualify. Any other arc yields
    // false.
    if (srcInfo.getLayer() == tgtInfo.getLayer()) {
      boolean taken = ref.g_4() == node;
      ArcPorts ports = portInfo.get(e);
      z.l.zT side = e.g_4() == node ? ports.getFirstSide() : ports.getSecondSide();
      // The test holds when this node's order is greater than that of the arc's other reference
      // end, whichever end the node is.
      if (((taken) &&
          (srcInfo.getOrder() > tgtInfo.getOrder())) ||
          ((!taken) &&
              (tgtInfo.getOrder() > srcInfo.getOrder()))) {
        // The strict first-pass rule needs either a side constraint with z_4() set, or adjacent
        // orders (difference 1) together with no constraint or one with l() set.
        if (first) {
          return ((side != null) && (side.z_4())) ||
              ((Math.abs(srcInfo.getOrder() - tgtInfo.getOrder()) == 1) &&
                  ((side == null) || (side.l())));
        }
        // The looser rule also accepts any arc with no side constraint.
        return (side == null) || (side.l()) || (side.z_4());
      }
    }
    return false;
  }
  
  /**
   * Mirror of hasBetterSide for the right list. It holds when this node's order is less than that
   * of the other reference end, and it uses T() where hasBetterSide uses z_4().
   */
  private boolean hasWorseSide(z.T.y e, z.T.j node, boolean first) {
    z.T.y ref = z.l.Y.O.z(e, portInfo);
    NodeLayerInfo srcInfo = portInfo.getNodeInfo(ref.g_4());
    NodeLayerInfo tgtInfo = portInfo.getNodeInfo(ref.z_6());
    if (srcInfo.getLayer() == tgtInfo.getLayer()) {
      boolean taken = ref.g_4() == node;
      ArcPorts ports = portInfo.get(e);
      z.l.zT side = e.g_4() == node ? ports.getFirstSide() : ports.getSecondSide();
      if (((taken) &&
          (srcInfo.getOrder() < tgtInfo.getOrder())) ||
          ((!taken) &&
              (tgtInfo.getOrder() < srcInfo.getOrder()))) {
        if (first) {
          return ((side != null) && (side.T())) ||
              ((Math.abs(srcInfo.getOrder() - tgtInfo.getOrder()) == 1) &&
                  ((side == null) || (side.l())));
        }
        return (side == null) || (side.l()) || (side.T());
      }
    }
    return false;
  }
  
}
