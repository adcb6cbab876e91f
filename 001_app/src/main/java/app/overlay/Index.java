/*
 * Computes snap candidates while a set of nodes, edge bends and ports is dragged in a graph view.
 * prepareRouting records the drag origin and the moved items. It then gathers guide lines from the
 * static visible nodes and edge segments, clips those guides at node borders, and precomputes
 * sorted alignment events and orthogonal segment pairs. adjustPoint then turns each drag position
 * into weighted candidates on both axes and hands them to resolvePoint. All per-drag state lives
 * in fields that stay valid from prepareRouting until reset, and an endpoint's isFixed and
 * isBlocked flags decide whether its x and its y follow the drag.
 */
package app.overlay;

import app.config.ArraySorter;
import app.config.Pair;
import app.config.SkipList;
import app.config.TreeNode;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.GraphFlags;
import app.graph.Node;
import app.layout.ClusterShape;
import app.layout.GroupNode;
import app.layout.NodeGeometryModel;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Origin, view, tolerance, extra guides, candidate resolution and the segment and connection tests
 * come from RouterBase or above; this class supplies the guides and candidates fed into them.
 */
public class Index extends RouterBase {
   /**
    * Moved nodes, copied from the prepareRouting argument; their incident arcs count as affected,
    * and their stored bounds drive the shape snapping in adjustPoint.
    */
   private Set nodes;
   /**
    * getLayer() keys of the moved handles; sweepHorizontal uses them to skip bends that travel
    * with the drag.
    */
   private Set anchorKeys;
   /**
    * Maps each moved node to its starting bounds; adjustPoint reads them as Rectangle2D.Double and
    * shifts them by the drag delta.
    */
   private Attributes nodeMap;
   /**
    * Guides tested against the translated bounds of moved nodes in adjustPoint; collectHandles
    * fills it as its first collection.
    */
   private List horizontalObstacles;
   /**
    * Guides tested against connectors and, when overlap is allowed, against single moved handles;
    * collectHandles fills it as its second collection.
    */
   private List verticalObstacles;
   /**
    * Bends that do not move and lie inside the view bounds; filled by sweepVertical, and only when
    * clearance is positive.
    */
   private List intersections;
   private static final double DEFAULT_STEP = 10.0;
   private static final double DEFAULT_MARGIN = 20.0;
   /**
    * Together with autoRoute, makes collectHandles add the row and column snapping; either flag is
    * enough.
    */
   private boolean expanded;
   private boolean autoRoute = true;
   /**
    * When positive, makes sweepVertical gather static bends and adjustPoint pull moved handles
    * toward any bend within this radius.
    */
   private double clearance;
   /**
    * Distance of extra tick-mark guides outside each node side; zero or less adds none.
    */
   private double margin;
   /**
    * Distance of primary tick marks from a side or segment; the default -1 disables both uses,
    * since addNodeSideHandles needs at least zero and addHandlesBetween needs more than zero.
    */
   private double offset = -1.0;
   /**
    * Distance of the parallel tick marks beside straight segments, added only when positive.
    */
   private double spacing;
   /**
    * Makes collectHandles derive guides from every straight edge segment in the view.
    */
   private boolean snapToGrid;
   /**
    * Makes collectHandles add side, margin and center guides for each connected visible node.
    */
   private boolean avoidObstacles = true;
   /**
    * Entries are keyed by a drag x position: the x at which a moving point lines up with its
    * static neighbour.
    */
   private SkipList horizontalEvents;
   /**
    * Same as horizontalEvents, keyed by drag y.
    */
   private SkipList verticalEvents;
   /**
    * Enables the axis-lock candidates at the end of adjustPoint.
    */
   private boolean enableBends;
   /**
    * Lets adjustPoint test each moved handle on its own against the vertical guides.
    */
   private boolean allowOverlap;
   /**
    * Static reference nodes filled by collectVisibleNodes; ends at nodes outside this set are
    * treated as moving in wrapEndpoint.
    */
   private Set visibleNodes;
   private boolean routeVertical = true;
   private boolean routeHorizontal = true;
   /**
    * Endpoint pairs whose segment should stay horizontal or vertical; recreated empty by every
    * createConnectors call.
    */
   private ArrayList connectors;
   /**
    * When false, createConnectors leaves connectors empty.
    */
   private boolean adjustEnds;
   /**
    * Set only at the end of prepareRouting and cleared by reset.
    */
   private boolean initialized;
   private static final boolean SNAP_ENABLED = true;
   /**
    * How far side guides and segment guides reach beyond their item, in model units.
    */
   private double gap = 40.0;
   /**
    * The moved handles, kept by reference rather than copied.
    */
   private Collection edges;
   /**
    * Ports whose entries replace the default endpoint in wrapEndpoint.
    */
   private Collection ports;
   /**
    * Makes collectHandles clip all collected guides at node borders.
    */
   private boolean addGuides = true;
   /**
    * Makes prepareRouting add the candidate built by computeReroute.
    */
   private boolean recordRejects;
   /**
    * Passed to MovingObjectsSnap as its distance.
    */
   private double rerouteDistance = 10.0;
   /**
    * The literal bytes 0 and 3 given to PortPoint and MovableHandle in this class equal MODE_NONE
    * and MODE_BOTH.
    */
   public static final byte MODE_NONE = 0;
   public static final byte MODE_START = 1;
   public static final byte MODE_END = 2;
   public static final byte MODE_BOTH = 3;
   private static final double SEARCH_RANGE = 60.0;

   public Index() {
      this((Coordinate)null);
   }

   public Index(Coordinate view) {
      super(view);
   }

   public boolean isInitialized() {
      return this.initialized;
   }

   public double getGap() {
      return this.gap;
   }

   public void setGap(double gap) {
      this.gap = gap;
   }

   public boolean isRouteHorizontal() {
      return this.routeHorizontal;
   }

   public void setRouteHorizontal(boolean routeHorizontal) {
      this.routeHorizontal = routeHorizontal;
   }

   public boolean isAdjustEnds() {
      return this.adjustEnds;
   }

   public void setAdjustEnds(boolean adjustEnds) {
      this.adjustEnds = adjustEnds;
   }

   public boolean isRouteVertical() {
      return this.routeVertical;
   }

   public void setRouteVertical(boolean vertical) {
      this.routeVertical = vertical;
   }

   public double getClearance() {
      return this.clearance;
   }

   public void setClearance(double clearance) {
      this.clearance = clearance;
   }

   public boolean isAllowOverlap() {
      return this.allowOverlap;
   }

   public void setAllowOverlap(boolean overlap) {
      this.allowOverlap = overlap;
   }

   public boolean isEnableBends() {
      return this.enableBends;
   }

   public void setEnableBends(boolean bends) {
      this.enableBends = bends;
   }

   public boolean isAvoidObstacles() {
      return this.avoidObstacles;
   }

   public void setAvoidObstacles(boolean avoid) {
      this.avoidObstacles = avoid;
   }

   public boolean isSnapToGrid() {
      return this.snapToGrid;
   }

   public void setSnapToGrid(boolean snap) {
      this.snapToGrid = snap;
   }

   public double getSpacing() {
      return this.spacing;
   }

   public void setSpacing(double spacing) {
      this.spacing = spacing;
   }

   public double getMargin() {
      return this.margin;
   }

   public void setMargin(double margin) {
      this.margin = margin;
   }

   public double getOffset() {
      return this.offset;
   }

   public void setOffset(double offset) {
      this.offset = offset;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }

   public boolean isAutoRoute() {
      return this.autoRoute;
   }

   public void setAutoRoute(boolean autoEnd) {
      this.autoRoute = autoEnd;
   }

   public boolean isRecordRejects() {
      return this.recordRejects;
   }

   public void setRecordRejects(boolean record) {
      this.recordRejects = record;
   }

   public double getRerouteDistance() {
      return this.rerouteDistance;
   }

   public void setRerouteDistance(double rerouteDistance) {
      this.rerouteDistance = rerouteDistance;
   }

   /**
    * Builds all per-drag state; until it has finished, adjustPoint returns its input unchanged.
    */
   public void prepareRouting(Distance pt, Collection nodes, Collection edges, Collection ports, Attributes nodeMap) {
      boolean debug = ConnectionEnd.debugFlag;
      super.clear();
      this.setOrigin(pt);
      // Nodes are copied into a set for fast lookups, whereas edges and ports are stored as given.
      this.nodes = new HashSet(nodes);
      this.anchorKeys = new HashSet(edges.size());
      this.edges = edges;
      this.ports = ports;
      Iterator it = edges.iterator();

      while(true) {
         if(it.hasNext()) {
            MovableHandle anchor = (MovableHandle)it.next();
            // Records each handle's layer so sweepHorizontal can tell moving bends from static
            // ones.
            this.anchorKeys.add(anchor.getLayer());
            if(debug) {
               break;
            }

            if(!debug) {
               continue;
            }
         }

         this.nodeMap = nodeMap;
         // Initial capacity is the view's table size minus the moved count, at least 32; with 100
         // entries and 10 moved nodes it is 90.
         this.visibleNodes = new HashSet(Math.max(32, this.getView().getTable().size() - nodes.size()));
         // collectVisibleNodes must run before collectHandles and the sweeps, which all read
         // visibleNodes.
         this.collectVisibleNodes(nodes, this.visibleNodes);
         this.horizontalObstacles = new ArrayList();
         this.verticalObstacles = new ArrayList();
         this.collectHandles(this.horizontalObstacles, this.verticalObstacles);
         // The event lists and intersections must exist before the sweeps below insert into them.
         this.horizontalEvents = new SkipList();
         this.verticalEvents = new SkipList();
         this.intersections = new ArrayList();
         // Both sweeps insert into the same two event lists, so their entries are merged by
         // position.
         this.sweepVertical();
         this.sweepHorizontal();
         // createConnectors needs anchorKeys, edges and ports, which were all set above.
         this.createConnectors();
         break;
      }

      if(this.recordRejects) {
         // The reroute candidate is added once per drag here, not on each adjustPoint call.
         DistanceSnap snap = this.computeReroute(pt, nodes, edges, ports, nodeMap);
         if(snap != null) {
            this.addSnapCandidate(snap);
         }
      }

      // Set last, so a failure in any earlier step leaves adjustPoint passing points through.
      this.initialized = true;
   }

   /**
    * Drops all per-drag state; afterwards adjustPoint returns its input, and removeConnector
    * tolerates the missing list while addConnector does not check for it.
    */
   public void reset() {
      super.reset();
      this.initialized = false;
      this.nodes = null;
      this.anchorKeys = null;
      this.nodeMap = null;
      this.edges = null;
      this.ports = null;
      this.intersections = null;
      this.horizontalObstacles = null;
      this.verticalObstacles = null;
      this.visibleNodes = null;
      this.connectors = null;
      this.verticalEvents = null;
      this.horizontalEvents = null;
   }

   /**
    * Returns null for an empty drag. Otherwise each moved node becomes a GridSnapper with its
    * position and size, or, only when no node moves, each handle becomes a 1 by 1 GridSnapper
    * carrying its fixed and blocked flags. All of them are combined in one MovingObjectsSnap at
    * the drag origin.
    */
   protected DistanceSnap computeReroute(Distance origin, Collection nodes, Collection edges, Collection ports, Attributes nodeMap) {
      boolean debug = ConnectionEnd.debugFlag;
      if(nodes.isEmpty() && edges.isEmpty()) {
         return null;
      }

      List helpers = new ArrayList();
      Iterator it = nodes.iterator();

      while(true) {
         if(it.hasNext()) {
            Node n = (Node)it.next();
            // The node's graph is cast to EditableValue to read its position and size.
            EditableValue model = (EditableValue)n.getGraph();
            Distance pos = model.distanceOf(n);
            helpers.add(new GridSnapper(pos, model.getNodeWidth(n), model.getNodeHeight(n)));
            if(debug) {
               break;
            }

            if(!debug) {
               continue;
            }
         }

         // Handles are used only when no node is moved; with nodes present they are ignored.
         if(nodes.isEmpty()) {
            Iterator handleIt = edges.iterator();

            do {
               if(!handleIt.hasNext()) {
                  break;
               }

               MovableHandle handle = (MovableHandle)handleIt.next();
               helpers.add(new GridSnapper(handle.point(), handle.isFixed(), handle.isBlocked(), 1.0D, 1.0D));
            } while(!debug);
         }
         break;
      }

      return new MovingObjectsSnap(1.0D, this.getView(), this.rerouteDistance, origin, helpers);
   }

   /**
    * Two jobs, each switched separately. With positive clearance it collects static visible bends
    * into intersections. With routeVertical it walks every affected arc and queues an event
    * wherever a moving point sits next to a static one, keyed by the drag position that would line
    * them up. Example: origin.x 100, static start.x 50, moving end.x 80 gives dx -30 and an event
    * at 70; dragging to x 70 moves the end by -30 onto x 50.
    */
   private void sweepVertical() {
      boolean debug = ConnectionEnd.debugFlag;
      boolean doEndpoints = this.routeVertical;
      boolean doClear = this.clearance > 0.0D;
      if(!doEndpoints && !doClear) {
         return;
      }

      // Stays null when routeVertical is off, which makes indexItems skip collecting arcs.
      Set endpoints = doEndpoints ? new HashSet(Math.min(32, this.anchorKeys.size())) : null;
      Map movableHandles = new HashMap(this.anchorKeys.size());
      HashMap portMap = new HashMap(this.ports.size());
      this.indexItems(movableHandles, portMap, endpoints);
      Coordinate view = this.getView();
      EditableValue table = view.getTable();
      Iterator arcs;
      chosen: {
         empty: {
            if(doClear) {
               // collect the visible bends that are not moved along
               Rectangle2D viewBounds = view.getViewBounds();
               // Every arc of the view is scanned, not just affected ones, since any static bend
               // can be approached.
               ArcIterator arcIt = table.arcIterator();

               arcLoop:
               while(true) {
                  boolean more = arcIt.hasNext();

                  bendLoop:
                  while(more) {
                     ConnectorBase conn = table.getConnector(arcIt.getArc());
                     if(debug) {
                        break empty;
                     }

                     BendCursor bends = conn.bendCursor();
                     while(bends.hasNext()) {
                        Bend bend = bends.bend();
                        more = movableHandles.containsKey(bend);
                        if(debug) {
                           continue bendLoop;
                        }

                        // Bends found in movableHandles travel with the drag, so only static ones
                        // inside the view bounds are kept.
                        if(!more && viewBounds.contains(bend.getX(), bend.getY())) {
                           this.intersections.add(bend);
                        }

                        bends.advance();
                        if(debug) {
                           break;
                        }
                     }

                     arcIt.advance();
                     if(debug) {
                        break;
                     }

                     continue arcLoop;
                  }
                  break;
               }
            }

            // Without routeVertical the sweep stops after the bend scan by iterating an empty
            // list.
            if(doEndpoints) {
               arcs = endpoints.iterator();
               break chosen;
            }
         }

         arcs = Collections.EMPTY_LIST.iterator();
      }

      Iterator it = arcs;

      nextArc:
      while(true) {
         int more = it.hasNext() ? 1 : 0;

         restart:
         while(more != 0) {
            // The chain runs from source end through every bend to target end, using the moved
            // handles and registered ports where present.
            Endpoint[] route = this.buildPointChain(table.getConnector((Arc)it.next()), movableHandles, portMap);
            more = 1;

            retry:
            while(true) {
               int i = more;
               int next;
               while(true) {
                  if(i < route.length) {
                     // Forward pass over pairs (i-1, i), ending with the target end as the moving
                     // point.
                     Endpoint start = route[i - 1];
                     Endpoint end = route[i];
                     double dx = start.point().x - end.point().x;
                     double dy = start.point().y - end.point().y;
                     next = end.isFixed() ? 1 : 0;
                     if(debug) {
                        break;
                     }

                     // An x event needs a static x at start and a moving x at end; the y test
                     // below is independent, so one pair can add both.
                     if(next == 0 && start.isFixed()) {
                        this.horizontalEvents.insert(new SortedAnchor(this.getOrigin().x + dx, start, end));
                     }

                     if(!end.isBlocked() && start.isBlocked()) {
                        this.verticalEvents.insert(new SortedAnchor(this.getOrigin().y + dy, start, end));
                     }

                     ++i;
                     if(!debug) {
                        continue;
                     }
                  }

                  // Backward pass starts at the last interior index and walks down to 1.
                  next = route.length - 2;
                  break;
               }

               int j = next;

               do {
                  if(j < 1) {
                     continue nextArc;
                  }

                  // Pairs each interior point with its successor, so a moving bend followed by a
                  // static point also gets events; route[j] is always a MovableHandle because
                  // buildPointChain puts one at every interior index.
                  Endpoint start = route[j + 1];
                  MovableHandle end = (MovableHandle)route[j];
                  double dx = start.point().x - end.point().x;
                  double dy = start.point().y - end.point().y;
                  more = end.isFixed() ? 1 : 0;
                  if(debug) {
                     continue retry;
                  }

                  if(debug) {
                     continue restart;
                  }

                  if(more == 0 && start.isFixed()) {
                     this.horizontalEvents.insert(new SortedAnchor(this.getOrigin().x + dx, start, end));
                  }

                  if(!end.isBlocked() && start.isBlocked()) {
                     this.verticalEvents.insert(new SortedAnchor(this.getOrigin().y + dy, start, end));
                  }

                  --j;
               } while(!debug);

               return;
            }
         }

         return;
      }
   }

   /**
    * Picks the endpoint used for a connector end. Ends at nodes outside visibleNodes get mode 3 at
    * the locator's center; ends at visible nodes take the port registered for that locator, or
    * mode 0 at the center when none is registered.
    */
   private Endpoint wrapEndpoint(AnchorLocator pt, Map portMap) {
      Endpoint item;
      if(pt == pt.getOwner().getSourceLocator()) {
         if(!this.visibleNodes.contains(pt.getOwner().getEdge().getSource())) {
            return new PortPoint(pt, pt.centerPoint(), (byte)3);
         } else {
            // The emptiness check only skips the lookup; the result is the same.
            if(!portMap.isEmpty()) {
               item = (Endpoint)portMap.get(pt);
               if(item != null) {
                  return item;
               }
            }

            return new PortPoint(pt, pt.centerPoint(), (byte)0);
         }
      } else if(!this.visibleNodes.contains(pt.getOwner().getEdge().getTarget())) {
         return new PortPoint(pt, pt.centerPoint(), (byte)3);
      } else {
         if(!portMap.isEmpty()) {
            item = (Endpoint)portMap.get(pt);
            if(item != null) {
               return item;
            }
         }

         return new PortPoint(pt, pt.centerPoint(), (byte)0);
      }
   }

   /**
    * Collects segment pairs that must stay orthogonal while the drag moves one of their ends. Only
    * arcs found by indexItems are examined, and the pairs go into connectors, where adjustPoint
    * tests them against guides.
    */
   private void createConnectors() {
      boolean debug = ConnectionEnd.debugFlag;
      // Created before the adjustEnds check so that connect and addConnector also work when this
      // method adds nothing.
      this.connectors = new ArrayList();
      if(!this.adjustEnds) {
         return;
      }

      HashMap movableHandles = new HashMap(this.anchorKeys.size());
      HashMap portMap = new HashMap(this.ports.size());
      Set endpoints = new HashSet(Math.min(32, this.anchorKeys.size()));
      this.indexItems(movableHandles, portMap, endpoints);
      EditableValue table = this.getView().getTable();
      Iterator it = endpoints.iterator();

      nextArc:
      while(true) {
         int more = it.hasNext() ? 1 : 0;

         restart:
         while(more != 0) {
            Endpoint[] route = this.buildPointChain(table.getConnector((Arc)it.next()), movableHandles, portMap);
            more = 1;

            retry:
            while(true) {
               int i = more;

               do {
                  if(i >= route.length) {
                     continue nextArc;
                  }

                  Endpoint start = route[i - 1];
                  Endpoint end = route[i];
                  double dx = start.point().x - end.point().x;
                  double dy = start.point().y - end.point().y;
                  // Only whether dx is zero matters below; its sign is unused.
                  more = dx > 0.0D ? 1 : (dx == 0.0D ? 0 : -1);
                  if(debug) {
                     continue retry;
                  }

                  if(debug) {
                     continue restart;
                  }

                  check: {
                     // A vertical segment, or a zero-length one whose ends differ in y behaviour,
                     // is kept only if neither end's x is fixed, and a kept vertical segment is
                     // never also tested as horizontal.
                     if(more == 0 && (dy != 0.0D || start.isBlocked() != end.isBlocked())) {
                        if(start.isFixed() || end.isFixed()) {
                           break check;
                        }

                        this.connectors.add(new EndpointPair(start, end));
                        if(!debug) {
                           break check;
                        }
                     }

                     // A horizontal segment, or a zero-length one whose ends differ in x
                     // behaviour, is kept only if neither end's y is blocked. Example: (40, 20) to
                     // (90, 20) with both ends free in y gives a pair.
                     if(dy == 0.0D && (dx != 0.0D || start.isFixed() != end.isFixed()) && !start.isBlocked() && !end.isBlocked()) {
                        this.connectors.add(new EndpointPair(start, end));
                     }
                  }

                  ++i;
               } while(!debug);

               return;
            }
         }

         return;
      }
   }

   /**
    * Registers every moved handle by layer and every port by locator. When endpoints is non-null
    * it also gathers the affected arcs: arcs carrying a moved bend, all in and out arcs of moved
    * nodes, and edges of ports that are not both fixed and blocked. Passing null skips only that
    * gathering.
    */
   private void indexItems(Map movableHandles, Map portEndpoints, Set endpoints) {
      boolean debug = ConnectionEnd.debugFlag;
      Iterator it = this.edges.iterator();
      Set target;

      while(true) {
         if(it.hasNext()) {
            MovableHandle anchor = (MovableHandle)it.next();
            movableHandles.put(anchor.getLayer(), anchor);
            target = endpoints;
            if(debug) {
               break;
            }

            if(target == null) {
               continue;
            }

            // The layer's element is the arc the handle lies on, so every arc with a moving bend
            // is recorded.
            endpoints.add(anchor.getLayer().getElement());
            if(!debug) {
               continue;
            }
         }

         target = endpoints;
         break;
      }

      // A moved node changes both ends of every arc at it, so its incoming and outgoing chains are
      // all added.
      if(target != null) {
         nodeLoop:
         for(Object item : this.nodes) {
            Node n = (Node)item;

            retry:
            while(true) {
               Arc arc = n.getFirstIn();

               while(true) {
                  if(arc != null) {
                     endpoints.add(arc);
                     arc = arc.getNextIn();
                     if(debug) {
                        break;
                     }

                     if(!debug) {
                        continue;
                     }
                  }

                  arc = n.getFirstOut();
                  break;
               }

               while(arc != null) {
                  endpoints.add(arc);
                  arc = arc.getNextOut();
                  if(debug) {
                     continue retry;
                  }

                  if(debug) {
                     break nodeLoop;
                  }
               }
               break;
            }
         }
      }

      for(Object item : this.ports) {
         PortPoint port = (PortPoint)item;
         // A port both fixed and blocked stays in place on both axes, so it does not by itself
         // make its edge affected.
         if((!port.isFixed() || !port.isBlocked()) && endpoints != null) {
            endpoints.add(port.getLocator().getOwner().getEdge());
         }

         // Every port is registered, whatever its flags, so wrapEndpoint finds it.
         portEndpoints.put(port.getLocator(), port);
         if(debug) {
            break;
         }
      }
   }

   /**
    * Builds source end, bends in cursor order, then target end. The array is sized from
    * getBendCount, so the cursor must yield exactly that many bends.
    */
   private Endpoint[] buildPointChain(ConnectorBase conn, Map movableHandles, Map portEndpoints) {
      boolean debug = ConnectionEnd.debugFlag;
      Endpoint[] route = new Endpoint[conn.getBendCount() + 2];
      route[0] = this.wrapEndpoint(conn.getSourceLocator(), portEndpoints);
      int i = 1;
      BendCursor bends = conn.bendCursor();

      while(bends.hasNext()) {
         MovableHandle b = (MovableHandle)movableHandles.get(bends.bend());
         if(debug) {
            return route;
         }

         if(b == null) {
            // Bends not being moved are wrapped fresh in mode 0 at their current coordinates;
            // moved bends reuse the caller's handle object.
            b = new MovableHandle(bends.bend(), new Distance(bends.bend().getX(), bends.bend().getY()), (byte)0);
         }

         route[i++] = b;
         bends.advance();
         if(debug) {
            break;
         }
      }

      route[route.length - 1] = this.wrapEndpoint(conn.getTargetLocator(), portEndpoints);
      return route;
   }

   public void addConnector(EndpointPair connector) {
      this.connectors.add(connector);
   }

   /**
    * Adds and returns a pair only for an orthogonal segment whose ends can both follow it,
    * otherwise null. Example: (10, 20) to (10, 60) is vertical and needs neither end fixed; (10,
    * 20) to (50, 20) is horizontal and needs neither blocked; (10, 20) to (40, 60) gives null.
    * Requires prepareRouting first, since connectors must exist.
    */
   public EndpointPair connect(Endpoint source, Endpoint target) {
      double deltaX = target.point().x - source.point().x;
      double deltaY = target.point().y - source.point().y;
      EndpointPair result = null;
      if(deltaX == 0.0D && (deltaY != 0.0D || source.isBlocked() != target.isBlocked())) {
         if(source.isFixed() || target.isFixed()) {
            return null;
         }

         result = new EndpointPair(source, target);
         this.connectors.add(result);
      } else if(deltaY == 0.0D && (deltaX != 0.0D || source.isFixed() != target.isFixed())) {
         if(source.isBlocked() || target.isBlocked()) {
            return null;
         }

         result = new EndpointPair(source, target);
         this.connectors.add(result);
      }

      return result;
   }

   public void removeConnector(EndpointPair connector) {
      if(connector != null && this.connectors != null) {
         this.connectors.remove(connector);
      }

   }

   /**
    * For every moved node, pairs the port at that node with the nearest static point on each
    * incident arc and queues x and y events at the drag position that lines them up. Example:
    * origin.y 200, static point y 150, port y 180 gives an event at 170, where the drag delta of
    * -30 brings the port to 150. Incoming arcs are handled first, then outgoing ones.
    */
   private void sweepHorizontal() {
      boolean debug = ConnectionEnd.debugFlag;
      if(!this.routeHorizontal) {
         return;
      }

      EditableValue table = this.getView().getTable();
      Iterator it = this.nodes.iterator();

      nextNode:
      while(true) {
         int more = it.hasNext() ? 1 : 0;

         restart:
         while(more != 0) {
            Node n = (Node)it.next();
            Arc arc = n.getFirstIn();

            while(true) {
               ConnectorBase conn = null;
               Endpoint anchor = null;
               int outgoing;
               if(arc != null) {
                  conn = table.getConnector(arc);
                  anchor = null;
                  // For an incoming arc, a bend-free arc pairs with the source port, otherwise
                  // with the first bend.
                  more = conn.getBendCount();
                  outgoing = 0;
               } else {
                  outgoing = 1;
               }

               inner:
               while(true) {
                  if(outgoing != 0) {
                     arc = n.getFirstOut();

                     do {
                        if(arc == null) {
                           continue nextNode;
                        }

                        conn = table.getConnector(arc);
                        anchor = null;
                        more = conn.getBendCount();
                        if(debug) {
                           outgoing = 0;
                           continue inner;
                        }

                        if(debug) {
                           continue restart;
                        }

                        // A bend-free outgoing arc pairs with the target port, but only if the
                        // target is a visible static node.
                        if(more == 0) {
                           if(this.visibleNodes.contains(arc.getTarget())) {
                              anchor = new PortPoint(conn.getTargetLocator(), table.endPoint(arc), (byte)0);
                           }
                        } else {
                           Bend bend = conn.lastBend();
                           // A last bend that is itself being moved gives no static partner, so no
                           // event is queued.
                           if(!this.anchorKeys.contains(bend)) {
                              anchor = new MovableHandle(bend, bend.toPoint2D(), (byte)0);
                           }
                        }

                        if(anchor != null) {
                           Distance sourcePt = table.startPoint(arc);
                           // The port at the moved node is built as a moving endpoint at the arc's
                           // start point.
                           PortPoint fixedEnd = new PortPoint(conn.getSourceLocator(), sourcePt, (byte)3);
                           this.horizontalEvents.insert(new SortedAnchor(this.getOrigin().x + (anchor.point().x - sourcePt.x), anchor, fixedEnd));
                           this.verticalEvents.insert(new SortedAnchor(this.getOrigin().y + (anchor.point().y - sourcePt.y), anchor, fixedEnd));
                        }

                        arc = arc.getNextOut();
                     } while(!debug);

                     return;
                  }

                  if(debug) {
                     continue restart;
                  }

                  // Same rule for the incoming arc, using the source side and the arc's end point
                  // as the moving port.
                  if(more == 0) {
                     if(this.visibleNodes.contains(arc.getSource())) {
                        anchor = new PortPoint(conn.getSourceLocator(), table.startPoint(arc), (byte)0);
                     }
                  } else {
                     Bend bend = conn.firstBend();
                     if(!this.anchorKeys.contains(bend)) {
                        anchor = new MovableHandle(bend, bend.toPoint2D(), (byte)0);
                     }
                  }

                  if(anchor != null) {
                     Distance targetPt = table.endPoint(arc);
                     PortPoint fixedEnd = new PortPoint(conn.getTargetLocator(), targetPt, (byte)3);
                     this.horizontalEvents.insert(new SortedAnchor(this.getOrigin().x + (anchor.point().x - targetPt.x), anchor, fixedEnd));
                     this.verticalEvents.insert(new SortedAnchor(this.getOrigin().y + (anchor.point().y - targetPt.y), anchor, fixedEnd));
                  }

                  arc = arc.getNextIn();
                  if(!debug) {
                     break;
                  }

                  outgoing = 1;
               }
            }
         }

         return;
      }
   }

   /**
    * Adds a node's guides in model coordinates. Orientation 1, 2, 4 and 8 are matched by
    * addShapeCandidates against the moving node's top, bottom, left and right side, and 16 against
    * its center. Example: node at (100, 50) size 40 by 30 with gap 40 puts its top guide at y 50,
    * spanning x 60 to 180.
    */
   protected void addNodeSideHandles(Node n, ConnectionEnd end, Collection secondaryHandles, Collection primaryHandles) {
      boolean debug = ConnectionEnd.debugFlag;
      // Group shapes also contribute guides for their inner rows and columns before the node's own
      // guides.
      if(end instanceof ClusterShape) {
         this.addGroupHandles(n, (ClusterShape)end, secondaryHandles, primaryHandles);
      }

      double cx = end.getAnchorX();
      double cy = end.getAnchorY();
      double x = end.getX();
      double w = end.getWidth();
      double y = end.getY();
      double h = end.getHeight();
      double x2 = x + w;
      double y2 = y + h;
      Object hTag = Pair.of(n, Boolean.TRUE);
      Object vTag = Pair.of(n, Boolean.FALSE);
      double gap = this.gap;
      // These four let a moving node touch this node: its bottom on this top, its top on this
      // bottom, its right on this left, its left on this right.
      secondaryHandles.add(new RangeGuide((byte)0, (byte)2, new Distance(cx, y), x - gap, x2 + gap, vTag, 0.9D));
      secondaryHandles.add(new RangeGuide((byte)0, (byte)1, new Distance(cx, y2), x - gap, x2 + gap, vTag, 0.9D));
      secondaryHandles.add(new RangeGuide((byte)1, (byte)8, new Distance(x, cy), y - gap, y2 + gap, hTag, 0.9D));
      secondaryHandles.add(new RangeGuide((byte)1, (byte)4, new Distance(x2, cy), y - gap, y2 + gap, hTag, 0.9D));
      double margin = this.margin;
      if(margin > 0.0D) {
         // Same touching guides pushed out by margin; with margin 20 and top y 50, a moving bottom
         // snaps to y 30.
         secondaryHandles.add(new TickMarkNode((byte)0, (byte)2, new Distance(cx, y - margin), x - gap, x2 + gap, vTag, 0.95D, margin));
         secondaryHandles.add(new TickMarkNode((byte)0, (byte)1, new Distance(cx, y2 + margin), x - gap, x2 + gap, vTag, 0.95D, margin));
         secondaryHandles.add(new TickMarkNode((byte)1, (byte)8, new Distance(x - margin, cy), y - gap, y2 + gap, hTag, 0.95D, margin));
         secondaryHandles.add(new TickMarkNode((byte)1, (byte)4, new Distance(x2 + margin, cy), y - gap, y2 + gap, hTag, 0.95D, margin));
      }

      double offset = this.offset;
      if(offset >= 0.0D) {
         // Offset guides go to the primary collection only; an offset of zero still adds them, on
         // the sides themselves.
         primaryHandles.add(new TickMarkNode((byte)0, (byte)2, new Distance(cx, y - offset), x - gap, x2 + gap, vTag, 0.95D, offset));
         primaryHandles.add(new TickMarkNode((byte)0, (byte)1, new Distance(cx, y2 + offset), x - gap, x2 + gap, vTag, 0.95D, offset));
         primaryHandles.add(new TickMarkNode((byte)1, (byte)8, new Distance(x - offset, cy), y - gap, y2 + gap, hTag, 0.95D, offset));
         primaryHandles.add(new TickMarkNode((byte)1, (byte)4, new Distance(x2 + offset, cy), y - gap, y2 + gap, hTag, 0.95D, offset));
      }

      // Center guides go to both collections, with the highest weight of all node guides.
      RangeGuide vCenter = new RangeGuide((byte)0, (byte)16, new Distance(cx, cy), vTag, 1.0D);
      RangeGuide hCenter = new RangeGuide((byte)1, (byte)16, new Distance(cx, cy), hTag, 1.0D);
      secondaryHandles.add(vCenter);
      secondaryHandles.add(hCenter);
      primaryHandles.add(vCenter);
      primaryHandles.add(hCenter);
      // Same-side alignments at weight 0.5: top with top, bottom with bottom, left with left,
      // right with right.
      secondaryHandles.add(new RangeGuide((byte)0, (byte)1, new Distance(cx, y), vTag, 0.5D));
      secondaryHandles.add(new RangeGuide((byte)0, (byte)2, new Distance(cx, y2), vTag, 0.5D));
      secondaryHandles.add(new RangeGuide((byte)1, (byte)4, new Distance(x, cy), hTag, 0.5D));
      secondaryHandles.add(new RangeGuide((byte)1, (byte)8, new Distance(x2, cy), hTag, 0.5D));
      if(GraphFlags.enabled) {
         ConnectionEnd.debugFlag = !debug;
      }

   }

   /**
    * Walks the group's hierarchy breadth-first, using an ArrayList as a queue. Each leaf item adds
    * a horizontal center guide across its own bounds and each leaf line a vertical one; inner
    * entries only enqueue their children.
    */
   protected void addGroupHandles(Node n, ClusterShape group, Collection secondaryHandles, Collection primaryHandles) {
      boolean debug = ConnectionEnd.debugFlag;
      Object hTag = Pair.of(n, Boolean.TRUE);
      Object vTag = Pair.of(n, Boolean.FALSE);
      ArrayList stack = new ArrayList();
      stack.addAll(group.getHierarchy().getItems());
      ArrayList pending;

      while(true) {
         if(!stack.isEmpty()) {
            pending = stack;
            if(debug) {
               break;
            }

            GroupNode row = (GroupNode)pending.remove(0);
            if(row.getItems().isEmpty()) {
               Rectangle2D bounds = row.getBounds();
               // Leaf rows add a kind 0 guide at the row's vertical center, spanning the row's
               // width.
               secondaryHandles.add(new RangeGuide((byte)0, (byte)16, new Distance(bounds.getX(), bounds.getCenterY()), bounds.getX(), bounds.getMaxX(), vTag, 0.9D));
               if(!debug) {
                  continue;
               }
            }

            stack.addAll(row.getItems());
            if(!debug) {
               continue;
            }
         }

         // A fresh list is used for the second walk over the hierarchy's lines.
         pending = new ArrayList();
         break;
      }

      ArrayList columns = pending;
      columns.addAll(group.getHierarchy().getLines());

      while(!columns.isEmpty()) {
         NodeGeometryModel column = (NodeGeometryModel)columns.remove(0);
         if(column.getLines().isEmpty()) {
            Rectangle2D bounds = column.getBounds();
            // Leaf columns add a kind 1 guide at the column's horizontal center, spanning its
            // height.
            secondaryHandles.add(new RangeGuide((byte)1, (byte)16, new Distance(bounds.getCenterX(), bounds.getY()), bounds.getY(), bounds.getMaxY(), hTag, 0.9D));
            if(!debug) {
               continue;
            }
         }

         columns.addAll(column.getLines());
         if(debug) {
            break;
         }
      }

   }

   /**
    * Fills the two guide collections from up to four sources in a fixed order. Clipping at node
    * borders comes last because it works on everything gathered before it.
    */
   protected void collectHandles(Collection horizontal, Collection vertical) {
      EditableValue graph = this.getView().getTable();
      if(this.snapToGrid) {
         this.addSegmentHandles(horizontal, vertical);
      }

      if(this.avoidObstacles) {
         this.addSelectedHandles(horizontal, vertical);
      }

      if(this.expanded || this.autoRoute) {
         // Row snapping and column snapping use the same visible rectangle and differ only in the
         // final flag.
         new SnapBetweenRows(this, graph, horizontal, vertical).snapRows(graph, this.visibleNodes, this.getView().getVisibleRect().getBounds2D(), true);
         new SnapBetweenColumns(this, graph, horizontal, vertical).snapRows(graph, this.visibleNodes, this.getView().getVisibleRect().getBounds2D(), false);
      }

      if(this.addGuides) {
         this.addGuideLines(horizontal, vertical);
      }

   }

   /**
    * Adds node guides for every visible node whose connection end passes isConnected;
    * addNodeHandles repeats that check.
    */
   private void addSelectedHandles(Collection horizontal, Collection vertical) {
      boolean debug = ConnectionEnd.debugFlag;
      EditableValue graph = this.getView().getTable();

      for(Object item : this.visibleNodes) {
         Node n = (Node)item;
         if(!this.isConnected(graph.getConnectionEnd(n))) {
            continue;
         }

         this.addNodeHandles(n, horizontal, vertical);
         if(debug) {
            break;
         }
      }
   }

   /**
    * Clips every collected guide at the borders of connected visible nodes on both axes. Nothing
    * happens when there are no guides or no visible nodes. Every element of both collections must
    * be a RangeGuide, since addGuideEvents casts them.
    */
   private void addGuideLines(Collection horizontal, Collection vertical) {
      boolean debug = ConnectionEnd.debugFlag;
      if(horizontal.isEmpty() && vertical.isEmpty() || this.visibleNodes.isEmpty()) {
         return;
      }

      EditableValue graph = this.getView().getTable();
      List vEvents = new ArrayList();
      List hEvents = new ArrayList();

      for(Object item : this.visibleNodes) {
         ConnectionEnd existing = graph.getConnectionEnd((Node)item);
         if(!this.isConnected(existing)) {
            continue;
         }

         // Left and top borders carry the inclusive flag, right and bottom borders do not;
         // resolveEvents clips differently for each.
         vEvents.add(new RangeKey(existing.getX(), existing.getY(), existing.getY() + existing.getHeight(), true));
         vEvents.add(new RangeKey(existing.getX() + existing.getWidth(), existing.getY(), existing.getY() + existing.getHeight(), false));
         hEvents.add(new RangeKey(existing.getY(), existing.getX(), existing.getX() + existing.getWidth(), true));
         hEvents.add(new RangeKey(existing.getY() + existing.getHeight(), existing.getX(), existing.getX() + existing.getWidth(), false));
         if(debug) {
            break;
         }
      }

      // A set removes guides present in both collections, such as the shared center guides, so
      // each is clipped once.
      HashSet guides = new HashSet();
      guides.addAll(horizontal);
      guides.addAll(vertical);
      this.addGuideEvents(vEvents, hEvents, guides);
      // Vertical borders clip horizontal guides and horizontal borders clip vertical ones, each
      // axis in its own sweep.
      this.resolveEvents(vEvents);
      this.resolveEvents(hEvents);
   }

   // sweeps over the sorted events and clips the guide ranges at the node borders
   private void resolveEvents(List events) {
      boolean debug = ConnectionEnd.debugFlag;
      // A null comparator leaves the order to the events themselves.
      ArraySorter.sort(events, null);
      // Holds the guides whose range is open at the current point of the sweep, ordered by
      // KeyComparator so floor and ceiling lookups bound a border's span.
      SkipList active = new SkipList(new KeyComparator(this));
      Iterator it = events.iterator();

      nextEvent:
      while(true) {
         boolean more = it.hasNext();

         restart:
         while(more) {
            SortedDouble ev = (SortedDouble)it.next();
            more = ev instanceof RangeKey;

            range:
            while(more) {
               RangeKey bound = (RangeKey)ev;
               // Probe entries carry only the border's from and to, to look up the guides the
               // border spans.
               WeightedEntry low = new WeightedEntry(null, 0.0D, bound.from, 0.0D, null);
               WeightedEntry high = new WeightedEntry(null, 0.0D, bound.to, 0.0D, null);
               if(active.size() == 0) {
                  continue nextEvent;
               }

               // The walk covers the entries strictly between the floor of the start and the
               // ceiling of the end. With no floor it begins at the first active entry.
               // The list's nextData steps toward greater keys (a TreeNode's getNext steps down).
               TreeNode stop = active.ceilingNode(high);
               TreeNode node = active.floorNode(low);
               if(node == null) {
                  node = active.first();
                  if(debug) {
                     node = active.nextData(node);
                  }
               } else {
                  node = active.nextData(node);
               }

               while(node != stop) {
                  WeightedEntry entry = (WeightedEntry)node.getValue();
                  node = active.nextData(node);
                  more = bound.inclusive;
                  if(debug) {
                     continue range;
                  }

                  if(debug) {
                     continue restart;
                  }

                  // An inclusive border beyond a guide's value ends that guide at the border and
                  // drops it from the active list.
                  if(more) {
                     if(!(bound.value > entry.value)) {
                        continue;
                     }

                     entry.guide.setEnd(bound.value);
                     active.removeNode(entry.node);
                     // Clearing the node tells the guide's own end entry that the guide was
                     // already removed.
                     entry.node = null;
                     if(!debug) {
                        continue;
                     }
                  }

                  // A non-inclusive border before the guide's value moves the guide's start up to
                  // the border; the guide stays active.
                  if(bound.value < entry.value) {
                     entry.guide.setStart(bound.value);
                     if(debug) {
                        break range;
                     }
                  }
               }

               continue nextEvent;
            }

            WeightedEntry guideEntry = (WeightedEntry)ev;
            // A start entry has no previous entry; it joins the active list and remembers its node
            // for later removal.
            if(guideEntry.previous == null) {
               guideEntry.node = active.insert(guideEntry);
               if(!debug) {
                  continue nextEvent;
               }
            }

            // An end entry removes its start entry's guide, unless a border already did.
            if(guideEntry.previous.node != null) {
               active.removeNode(guideEntry.previous.node);
               guideEntry.previous.node = null;
               if(debug) {
                  return;
               }
            }

            continue nextEvent;
         }

         return;
      }
   }

   /**
    * Turns each guide into a start entry and an end entry that links back to it. Kind 0 guides go
    * with the vertical borders and kind 1 guides with the horizontal ones; the anchor coordinates
    * are swapped between the two kinds.
    */
   private void addGuideEvents(List vEvents, List hEvents, Collection guides) {
      boolean debug = ConnectionEnd.debugFlag;

      for(Object item : guides) {
         RangeGuide guide = (RangeGuide)item;
         Distance anchor = guide.getAnchor();
         if(guide.getKind() == 0) {
            WeightedEntry e = new WeightedEntry(guide, guide.getStart(), anchor.y, anchor.x, null);
            vEvents.add(e);
            vEvents.add(new WeightedEntry(guide, guide.getEnd(), anchor.y, anchor.x, e));
            if(!debug) {
               continue;
            }
         }

         WeightedEntry e = new WeightedEntry(guide, guide.getStart(), anchor.x, anchor.y, null);
         hEvents.add(e);
         hEvents.add(new WeightedEntry(guide, guide.getEnd(), anchor.x, anchor.y, e));
         if(debug) {
            break;
         }
      }
   }

   /**
    * Derives segment guides from every arc in the view, not only the affected ones; endpoints are
    * resolved through indexItems without gathering arcs.
    */
   private void addSegmentHandles(Collection horizontal, Collection vertical) {
      boolean debug = ConnectionEnd.debugFlag;
      EditableValue graph = this.getView().getTable();
      HashMap movableHandles = new HashMap(this.anchorKeys.size());
      HashMap portMap = new HashMap(this.ports.size());
      this.indexItems(movableHandles, portMap, null);
      ArcIterator arcs = graph.arcIterator();

      nextArc:
      while(arcs.hasNext()) {
         ConnectorBase conn = graph.getConnector(arcs.getArc());

         while(true) {
            Endpoint[] route = this.buildPointChain(conn, movableHandles, portMap);
            int i = 1;

            while(true) {
               if(i < route.length) {
                  Endpoint start = route[i - 1];
                  Endpoint end = route[i];
                  if(debug) {
                     break;
                  }

                  // A segment qualifies for vertical guides only if both ends keep their x, and
                  // for horizontal guides only if both keep their y.
                  this.addHandlesBetween(horizontal, vertical, conn, start.point(), end.point(), start.isFixed() && end.isFixed(), start.isBlocked() && end.isBlocked());
                  ++i;
                  if(!debug) {
                     continue;
                  }
               }

               arcs.advance();
               if(debug) {
                  return;
               }

               continue nextArc;
            }
         }
      }
   }

   /**
    * Adds guides for one straight segment that stays put. Example: (40, 10) to (40, 70) with gap
    * 40 and offset 15 puts guides at the midpoint (40, 40), plus tick marks spanning y -30 to 110
    * at x 55, matched against a moving left side, and at x 25, matched against a moving right
    * side.
    */
   private void addHandlesBetween(Collection horizontal, Collection vertical, ConnectorBase conn, Distance start, Distance end, boolean bothFixed, boolean bothBlocked) {
      double offset = this.offset;
      double spacing = this.spacing;
      if(start.x == end.x && bothFixed) {
         // Segments rejected by isCandidateSegment add nothing.
         if(!this.isCandidateSegment(conn, start, end)) {
            return;
         }

         Object anchor = Pair.of(conn.getEdge(), Boolean.TRUE);
         Distance eligible = new Distance(start.x, (end.y + start.y) * 0.5D);
         double min = Math.min(start.y, end.y) - this.gap;
         double max = Math.max(start.y, end.y) + this.gap;
         // Two weight 0.2 guides on the segment itself, one matched against each vertical side of
         // a moving node.
         vertical.add(new RangeGuide((byte)1, (byte)4, eligible, anchor, 0.2D));
         vertical.add(new RangeGuide((byte)1, (byte)8, eligible, anchor, 0.2D));
         if(offset > 0.0D) {
            horizontal.add(new TickMarkNode((byte)1, (byte)4, new Distance(eligible.x + offset, eligible.y), min, max, anchor, 0.4D, offset));
            horizontal.add(new TickMarkNode((byte)1, (byte)8, new Distance(eligible.x - offset, eligible.y), min, max, anchor, 0.4D, offset));
         }

         // After a vertical segment, the horizontal test below is not reached.
         if(!(spacing > 0.0D)) {
            return;
         }

         vertical.add(new TickMarkNode((byte)1, (byte)4, new Distance(eligible.x + spacing, eligible.y), min, max, anchor, 0.4D, spacing));
         vertical.add(new TickMarkNode((byte)1, (byte)8, new Distance(eligible.x - spacing, eligible.y), min, max, anchor, 0.4D, spacing));
         if(!ConnectionEnd.debugFlag) {
            return;
         }
      }

      // Horizontal segment: the same guides rotated, at the midpoint's y and spanning the
      // segment's x range plus gap.
      if(start.y == end.y && bothBlocked && this.isCandidateSegment(conn, start, end)) {
         Object val = Pair.of(conn.getEdge(), Boolean.FALSE);
         Distance aux = new Distance((start.x + end.x) * 0.5D, end.y);
         double min = Math.min(start.x, end.x) - this.gap;
         double max = Math.max(start.x, end.x) + this.gap;
         vertical.add(new RangeGuide((byte)0, (byte)1, aux, val, 0.2D));
         vertical.add(new RangeGuide((byte)0, (byte)2, aux, val, 0.2D));
         if(offset > 0.0D) {
            horizontal.add(new TickMarkNode((byte)0, (byte)1, new Distance(aux.x, aux.y + offset), min, max, val, 0.4D, offset));
            horizontal.add(new TickMarkNode((byte)0, (byte)2, new Distance(aux.x, aux.y - offset), min, max, val, 0.4D, offset));
         }

         if(spacing > 0.0D) {
            vertical.add(new TickMarkNode((byte)0, (byte)1, new Distance(aux.x, aux.y + spacing), min, max, val, 0.4D, spacing));
            vertical.add(new TickMarkNode((byte)0, (byte)2, new Distance(aux.x, aux.y - spacing), min, max, val, 0.4D, spacing));
         }
      }

   }

   /**
    * Gathers all candidates for one drag position and resolves them. The sources are: alignment
    * events on each axis, connectors against guides, moved node bounds against guides, moved
    * handles against nearby static bends and guides, and axis locks. Without prepareRouting the
    * point is returned as is.
    */
   public Distance adjustPoint(Distance pt) {
      boolean debug = ConnectionEnd.debugFlag;
      if(!this.initialized) {
         return pt;
      }

      List outputList = new ArrayList();
      // Tolerance is divided by the view scale, so tolerance 8 at scale 2 becomes 4 model units.
      double threshold = this.getTolerance() / this.getView().getScale();
      this.addNearestEvents(threshold, this.horizontalEvents, pt.x, outputList, true);
      this.addNearestEvents(threshold, this.verticalEvents, pt.y, outputList, false);
      // The drag displacement; every moved item is shifted by this delta, except on the axes where
      // it is fixed or blocked.
      double deltaX = pt.x - this.getOrigin().x;
      double deltaY = pt.y - this.getOrigin().y;

      connectorLoop:
      for(Object item : this.connectors) {
         EndpointPair connector = (EndpointPair)item;

         retry:
         while(true) {
            // Each connector is tested against every vertical obstacle, then against every extra
            // guide.
            for(Object guide : this.verticalObstacles) {
               this.addConnectorCandidate(connector, deltaX, deltaY, threshold, outputList, (RangeGuide)guide);
               if(debug) {
                  continue connectorLoop;
               }

               if(debug) {
                  break;
               }
            }

            if(this.getExtraGuides().isEmpty()) {
               continue connectorLoop;
            }

            for(Object guide : this.getExtraGuides()) {
               this.addConnectorCandidate(connector, deltaX, deltaY, threshold, outputList, (RangeGuide)guide);
               if(debug) {
                  continue retry;
               }
            }

            continue connectorLoop;
         }
      }

      Iterator nodeIt = this.nodes.iterator();

      nodeLoop:
      while(true) {
         if(nodeIt.hasNext()) {
            Node n = (Node)nodeIt.next();
            Rectangle2D.Double bounds;
            try {
               if(debug) {
                  break;
               }

               // Nodes without bounds in nodeMap, or whose lookup or cast fails, are skipped.
               bounds = (Rectangle2D.Double)this.nodeMap.get(n);
               if(bounds == null && !debug) {
                  continue;
               }
            } catch(Exception e) {
               continue;
            }

            // Starting bounds moved by the delta: (100, 50) size 40 by 30 with delta (15, -5)
            // gives left 115, right 155, top 45, bottom 75.
            double left = bounds.getX() + deltaX;
            double right = left + bounds.getWidth();
            double top = bounds.getY() + deltaY;
            double bottom = top + bounds.getHeight();
            ConnectionEnd end = this.getView().getTable().getConnectionEnd(n);
            // Passed to resizable guides so they can build a painter for this node.
            NodeRectangle rect = new NodeRectangle(end);
            int i = 0;

            while(i < this.horizontalObstacles.size()) {
               this.addShapeCandidates((RangeGuide)this.horizontalObstacles.get(i), rect, pt, left, top, right, bottom, threshold, outputList);
               ++i;
               if(debug) {
                  continue nodeLoop;
               }

               if(debug) {
                  break;
               }
            }

            extra: {
               if(!this.getExtraGuides().isEmpty()) {
                  for(Object guide : this.getExtraGuides()) {
                     this.addShapeCandidates((RangeGuide)guide, rect, pt, left, top, right, bottom, threshold, outputList);
                     if(!debug) {
                        continue;
                     }

                     break extra;
                  }
               }

               continue;
            }
         }

         break;
      }

      double clearance = this.clearance;
      int overlap = this.allowOverlap ? 1 : 0;
      boolean bends;
      done: {
         skip: {
            // Handle tests run only with positive clearance or with overlap allowed.
            if(!(clearance > 0.0D) && overlap == 0) {
               break skip;
            }

            edgeLoop:
            for(Object item : this.edges) {
               Endpoint handle = (Endpoint)item;
               Distance pitch = handle.point();
               boolean fixed = handle.isFixed();
               bends = fixed;
               if(debug) {
                  break done;
               }

               // x stays put when the handle is fixed and y when it is blocked; otherwise each
               // takes the drag delta.
               double newX = fixed ? pitch.x : pitch.x + deltaX;
               boolean blocked = handle.isBlocked();
               double newY = blocked ? pitch.y : pitch.y + deltaY;
               List crossings = clearance > 0.0D ? this.intersections : null;
               int comparison;
               checked: {
                  if(crossings != null && !crossings.isEmpty()) {
                     // Comparing squared distances avoids a square root: clearance 10 gives a
                     // limit of 100.
                     double maxDelta = clearance * clearance;

                     for(Object crossing : crossings) {
                        Bend rel = (Bend)crossing;
                        double relx = rel.getX();
                        double rely = rel.getY();
                        double dx = relx - newX;
                        double dy = rely - newY;
                        double d2 = dx * dx + dy * dy;
                        comparison = d2 < maxDelta ? -1 : (d2 == maxDelta ? 0 : 1);
                        if(debug) {
                           break checked;
                        }

                        if(comparison >= 0) {
                           continue;
                        }

                        // Each axis within 5 units of the bend adds its own candidate, with weight
                        // 0.1 divided by the squared distance. Example: handle at (60, 95), bend
                        // at (63, 97) gives d² 13, and candidates pt.x + 3 and pt.y + 2, each
                        // weighted 0.1 / 13.
                        if(Math.abs(dx) < 5.0D) {
                           outputList.add(DistanceSnap.create(0.1D / d2, new CrossMarker(relx, rely), true, pt.x + dx));
                        }

                        if(Math.abs(dy) < 5.0D) {
                           outputList.add(DistanceSnap.create(0.1D / d2, new CrossMarker(relx, rely), false, pt.y + dy));
                           if(debug) {
                              break;
                           }
                        }
                     }
                  }

                  // Whatever the bend pass found, the guide tests below run only when allowOverlap
                  // is set.
                  comparison = overlap;
               }

               if(comparison == 0) {
                  continue;
               }

               Iterator guideIt = this.verticalObstacles.iterator();

               while(true) {
                  if(guideIt.hasNext()) {
                     this.addPlainCandidate((RangeGuide)guideIt.next(), pt, fixed, blocked, newX, newY, outputList);
                     if(debug) {
                        break;
                     }

                     if(!debug) {
                        continue;
                     }
                  }

                  if(!this.getExtraGuides().isEmpty()) {
                     for(Object guide : this.getExtraGuides()) {
                        this.addPlainCandidate((RangeGuide)guide, pt, fixed, blocked, newX, newY, outputList);
                        if(!debug) {
                           continue;
                        }

                        break edgeLoop;
                     }
                  }

                  break;
               }
            }
         }

         // Axis locks depend only on enableBends, whichever branch above ran.
         bends = this.enableBends;
      }

      if(bends) {
         boolean checkY = true;
         // Only the axis with the smaller displacement is tested against the threshold. With
         // threshold 4: delta (2, 30) adds a HorizontalGuide, (30, 2) adds a FixedAxisSnap, and
         // (10, 30) adds nothing.
         if(Math.abs(deltaX) < Math.abs(deltaY)) {
            checkY = false;
            if(Math.abs(deltaX) < threshold) {
               outputList.add(new HorizontalGuide(this, 10.0D, new GuideLine(this, pt)));
               checkY = debug;
            }
         }

         if(checkY && Math.abs(deltaY) < threshold) {
            outputList.add(new FixedAxisSnap(this, 10.0D, new GuideLinePainter(this, pt)));
         }
      }

      // resolvePoint chooses among all collected candidates; an empty list is handed over as well.
      return this.resolvePoint(outputList, pt);
   }

   /**
    * Snaps one handle's new position onto a guide. A kind 0 guide needs a free y and x inside its
    * range; other kinds need a free x and y inside the range. The window is a fixed 5 units, not
    * the scaled threshold. Example: kind 0 guide at y 100 over x 0 to 200, handle at (60, 97):
    * delta 3, candidate pt.y + 3 at weight 0.1.
    */
   private void addPlainCandidate(RangeGuide guide, Distance pt, boolean fixedX, boolean fixedY, double x, double y, List outputList) {
      if(guide.getKind() == 0) {
         if(fixedY || !(guide.getStart() <= x) || !(guide.getEnd() >= x)) {
            return;
         }

         double delta = guide.getAnchor().y - y;
         if(!(Math.abs(delta) < 5.0D)) {
            return;
         }

         outputList.add(DistanceSnap.create(0.1D, guide, false, pt.y + delta));
         if(!ConnectionEnd.debugFlag) {
            return;
         }
      }

      if(!fixedX && guide.getStart() <= y && guide.getEnd() >= y) {
         double delta = guide.getAnchor().x - x;
         if(Math.abs(delta) < 5.0D) {
            outputList.add(DistanceSnap.create(0.1D, guide, true, pt.x + delta));
         }
      }

   }

   /**
    * Matches one side or the center of a translated node rectangle against a guide by its
    * orientation. The guide's range must overlap that side's extent, with strict comparisons at
    * both ends. The weight is (threshold - distance) times the guide's zoom. Example: threshold 4,
    * top guide at y 100, rect top 98 gives weight 2 × zoom and target pt.y + 2.
    */
   private void addShapeCandidates(RangeGuide guide, Rectangle2D bounds, Distance pt, double left, double top, double right, double bottom, double threshold, List outputList) {
      boolean debug = ConnectionEnd.debugFlag;
      leftEdge: {
         bottomEdge: {
            rightEdge: {
               switch(guide.getOrientation()) {
                  case 1:
                     break;
                  case 2:
                     break bottomEdge;
                  case 4:
                     break leftEdge;
                  case 8:
                     break rightEdge;
                  case 16:
                     // A kind 1 center guide compares the rectangle's horizontal center and snaps
                     // x; other center guides compare the vertical center and snap y.
                     if(guide.getKind() == 1) {
                        if(!(top < guide.getEnd()) || !(bottom > guide.getStart())) {
                           return;
                        }

                        double delta = guide.getAnchor().x - (left + right) * 0.5D;
                        double distance = Math.abs(delta);
                        if(!(distance < threshold)) {
                           return;
                        }

                        double proximity = threshold - distance;
                        Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
                        outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, true, pt.x + delta, guide.getValue()));
                        if(!debug) {
                           return;
                        }
                     }

                     if(left < guide.getEnd() && right > guide.getStart()) {
                        double delta = guide.getAnchor().y - (top + bottom) * 0.5D;
                        double distance = Math.abs(delta);
                        if(distance < threshold) {
                           double proximity = threshold - distance;
                           Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
                           outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, false, pt.y + delta, guide.getValue()));
                           if(debug) {
                              break;
                           }

                           return;
                        }
                     }

                     return;
                  default:
                     return;
               }

               // top side
               if(!(left < guide.getEnd()) || !(right > guide.getStart())) {
                  // Top needs horizontal overlap between rectangle and guide range.
                  return;
               }

               double delta = guide.getAnchor().y - top;
               double distance = Math.abs(delta);
               if(!(distance < threshold)) {
                  return;
               }

               double proximity = threshold - distance;
               Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
               outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, false, pt.y + delta, guide.getValue()));
               if(!debug) {
                  return;
               }
            }

            // right side
            if(!(top < guide.getEnd()) || !(bottom > guide.getStart())) {
               // Right side needs vertical overlap and snaps x.
               return;
            }

            double delta = guide.getAnchor().x - right;
            double distance = Math.abs(delta);
            if(!(distance < threshold)) {
               return;
            }

            double proximity = threshold - distance;
            Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
            outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, true, pt.x + delta, guide.getValue()));
            if(!debug) {
               return;
            }
         }

         // bottom side
         if(!(left < guide.getEnd()) || !(right > guide.getStart())) {
            // Bottom needs horizontal overlap and snaps y.
            return;
         }

         double delta = guide.getAnchor().y - bottom;
         double distance = Math.abs(delta);
         if(!(distance < threshold)) {
            return;
         }

         double proximity = threshold - distance;
         Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
         outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, false, pt.y + delta, guide.getValue()));
         if(!debug) {
            return;
         }
      }

      // left side
      if(top < guide.getEnd() && bottom > guide.getStart()) {
         // Left side needs vertical overlap and snaps x.
         double delta = guide.getAnchor().x - left;
         double distance = Math.abs(delta);
         if(distance < threshold) {
            double proximity = threshold - distance;
            Paintable line = guide instanceof ResizableElement ? ((ResizableElement)guide).createPainter(bounds) : guide;
            outputList.add(DistanceSnap.create(proximity * guide.getZoom(), line, true, pt.x + delta, guide.getValue()));
         }
      }

   }

   /**
    * The DEFAULT instance is compared by identity and means no candidate; anything else is added.
    */
   private void addConnectorCandidate(EndpointPair connector, double deltaX, double deltaY, double threshold, List outputList, RangeGuide range) {
      DistanceSnap option = connector.resolveCollision(range, this.getOrigin(), deltaX, deltaY, threshold);
      if(option != DistanceSnap.DEFAULT) {
         outputList.add(option);
      }

   }

   // adds every event at the position closest to the target, if it lies within the threshold
   private void addNearestEvents(double threshold, SkipList events, double target, List outputList, boolean horizontal) {
      boolean debug = ConnectionEnd.debugFlag;
      if(events.size() == 0) {
         return;
      }

      // low is the floor entry for the target and high the one after it, or the first entry when
      // there is no floor; a missing side counts as infinitely far.
      TreeNode low = events.floorNode(new SortedAnchor(target, null, null));
      TreeNode high = low != null ? events.nextData(low) : events.first();
      double lowPos = low != null ? ((SortedAnchor)low.getValue()).position : Double.POSITIVE_INFINITY;
      double highPos = high != null ? ((SortedAnchor)high.getValue()).position : Double.POSITIVE_INFINITY;
      double dLow = lowPos - target;
      double dHigh = highPos - target;
      SortedAnchor nearest;
      choose: {
         // low wins unless high is strictly closer; high alone wins only if it is inside the
         // threshold. Example: events at 95, 100 and 130, target 103, threshold 5 pick 100
         // (distance 3) over 130 (distance 27).
         if(Math.abs(dLow) < threshold) {
            if(Math.abs(dHigh) < Math.abs(dLow)) {
               nearest = (SortedAnchor)high.getValue();
               if(!debug) {
                  break choose;
               }
            }

            nearest = (SortedAnchor)low.getValue();
            if(!debug) {
               break choose;
            }
         }

         if(Math.abs(dHigh) < threshold) {
            nearest = (SortedAnchor)high.getValue();
            if(debug) {
               nearest = null;
            }
         } else {
            nearest = null;
         }
      }

      // Every event at exactly the chosen position yields a handle: the walk goes forward from
      // high while positions match, then backward from low.
      if(nearest != null) {
         while(true) {
            int comparison = 0;
            int phase;
            if(high != null) {
               double pos = ((SortedAnchor)high.getValue()).position;
               comparison = pos > nearest.position ? 1 : (pos == nearest.position ? 0 : -1);
               if(!debug) {
                  if(comparison == 0) {
                     outputList.add(((SortedAnchor)high.getValue()).createHandle(horizontal));
                     high = events.nextData(high);
                     if(!debug) {
                        continue;
                     }

                     phase = 0;
                  } else {
                     phase = 0;
                  }
               } else {
                  phase = 1;
               }
            } else {
               phase = 0;
            }

            while(true) {
               if(phase == 0) {
                  if(low != null) {
                     double pos = ((SortedAnchor)low.getValue()).position;
                     comparison = pos > nearest.position ? 1 : (pos == nearest.position ? 0 : -1);
                     phase = 1;
                     continue;
                  }

                  return;
               }

               if(comparison != 0) {
                  return;
               }

               outputList.add(((SortedAnchor)low.getValue()).createHandle(horizontal));
               low = events.previousData(low);
               if(debug) {
                  return;
               }

               phase = 0;
            }
         }
      }
   }

   /**
    * Only connection ends passing isConnected contribute guides.
    */
   protected void addNodeHandles(Node node, Collection secondaryHandles, Collection primaryHandles) {
      ConnectionEnd end = this.getView().getTable().getConnectionEnd(node);
      if(this.isConnected(end)) {
         this.addNodeSideHandles(node, end, secondaryHandles, primaryHandles);
      }

   }

   /**
    * Static accessors give package code read access to gap, autoRoute and expanded.
    */
   static double gapOf(Index index) {
      return index.gap;
   }

   static boolean autoRouteOf(Index index) {
      return index.autoRoute;
   }

   static boolean expandedOf(Index index) {
      return index.expanded;
   }
}
